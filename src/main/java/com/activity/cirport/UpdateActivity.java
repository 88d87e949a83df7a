/*
 * Shows version information on HelpActivity's layout mechanism. The text comes from the
 * VersionName and VersionCode preferences and falls back to the installed package's version name
 * and code when no name is stored.
 */
package com.activity.cirport;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.system.cirport.R;

/**
 * Update information: the version the home screen stored (VersionName, VersionCode), or the
 * installed package's version before the home screen has stored one (signed out).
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
		String name = sp.getString("VersionName", "");
		// The default of 1 shows only when a name was stored without a code; an empty name
		// replaces the code as well.
		int code = sp.getInt("VersionCode", 1);
		if (name.isEmpty()) {
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				name = info.versionName;
				code = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// the app's own package is always installed
			}
		}
		TextView version = (TextView) findViewById(R.id.textView_version);
		version.setText(getString(R.string.update_version) + " " + name + " (" + code + ")");
	}
}
