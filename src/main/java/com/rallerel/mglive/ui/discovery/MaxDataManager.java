/*
 * Reads and writes strings in one private preferences file, opened on each call through the
 * application context.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store of the square screens (e.g. the watch history), kept in the app's
 * preferences.
 */
public class MaxDataManager {

	private static final String FILE = "com.rallerel.mglive.FILE_KEY_MAX_DATA";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/** The stored value, or null when there is none. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is saved; its
		// boolean result is ignored.
		prefs(context).edit().putString(key, value).commit();
	}
}
