/*
 * Handles the confirm button of the reset-colours dialog, and acts only when the current widget
 * has custom colours. The BG, ON and OFF swatches are redrawn from the selected service's colours,
 * if a registered service is selected. Both reset buttons are then disabled, the pending colour
 * change is cleared, and a handler message is posted for the widget. Exceptions are logged, and
 * the dialog is dismissed in every case.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;

import java.util.logging.Level;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.utils.ThemeType;
import evdedor.android.fasttoggles.utils.ToggleIcons;

final class ResetColorsListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;

    ResetColorsListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Without custom colours nothing is redrawn or posted; only the dismissal below runs.
            if (ServiceRegistry.getSettings().hasCustomColors(ServiceRegistry.getSettings().getWidgetId())) {
                // Redrawing needs a selected, registered service, but the button, pending-change
                // and message steps below run either way.
                if (activity.selectedServiceId >= 0) {
                    final ToggleService aService = ServiceRegistry.getService(activity.selectedServiceId);
                    if (aService != null) {
                        // setBackground needs API 16 (JELLY_BEAN); older devices get the same
                        // swatch through setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.bgColorButton.setBackground(ToggleIcons.createShapeDrawable(
                                    ThemeType.TYPE_COLOR, aService.getColorBG(ServiceRegistry.getSettings().getWidgetId()),
                                    WidgetShape.RECTANGLE, 0, false, false));
                        }
                        else {
                            activity.bgColorButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(
                                    ThemeType.TYPE_COLOR, aService.getColorBG(ServiceRegistry.getSettings().getWidgetId()),
                                    WidgetShape.RECTANGLE, 0, false, false));
                        }
                        activity.bgColorButton.setText("BG");
                        // Unlike ApplyColorsListener, ON and OFF are drawn whatever the service id
                        // is, and their enabled state is left unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.onColorButton.setBackground(ToggleIcons.createShapeDrawable(
                                    ThemeType.TYPE_COLOR, aService.getColorON(ServiceRegistry.getSettings().getWidgetId()),
                                    WidgetShape.RECTANGLE, 0, false, false));
                        }
                        else {
                            activity.onColorButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(
                                    ThemeType.TYPE_COLOR, aService.getColorON(ServiceRegistry.getSettings().getWidgetId()),
                                    WidgetShape.RECTANGLE, 0, false, false));
                        }
                        activity.onColorButton.setText("ON");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.offColorButton.setBackground(ToggleIcons.createShapeDrawable(
                                    ThemeType.TYPE_COLOR, aService.getColorOFF(ServiceRegistry.getSettings().getWidgetId()),
                                    WidgetShape.RECTANGLE, 0, false, false));
                        }
                        else {
                            activity.offColorButton.setBackgroundDrawable(ToggleIcons.createShapeDrawable(
                                    ThemeType.TYPE_COLOR, aService.getColorOFF(ServiceRegistry.getSettings().getWidgetId()),
                                    WidgetShape.RECTANGLE, 0, false, false));
                        }
                        activity.offColorButton.setText("OFF");
                    }
                }
                // Both buttons are disabled unconditionally, without asking canResetAll.
                activity.resetServiceButton.setEnabled(false);
                activity.resetAllButton.setEnabled(false);
                // The pending colour change is cleared before the handler is notified, so it is
                // not applied afterwards.
                activity.setPendingColorChange(null);
                final Message aMsg = new Message();
                // Same what -2 message with the widget id in arg1 that the other dialog listeners
                // post.
                aMsg.what = -2;
                aMsg.arg1 = ServiceRegistry.getSettings().getWidgetId();
                activity.handler.sendMessage(aMsg);
            }
        }
        catch (Exception e) {
            // The exception is logged and not rethrown, so the dismissal below still runs.
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
        }
        dialog.dismiss();
    }
}
