/*
 * Dialog button listener that only dismisses the dialog; the owner argument is not kept.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    DialogDismissListener(ActivityServicesList owner) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

	dialog.dismiss();
    }
}
