/*
 * Shows a layout with a title-bar back button that finishes the activity. Subclasses set layoutId
 * in their constructors, which run before onCreate reads it, so every layout used must contain
 * button_titleBar_back or the setOnClickListener call fails on null.
 */
package com.activity.cirport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.activity.BaseActivity;

import com.system.cirport.R;

/**
 * The usage guide. The back button returns to the screen that opened it. Other plain screens
 * with a back button show their own layout through layoutId.
 */
public class HelpActivity extends BaseActivity
		implements View.OnClickListener
{
	/**
	 * Protected so subclasses can replace it; it must be set before onCreate runs.
	 */
	protected int layoutId = R.layout.activity_help;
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
		setContentView(layoutId);

		backButton = (Button) this.findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);
	}
}
