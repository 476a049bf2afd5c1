/*
 * Dialog click handler that only dismisses the dialog and does not trigger any cancel listener.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

final class DismissOnlyListener implements DialogInterface.OnClickListener {

    DismissOnlyListener(final ActivityMain activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
