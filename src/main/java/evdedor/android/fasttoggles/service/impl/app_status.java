/*
 * Defines the Pro item as a paid service whose job does nothing and whose status, once bought, is
 * always ENABLED; bought() in ToggleServiceBase treats its purchase as buying every paid service.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.HashMap;

/**
 * The application's Pro item: the highest service id, which the store and the Buy answers
 * purchase. It stays NOT_FREE until that purchase arrives.
 */
public class app_status extends ToggleServiceBase {

	/** Above every service of the services file and every app (500). */
	public static final int APP_STATUS_ID = 1000;

	public app_status(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		// The id argument is ignored, so the lookup in bought() always finds this service at
		// APP_STATUS_ID.
		super(context, APP_STATUS_ID, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected boolean isPaid() {
		return true;
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		return ToggleState.ENABLED;
	}
}
