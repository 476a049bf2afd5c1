package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.content.Intent;

import evdedor.android.fasttoggles.settings.services.sound_slider.ActivityDialogSliders;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.HashMap;

/** Volumes: the button opens the sliders popup. */
public class sound_slider extends ToggleServiceBase {

	public sound_slider(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		context.startActivity(new Intent(context, ActivityDialogSliders.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("service_id", serviceId));
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		return ToggleState.ENABLED;
	}
}
