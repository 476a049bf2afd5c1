/*
 * Writes the hours and minutes picked in the time dialog back into the fragment's maxTimeButton,
 * in the "hours:minutes" format the fragment parses.
 */
package evdedor.android.fasttoggles.settings.services.voice_record;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class MaxTimeListener implements TimePickerDialog.OnTimeSetListener{
	
	private FragmentSettingsVoiceRecord fragment;
	
	MaxTimeListener(FragmentSettingsVoiceRecord fragment){
		this.fragment=fragment;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// For example, 2 and 5 give "2:5", with no padding.
		String timeValue=String.valueOf(hourOfDay)+":"+String.valueOf(minute);
		fragment.maxTimeButton.setText(timeValue);
		fragment.maxTimeButton.invalidate();
	}
}
