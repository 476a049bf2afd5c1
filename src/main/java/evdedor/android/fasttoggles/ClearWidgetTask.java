/*
 * Resets one widget to default settings on a background thread while a progress dialog is shown.
 * onPreExecute shows the dialog on the UI thread, and doInBackground runs applyDefaultSettings.
 * Under the settings lock, that method deletes the widget's icon directory, evicts its cached
 * toggle state, resets flags and layout, saves a default style and refreshes the widget.
 * onPostExecute hides the dialog and, only on success, rebuilds the activity's settings view,
 * saves preferences, reloads the saved-widget list and returns navigation to the first item.
 */
package evdedor.android.fasttoggles;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.logging.Level;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.ButtonStyle;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.utils.ToggleIcons;

public final class ClearWidgetTask extends AsyncTask<Void, Void, Boolean> {

    private ProgressDialog progressDialog;
    private ActivityMain activity;
    private int widgetId;

    public ClearWidgetTask(final ActivityMain activity, final int widgetId) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        // Not cancellable, so the dialog stays up until onPostExecute removes it.
        progressDialog.setCancelable(false);
        this.widgetId = widgetId;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog.setMessage(activity.getResources().getString(R.string.label_activity_main_loading_settings));
        progressDialog.show();
    }

    private Boolean applyDefaultSettings() {
        boolean isAllCustom = false;
        try {
            // If the lock cannot be acquired, nothing is changed and the result stays false.
            if (ServiceRegistry.getSettings().acquireLock(false, true)) {
                ToggleIcons.deleteServiceDir(widgetId);
                ServiceRegistry.getSettings().getToggleService().evict(widgetId);
                ServiceRegistry.getSettings().setSettingsFlags(1, 1);
                // Flags and layout take fixed values first. The style is then saved from the
                // stored color_bg, color_on, color_off, button_type, buttons_size and buttons_fx
                // settings, falling back to resource colours and defaults, and only a successful
                // save counts as success.
                ServiceRegistry.getSettings().setWidgetLayout(1, 1, -1);
                //Save widget default settings
                if (ServiceRegistry.getSettings().saveStyle(
                        ServiceRegistry.getSettings().get("color_bg", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_background)),
                        ServiceRegistry.getSettings().get("color_on", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on)),
                        ServiceRegistry.getSettings().get("color_off", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_off)),
                        ButtonStyle.getWidgetShape(ServiceRegistry.getSettings().get("button_type", ButtonStyle.DEFAULT_BUTTON_TYPE)),
                        ServiceRegistry.getSettings().get("buttons_size", 2),
                        ServiceRegistry.getSettings().get("buttons_fx", false), true)) {
                    final Widget aWidget = ServiceRegistry.getSettings().getWidget(widgetId);
                    // A missing widget only skips the refresh; the reset still reports success.
                    if (aWidget != null) {
                        ServiceRegistry.getSettings().getWidgetManager().refreshWidget(aWidget, true, false);
                    }
                    isAllCustom = true;
                }
            }
            // Runs whether or not the lock was taken, so the progress dialog stays visible for at
            // least about 500 ms.
            Thread.sleep(500);
        }
        catch (Exception e) {
            // Any failure, including an interrupted sleep, is logged, and the result keeps
            // whatever value was already set.
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
        }
        return isAllCustom;
    }

    @Override
    protected final Boolean doInBackground(final Void... params) {
        // Runs on a worker thread; all view changes are left to onPostExecute on the UI thread.
        return applyDefaultSettings();
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        // If the dialog is no longer showing, the result is ignored and the activity is not
        // touched.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            if (result) {
                try {
                    // The view mode is switched to SETTINGS before the widget is rebuilt and
                    // preferences are saved; the saved list is reloaded afterwards, and navigation
                    // goes back to item 0 last.
                    activity.viewMode = ViewMode.SETTINGS;
                    activity.createOrUpdateWidget(true);
                    activity.savePreferences(true);
                    activity.performAction(true, "ProgressTaskClearWidget.onPostExecute");
                    activity.widgetListAdapter.setItems(ServiceRegistry.getSettings().getSavedWidgets());
                    activity.getActionBar().setSelectedNavigationItem(0/*HOME*/);
                }
                catch (Exception e) {
                    ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
                }
            }
        }
    }
}
