/*
 * Gathers a dialog's title, message and optional buttons, then builds and shows a platform
 * AlertDialog from them in show. Buttons must be set before show; a later setter call affects only
 * the next show.
 */
package com.evranor.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with up to two buttons, shown with show(Context).
 */
public class Alert {

	private final String title;
	private final String message;
	private String positiveText, negativeText;
	private DialogInterface.OnClickListener positiveListener, negativeListener;

	public Alert(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
	}

	public void show(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A button is added only when its text was set. A null listener still gives a button that
		// just closes the dialog.
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		builder.show();
	}
}
