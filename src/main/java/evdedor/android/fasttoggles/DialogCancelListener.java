/*
 * Runs when a dialog is cancelled and, unless checkForUpdate returns true, continues the
 * activity's start sequence for the current widget. If the widget cache is ready, performAction is
 * called directly; otherwise the work is handed to the activity handler.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;
import android.os.Message;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ToggleState;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private ActivityMain activity;
    
    DialogCancelListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (!activity.checkForUpdate()) {
            if (ServiceRegistry.getSettings().getToggleService().isWidgetCacheReady(ServiceRegistry.getSettings().getWidgetId())) {
                activity.performAction(ServiceRegistry.getSettings().getWidgetId(), -1, -1, ToggleState.NULL, "onStart_3");
            }
            else {
                // The message carries what -2 and the widget id in arg1, the same form
                // ResetColorsListener and RatingLaterListener send.
                final Message msg = new Message();
                msg.what = -2;
                msg.arg1 = ServiceRegistry.getSettings().getWidgetId();
                activity.handler.sendMessage(msg);
            }
        }
    }
}
