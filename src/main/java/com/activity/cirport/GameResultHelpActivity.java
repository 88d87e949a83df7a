/*
 * Shows a layout chosen at run time from the LAYOUT_ID extra, so one screen serves several help
 * pages; a caller that leaves the extra out passes 0 to setContentView.
 */
package com.activity.cirport;

import android.os.Bundle;

import app.activity.BaseActivity;

/**
 * Shows the help layout whose id comes in the int extra "LAYOUT_ID".
 */
public class GameResultHelpActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getIntExtra("LAYOUT_ID", 0));
	}
}
