/*
 * Postpones the rating prompt by resetting rating_count without setting rating_send. It then
 * continues the start sequence the same way as DialogCancelListener.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;
import android.os.Message;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ToggleState;

final class RatingLaterListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;
    
    RatingLaterListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ServiceRegistry.getSettings().setInt("rating_count", 0);
        // When checkForUpdate returns true, nothing else runs.
        if (!activity.checkForUpdate()) {
            if (ServiceRegistry.getSettings().getToggleService().isWidgetCacheReady(ServiceRegistry.getSettings().getWidgetId())) {
                // With a ready cache the action is performed at once; otherwise a what -2 message
                // with the widget id asks the handler to do it.
                activity.performAction(ServiceRegistry.getSettings().getWidgetId(), -1, -1, ToggleState.NULL, "onStart_2");
            }
            else {
                final Message msg = new Message();
                msg.what = -2;
                msg.arg1 = ServiceRegistry.getSettings().getWidgetId();
                activity.handler.sendMessage(msg);
            }
        }
    }
}
