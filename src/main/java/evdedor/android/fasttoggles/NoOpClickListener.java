/*
 * Dialog click handler with an empty body, for buttons that need no action of their own.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(final ActivityMain activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
