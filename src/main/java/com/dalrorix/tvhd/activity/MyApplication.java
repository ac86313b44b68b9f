/*
 * Sets the static dir to the app's files folder path when the application starts; dir is null
 * before onCreate runs.
 */
package com.dalrorix.tvhd.activity;

import android.app.Application;

public class MyApplication extends Application {
	/**
	 * The app's files folder.
	 */
	public static String dir;

	@Override
	public void onCreate() {
		super.onCreate();
		dir = getFilesDir().getPath();
	}
}
