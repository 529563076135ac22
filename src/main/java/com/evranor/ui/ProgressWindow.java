/*
 * Keeps at most one spinner progress dialog in a static field for the whole app. Showing a new
 * dialog closes the previous one first, and close clears the reference even if dismiss throws.
 */
package com.evranor.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressWindow {
private static ProgressDialog progress = null;
	
	public static void show(Context context, String message) {
		// Dialogs shown through this overload cannot be cancelled by the user.
		show(context, message, false);
	}
	
	public static void show(Context context, String message, boolean cancelable) {
		// Closing the current dialog first keeps the single-dialog rule, even when show is called
		// twice in a row.
		close();
		progress = new ProgressDialog(context);
		progress.setMessage(message);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setCancelable(cancelable);
		progress.setCanceledOnTouchOutside(cancelable);
		progress.show();
	}
	
	public static void close() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (RuntimeException re) {
				re.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The reference is cleared in finally, so a failed dismiss still leaves isShowing
				// returning false.
				progress = null;
			}
		}
	}
	
	public static void setMessage(String message) {
		if (progress != null){
			progress.setMessage(message);
		}
	}
	
	public static boolean isShowing() {
		return progress != null && progress.isShowing();
	}
}
