/*
 * Dismisses the dialog on any button click, just as DismissDialogClickListener does.
 */
package evdedor.android.fasttoggles.utils;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	DismissDialogListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
