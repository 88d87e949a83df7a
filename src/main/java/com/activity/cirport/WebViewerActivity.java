/*
 * Shows a web page in a WebView using HelpActivity's back button and layoutId. The address comes
 * from the WEB_VIEW_TARGET extra; termsTarget and privacyTarget are the addresses callers can
 * pass.
 */
package com.activity.cirport;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.system.cirport.R;

/**
 * Shows the web page named by the extra WEB_VIEW_TARGET (the terms and the privacy policy).
 */
public class WebViewerActivity extends HelpActivity
{
	public static String termsTarget = "https://cirport.example/terms";
	public static String privacyTarget = "https://cirport.example/privacy";

	public WebViewerActivity()
	{
		layoutId = R.layout.activity_web_viewer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps links that are followed inside this WebView instead of
		// handing them to a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String target = getIntent().getStringExtra("WEB_VIEW_TARGET");
		// Without the extra nothing is loaded and the page stays blank.
		if (target != null)
		{
			webView.loadUrl(target);
		}
	}
}
