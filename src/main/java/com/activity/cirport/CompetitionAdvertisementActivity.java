package com.activity.cirport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import app.activity.BaseActivity;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

/**
 * Screen with a demo button that opens the web demo only when a network is connected.
 */
public class CompetitionAdvertisementActivity extends BaseActivity implements View.OnClickListener {

	private Button demoButton;
	private Button backButton;
	private ConnectivityManager connectivityManager;

	/**
	 * Is called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition_advertisement);

		backButton = (Button) findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);

		demoButton = (Button) findViewById(R.id.button_demo);
		demoButton.setOnClickListener(this);

		ScoreCounter.increment(this, "CompetitionAdvertisementActivity");
		ScoreCounter.initCounter(this, "CompetitionAdvertisementActivity");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == demoButton) {
			// The manager is looked up again on every tap and kept in the field.
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			final AlertDialog.Builder alert = new AlertDialog.Builder(CompetitionAdvertisementActivity.this);

			// check for connectivity
			alert.setTitle("インターネット接続");
			alert.setMessage("インターネットに接続されていません。接続後、再度お試しください。");
			// Unlike the app intro screen, OK here finishes the whole activity, not just the
			// dialog.
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					CompetitionAdvertisementActivity.this.finish();
				}
			});

			// Only a non-null network that reports isConnected reaches the demo. Null means there
			// is no default network, and a network that is present but still connecting shows the
			// same alert.
			if (activeNetwork == null) {
				alert.show();

			} else if (activeNetwork.isConnected()) {
				launchActivity(MagicLampActivity.class);

			} else {
				alert.show();
			}
		} else if (v == backButton) {
			this.finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Is called when this activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Is called when activity finishes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Is called when activity is unloaded. E.g. when the screen is turned to
	 * portrait.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Is called when an activity is loaded to get the topmost view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
