/*
 * Handles the confirm button of the colour dialog for the currently selected service. The service
 * must first be assigned to the current widget; then the BG, ON and OFF buttons are redrawn as
 * colour swatches for that widget. Services with ids of 200 or more get only a BG swatch, with ON
 * and OFF cleared and disabled. The reset buttons are then updated and the service is highlighted
 * in the activity's pendingView. Any exception is logged, and the dialog is dismissed in every
 * case.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;
import android.os.Build;

import java.util.logging.Level;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.utils.ThemeType;
import evdedor.android.fasttoggles.utils.ToggleIcons;

final class ApplyColorsListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;

    ApplyColorsListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // A negative selectedServiceId means nothing is selected, so only the dismissal at the
            // end runs.
            if (activity.selectedServiceId >= 0) {
                // The UI changes only when assignService returns true; a refused assignment leaves
                // every button as it was.
                if (ServiceRegistry.getSettings().
                        assignService(ServiceRegistry.getSettings().getWidgetId(), activity.selectedServiceId)) {
                    final ToggleService aService = ServiceRegistry.getService(activity.selectedServiceId);
                    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                    // setBackgroundDrawable with the same plain rectangle swatch.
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
                    // Example: id 205 clears and disables ON/OFF, while id 12 draws both swatches.
                    if (aService.getServiceId() >= 200) {
                        activity.onColorButton.setEnabled(false);
                        activity.offColorButton.setEnabled(false);
                        activity.onColorButton.setBackgroundResource(R.drawable.drw_global_button_normal);
                        activity.offColorButton.setBackgroundResource(R.drawable.drw_global_button_normal);
                        activity.onColorButton.setText("");
                        activity.offColorButton.setText("");
                    }
                    else {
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
                        // ON/OFF are re-enabled here because an earlier selection with an id of
                        // 200 or more may have disabled them.
                        activity.onColorButton.setEnabled(true);
                        activity.offColorButton.setEnabled(true);
                    }
                    activity.resetServiceButton.setEnabled(false);
                    // Reset for one service is always turned off, but reset-all follows
                    // canResetAll for the current widget.
                    activity.resetAllButton.setEnabled(ServiceRegistry.getSettings().canResetAll(ServiceRegistry.getSettings().getWidgetId()));
                    ServiceRegistry.getSettings().getToggleService().setSelectedBackground(
                            ServiceRegistry.getSettings().getWidgetId(), aService.getServiceId(), true, activity.pendingView);
                }
            }
        }
        catch (Exception e) {
            // The error is logged and not rethrown, so execution still reaches the dismissal
            // below.
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
        }
        dialog.dismiss();
    }
}
