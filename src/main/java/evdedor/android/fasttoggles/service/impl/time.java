/*
 * Shows one part of the current time or date as a view-only button. The service id, 61 to 67,
 * indexes both FIELDS and RANGES. readStatus stores the part's current value as the parameter, and
 * getBitmapsByParams maps every value that part can take to a drawable, so the parameter picks the
 * icon.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.util.SparseArray;

import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.TimeField;
import evdedor.android.fasttoggles.utils.ToggleIcons;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.HashMap;

/**
 * A part of the time or date (ids 61 to 67: hours 24, hours 12, minutes, AM/PM, day, month,
 * year), shown only; its value is the parameter, renewed by StatusUpdateThread.
 */
public class time extends ToggleServiceBase {

	/**
	 * The order must follow the ids: the index is serviceId - 61, so id 61 is HOURS_24 and id 67
	 * is YEAR.
	 */
	private static final TimeField[] FIELDS = { TimeField.HOURS_24, TimeField.HOURS_12, TimeField.MINUTES, TimeField.AMPM,
			TimeField.DAY, TimeField.MONTH, TimeField.YEAR };
	/** The first and the last value of each part. */
	private static final int[][] RANGES = { { 0, 23 }, { 1, 12 }, { 0, 59 }, { 0, 1 }, { 1, 31 }, { 1, 12 }, { 2000, 2099 } };

	public time(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		// The type passed in is replaced by VIEW_ONLY for every part.
		super(context, id, name, timeout, ButtonType.VIEW_ONLY, groupList, serviceParam);
	}

	/** The icon of each value the part takes; the year shows its last two digits. */
	@Override
	public SparseArray<Integer> getBitmapsByParams() {
		int[] range = RANGES[serviceId - 61];
		SparseArray<Integer> icons = new SparseArray<Integer>(60);
		// Example: for minutes the loop runs 0 to 59 and value 7 gives ics_time_7; for the year,
		// 2099 gives "99" and so ics_time_99; for AM/PM, 0 gives ics_time_am and 1 gives
		// ics_time_pm.
		for (int value = range[0]; value <= range[1]; value++) {
			String name = FIELDS[serviceId - 61] == TimeField.AMPM ? (value == 0 ? "am" : "pm") : String.valueOf(value % 100);
			// getIdentifier returns 0 when no drawable of that name exists, and that 0 is stored
			// as the icon.
			icons.put(value, context.getResources().getIdentifier("ics_time_" + name, "drawable", context.getPackageName()));
		}
		return icons;
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		// Pressing does nothing and counts as success, because the button only displays.
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		// The state is always ENABLED; only the parameter changes, and it selects among the icons
		// built above.
		currentParam = ToggleIcons.getCalendarValue(FIELDS[serviceId - 61]);
		return ToggleState.ENABLED;
	}
}
