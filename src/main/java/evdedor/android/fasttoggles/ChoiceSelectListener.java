/*
 * Records the index of the tapped choice in the activity's pendingDialogChoice;
 * WidgetActionListener later reads it to choose between copying and removing.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

final class ChoiceSelectListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;

    ChoiceSelectListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.pendingDialogChoice = which;
    }
}
