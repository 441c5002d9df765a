/*
 * Builds a one-button AlertDialog on the given context and shows it at once; the status argument
 * is accepted but never read.
 */
package com.prirotor.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a titled message with an OK button that closes it.
 */
public class AlertDialogManager {

	/**
	 * status true marks a success, false a failure; both are shown the same way. Returns the dialog shown.
	 */
	public AlertDialog showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// show() creates and displays the dialog in one call, so callers pass an activity
		// (USerLogin passes getActivity()) that can host its window.
		return builder.show();
	}
}
