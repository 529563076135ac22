/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.evranor.log;

import android.util.Log;

public class AppLog {

	private final static String APP_TAG = "EVRANOR";

	public static int logString(String message) {
		return Log.i(APP_TAG, " " + message);

	}
}
