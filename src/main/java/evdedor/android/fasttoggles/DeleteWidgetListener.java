/*
 * Confirms deletion of a saved widget by its name. Only when deleteSavedWidget reports success is
 * the list reloaded from settings and the action bar returned to its first item; otherwise nothing
 * changes.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

import evdedor.android.fasttoggles.core.ServiceRegistry;

final class DeleteWidgetListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;
    private String widgetName;

    DeleteWidgetListener(final ActivityMain activity, final String widgetName) {
        this.activity = activity;
        this.widgetName = widgetName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (ServiceRegistry.getSettings().deleteSavedWidget(widgetName)) {
            activity.widgetListAdapter.setItems(ServiceRegistry.getSettings().getSavedWidgets());
            activity.getActionBar().setSelectedNavigationItem(0/*HOME*/);
        }
    }
}
