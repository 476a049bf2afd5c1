/*
 * Confirms a widget reset by starting a ClearWidgetTask and dismissing this dialog; the task then
 * runs on its own and shows its own progress dialog.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;

import evdedor.android.fasttoggles.core.ServiceRegistry;

final class StartWidgetTaskListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;

    StartWidgetTaskListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The widget id is read at click time, so the task clears whichever widget is current at
        // that moment.
        final ClearWidgetTask aTask = new ClearWidgetTask(activity, ServiceRegistry.getSettings().getWidgetId());
        aTask.execute();
        dialog.dismiss();
    }
}
