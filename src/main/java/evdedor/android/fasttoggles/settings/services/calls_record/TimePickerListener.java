/*
 * Writes the time chosen in the dialog into the owner fragment's maxTimeButton as "hour:minute",
 * the form the fragment parses when saving and reopening the picker.
 */
package evdedor.android.fasttoggles.settings.services.calls_record;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
	private FragmentSettingsCallsRecord owner;

	TimePickerListener(FragmentSettingsCallsRecord owner) {
		this.owner = owner;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		owner.maxTimeButton.setText(String.valueOf(hourOfDay) + ":" + String.valueOf(minute));
		owner.maxTimeButton.invalidate();
	}
}
