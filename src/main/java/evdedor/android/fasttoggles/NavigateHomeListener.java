/*
 * Dismisses the dialog, then selects navigation item 0 on the activity's action bar, which is its
 * home entry.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

final class NavigateHomeListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;

    NavigateHomeListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.actionBar.setSelectedNavigationItem(0/*HOME*/);
    }
}
