/*
 * Shows a web page in a WebView with back, help and intro buttons in the title bar; onClick closes
 * the screen, shows a help dialog, or offers to open AppIntroActivity.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.activity.BaseActivity;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

public class MagicLampActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	private Button backButton;
	private Button helpButton;
	private Button introButton;

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == helpButton) {
			// Help dialog whose only button closes it with no further action.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.magic_lamp_help_title));
			builder.setMessage(getResources().getString(R.string.magic_lamp_help_message));
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}
		else if (v == introButton) {
			// Intro dialog: the positive button opens AppIntroActivity through launchActivity, and
			// the negative one just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.version_up_magic_lamp_intro_message_title));
			builder.setMessage(getResources().getString(R.string.version_up_magic_lamp_intro_message));
			builder.setPositiveButton(getResources().getString(R.string.look_intro), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					launchActivity(AppIntroActivity.class);
				}
			});

			builder.setNegativeButton(R.string.watch_later, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			builder.show();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_lamp);

		webView        = (WebView) findViewById(R.id.WebView_competition_demo);
		backButton     = (Button) findViewById(R.id.button_titleBar_back);
		helpButton     = (Button) findViewById(R.id.button_titlebar_right);
		introButton    = (Button) findViewById(R.id.button_titlebar_center_right);

		// All three title-bar buttons share one listener, and onClick tells them apart by
		// comparing the view with each field.
		backButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		introButton.setOnClickListener(this);

		webView.loadUrl("https://magic-lamp.appspot.com/temporary_page");

		// Zoom controls and JavaScript are enabled, and a plain WebViewClient makes links load
		// inside this WebView instead of being handed to an external browser.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		ScoreCounter.increment(this, "MagicLampActivity");
		ScoreCounter.initCounter(this, "MagicLampActivity");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
