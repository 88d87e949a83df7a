package com.activity.cirport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.activity.BaseActivity;

import com.system.cirport.R;

/**
 * Frequently asked questions. The back button returns to the screen that opened it.
 */
public class QuestionsActivity extends BaseActivity
		implements View.OnClickListener
{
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
		setContentView(R.layout.activity_questions);

		backButton = (Button) findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);
	}
}
