package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.content.Intent;

import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.HashMap;

/** A service whose button opens its popup with the service id. */
abstract class PopupServiceBase extends ToggleServiceBase {

	PopupServiceBase(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	/** The popup's activity. */
	protected abstract Class popup();

	@Override
	protected boolean doJob(int widgetId, int param) {
		context.startActivity(new Intent(context, popup()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("service_id", serviceId));
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		return ToggleState.ENABLED;
	}
}
