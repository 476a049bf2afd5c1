/*
 * Dialog click handler that cancels the dialog, which also runs any OnCancelListener attached to
 * it.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener(final ActivityMain activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
