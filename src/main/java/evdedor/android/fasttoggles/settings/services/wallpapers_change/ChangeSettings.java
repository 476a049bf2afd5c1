/*
 * Holds one serializable set of wallpaper-change options: three ordering flags, an on/off switch,
 * a start time as hour and minute, and an interval in minutes.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import java.io.Serializable;

public final class ChangeSettings implements Serializable {

	private static final long serialVersionUID = 5421692613157107309L;
	public boolean shuffle, repeat, randomOrder, enabled;
	public int startHour, startMinute, intervalMinutes;
	
	@Override
	public final boolean equals (final Object o) {
		// Two instances are equal only when all seven public fields match; null or any other type
		// gives false.
		if ((o instanceof ChangeSettings) == true) {
			final ChangeSettings entry = (ChangeSettings) o;
			return ((entry.shuffle == this.shuffle) && (entry.repeat == this.repeat) && (entry.randomOrder == this.randomOrder)
				&& (entry.enabled == this.enabled) && (entry.startHour == this.startHour) && (entry.startMinute == this.startMinute)
				&& (entry.intervalMinutes == this.intervalMinutes));
		}
		return false;
	}
	
}
