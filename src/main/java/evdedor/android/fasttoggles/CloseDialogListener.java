/*
 * Dialog click handler that only dismisses; unlike cancel(), dismiss() does not fire an
 * OnCancelListener.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {

    CloseDialogListener(final ActivityMain activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
