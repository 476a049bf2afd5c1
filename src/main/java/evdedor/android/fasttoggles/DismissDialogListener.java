/*
 * Built with a VersionDialogTask; clicking any button simply dismisses the dialog.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(final VersionDialogTask theTask) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
