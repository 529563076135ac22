package com.evranor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings; initialise must run before the other methods.
 */
public class PreferenceHelper {

	private static SharedPreferences preferences;

	public static void initialise(Context context) {
		// The application context is kept, so holding it statically does not hold on to an
		// activity.
		preferences = context.getApplicationContext().getSharedPreferences("evranor", Context.MODE_PRIVATE);
	}

	public static void putToPreference(String key, boolean value) {
		// commit writes synchronously and blocks until the value is stored.
		preferences.edit().putBoolean(key, value).commit();
	}

	public static void putToPreference(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public static boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, false);
	}

	/** Returns "" when the key has no value. */
	public static String getStringValue(String key) {
		return preferences.getString(key, "");
	}
}
