/*
 * Applies the choice made in a widget action dialog. pendingDialogChoice 0, which
 * ChoiceSelectListener sets, starts a ProgressTaskCopyWidget with that widget, the navigation
 * index and the current widget id. Any other value removes the widget, reloads the saved list and
 * posts a handler message carrying its id.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;
import android.os.Message;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.Widget;

final class WidgetActionListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;
    private int widgetId;

    WidgetActionListener(final ActivityMain activity, final int widgetId) {
        this.activity = activity;
        this.widgetId = widgetId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (activity.pendingDialogChoice == 0) {
            final Widget aWidget = ServiceRegistry.getSettings().getWidget(widgetId);
            // If the id has no stored widget, the copy is skipped and the dialog is simply
            // dismissed.
            if (aWidget != null) {
                final ProgressTaskCopyWidget aTask = new ProgressTaskCopyWidget(activity, aWidget,
                        activity.navigationIndex, ServiceRegistry.getSettings().getWidgetId());
                aTask.execute();
            }
        }
        else {
            ServiceRegistry.getSettings().removeWidget(widgetId);
            activity.widgetListAdapter.setItems(ServiceRegistry.getSettings().getSavedWidgets());
            final Message aMsg = new Message();
            // Same what -2 message used elsewhere, here carrying the removed widget's id instead
            // of the current one.
            aMsg.what = -2;
            aMsg.arg1 = widgetId;
            activity.handler.sendMessage(aMsg);
        }
        dialog.dismiss();
    }
}
