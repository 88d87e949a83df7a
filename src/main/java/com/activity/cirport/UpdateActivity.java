package com.activity.cirport;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.activity.BaseActivity;

import com.system.cirport.R;

/**
 * Update information: the version the home screen stored (VersionName, VersionCode).
 */
public class UpdateActivity extends BaseActivity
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
		setContentView(R.layout.activity_update);

		backButton = (Button) findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);

		var sp = PreferenceManager.getDefaultSharedPreferences(this);
		TextView version = (TextView) findViewById(R.id.textView_version);
		version.setText(getString(R.string.update_version) + " " + sp.getString("VersionName", "") + " (" + sp.getInt("VersionCode", 1) + ")");
	}
}
