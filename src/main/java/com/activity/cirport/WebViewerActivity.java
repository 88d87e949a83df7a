package com.activity.cirport;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.activity.BaseActivity;

import com.system.cirport.R;

/**
 * Shows the web page named by the extra WEB_VIEW_TARGET (the terms and the privacy policy).
 */
public class WebViewerActivity extends BaseActivity
		implements View.OnClickListener
{
	public static String termsTarget = "https://cirport.example/terms";
	public static String privacyTarget = "https://cirport.example/privacy";

	private Button backButton;

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_viewer);

		backButton = (Button) findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String target = getIntent().getStringExtra("WEB_VIEW_TARGET");
		if (target != null)
		{
			webView.loadUrl(target);
		}
	}
}
