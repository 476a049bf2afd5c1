/*
 * Writes the time picked in a TimePickerDialog onto the fragment's period button as hours, a colon
 * and minutes, with no zero padding: 9 hours and 5 minutes show as "9:5".
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	
	private FragmentSettingsWallpapersChange fragment;

	TimeSetListener (final FragmentSettingsWallpapersChange fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTimeSet (final TimePicker view, final int hours, final int minutes) {
		this.fragment.periodButton.setText(String.valueOf(hours) + ":" + String.valueOf(minutes));
		this.fragment.periodButton.invalidate();
	}

}
