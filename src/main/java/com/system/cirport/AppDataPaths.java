/*
 * Builds the app-private directory path once, in the constructor, by appending the package name
 * and a slash to the base path.
 */
package com.system.cirport;

import android.content.Context;

public class AppDataPaths {
	// アプリケーション内ストレージのパス
	public String path  = "/data/data/";
	Context context;
	
	public AppDataPaths(Context context)
	{
		this.context = context;
        this.path = path + this.context.getPackageName() + "/";
	}
}
