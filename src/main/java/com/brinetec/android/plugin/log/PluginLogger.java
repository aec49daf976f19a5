package com.brinetec.android.plugin.log;

import android.util.Log;

/**
 * The plugin's log, written to the Android log under one tag.
 */
public final class PluginLogger {
	private static final String TAG = "BrinetecPlugin";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void trace(String message) {
		Log.v(TAG, message);
	}
}
