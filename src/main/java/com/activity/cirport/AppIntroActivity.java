package com.activity.cirport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

import app.activity.BaseActivity;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

/**
 * helps the user to download other apps
 */
public class AppIntroActivity extends BaseActivity implements View.OnClickListener {

	private TableRow scoreRow;
	private TableRow physicalXRow;
	private TableRow magicLampRow;
	private Button backButton;

	/**
	 * Opens google play store page for downloading a app
	 */
	private void openStorePage(Context context, String targetAppPackage) {
		// getActiveNetworkInfo returns null when there is no default network. Only null is tested
		// below, so a network that exists but is not yet connected still leads to the store page.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		final AlertDialog.Builder alert = new AlertDialog.Builder(AppIntroActivity.this);

		// check for connectivity
		alert.setTitle("インターネット接続");
		alert.setMessage("インターネットに接続されていません。接続後、再度お試しください。");
		// The OK listener is empty: tapping it only closes the dialog and this screen stays open.
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		if (activeNetwork == null) {
			alert.show();
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetAppPackage)));
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("AppIntroActivity", "called onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_app);

		magicLampRow = (TableRow) findViewById(R.id.tableRow_app_intro_magic_lamp);
		magicLampRow.setOnClickListener(this);
		physicalXRow = (TableRow) findViewById(R.id.tableRow_app_intro_physical_x);
		physicalXRow.setOnClickListener(this);
		scoreRow = (TableRow) findViewById(R.id.tableRow_app_intro_score);
		scoreRow.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);

		// Both calls use the same key, which matches the log tag above. Keep them in step if the
		// class is renamed.
		ScoreCounter.increment(this, "AppIntroActivity");
		ScoreCounter.initCounter(this, "AppIntroActivity");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("AppIntroActivity", "called onCreateOptionsMenu");
		return true;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in onCreate. Any other view falls
		// through with no action.
		if (v == physicalXRow) {
			openStorePage(this, getResources().getString(R.string.app_intro_physical_x_package));
		} else if (v == scoreRow) {
			openStorePage(this, getResources().getString(R.string.app_intro_score_package));
		} else if (v == magicLampRow) {
			openStorePage(this, getResources().getString(R.string.app_intro_magic_lamp_package));
		} else if (v == backButton) {
			finish();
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
