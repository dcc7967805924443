/*
 * Builds three kinds of alert dialog and shows each one through show(). show() keeps a static
 * count of the dialogs on screen. The count goes up just before each dialog is shown and goes down
 * in that dialog's dismiss listener. The field is static, so every caller and every activity
 * shares the same count. It stays correct only while every dialog shown here is dismissed in the
 * end.
 */
package com.brilatec.statikrelax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Error, warning and OK/Cancel dialogs; counts the ones that are open now.
 */
public class Alert {
	/**
	 * Counts only the dialogs shown through show(). A dialog built and shown anywhere else is not
	 * included.
	 */
	private static int nOpenDialogs = 0;

	public static int getOpenDialogs() {
		return nOpenDialogs;
	}

	public static void e(Context context, CharSequence sTitle, CharSequence sMessage) {
		show(new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(sTitle).setMessage(sMessage).setPositiveButton(R.string.OK, null));
	}

	public static void w(Context context, CharSequence sTitle, CharSequence sMessage) {
		show(new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(sTitle).setMessage(sMessage).setPositiveButton(R.string.OK, null));
	}

	public static void qOkCancel(Context context, CharSequence sTitle, CharSequence sMessage,
			DialogInterface.OnClickListener onClickOk, DialogInterface.OnClickListener onClickCancel) {
		show(new AlertDialog.Builder(context).setTitle(sTitle).setMessage(sMessage)
				.setPositiveButton(R.string.OK, onClickOk).setNegativeButton(R.string.CANCEL, onClickCancel));
	}

	private static void show(AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Each dismiss undoes the increment that its own show() made, so the count returns
				// to its earlier value once the dialog closes.
				nOpenDialogs--;
			}
		});
		// The listener is attached before the count goes up and before the dialog is shown, so no
		// dismiss can happen without being counted. The count already includes this dialog when
		// show() returns.
		nOpenDialogs++;
		dialog.show();
	}
}
