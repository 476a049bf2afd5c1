package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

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

	private static final TimeField[] FIELDS = { TimeField.HOURS_24, TimeField.HOURS_12, TimeField.MINUTES, TimeField.AMPM,
			TimeField.DAY, TimeField.MONTH, TimeField.YEAR };

	public time(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, ButtonType.VIEW_ONLY, groupList, serviceParam);
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		currentParam = ToggleIcons.getCalendarValue(FIELDS[serviceId - 61]);
		return ToggleState.ENABLED;
	}
}
