/*
 * Callback that receives the slot index passed to the selection dialog and the chosen color
 * scheme, which is null when the dialog is closed without a choice.
 */
package evdedor.android.fasttoggles.ui.serviceselect;

import evdedor.android.fasttoggles.settings.WidgetSettingsColors;

public interface OnServiceSelectedListener {
	void onServiceSelected(int index, WidgetSettingsColors widgetSettingsColors);
}
