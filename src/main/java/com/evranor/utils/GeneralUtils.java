/*
 * Shows a short-lived toast message to the user from any given context.
 */
package com.evranor.utils;

import android.content.Context;
import android.widget.Toast;

public class GeneralUtils {

	public static void displayMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
