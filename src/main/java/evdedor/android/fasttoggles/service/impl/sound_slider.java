/*
 * A button with no state of its own: pressing it only opens the ActivityDialogSliders volume
 * popup, which PopupServiceBase is given by popup().
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.settings.services.sound_slider.ActivityDialogSliders;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Volumes: the button opens the sliders popup. */
public class sound_slider extends PopupServiceBase {

	public sound_slider(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class popup() {
		return ActivityDialogSliders.class;
	}
}
