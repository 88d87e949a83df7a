package com.activity.cirport;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.system.cirport.R;

/**
 * Update information: the version the home screen stored (VersionName, VersionCode).
 */
public class UpdateActivity extends HelpActivity
{
	public UpdateActivity()
	{
		layoutId = R.layout.activity_update;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		var sp = PreferenceManager.getDefaultSharedPreferences(this);
		TextView version = (TextView) findViewById(R.id.textView_version);
		version.setText(getString(R.string.update_version) + " " + sp.getString("VersionName", "") + " (" + sp.getInt("VersionCode", 1) + ")");
	}
}
