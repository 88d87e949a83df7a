package com.activity.cirport;

import android.os.Bundle;

import com.system.cirport.R;

/**
 * The web demo of the competition service, opened from the competition ad when connected.
 */
public class CompetitionWebDemoActivity extends WebViewerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getIntent().putExtra("WEB_VIEW_TARGET", getString(R.string.competition_demo_url));
		super.onCreate(savedInstanceState);
	}
}
