package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.settings.services.calls_record.ActivitySettingsCallsRecord;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Call recording: while on, the calls its settings choose are recorded. */
public class calls_record extends ToggleServiceBase {

	public calls_record(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	/** Recording comes with the Pro item. */
	@Override
	protected boolean isPaid() {
		return true;
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsCallsRecord.class;
	}
}
