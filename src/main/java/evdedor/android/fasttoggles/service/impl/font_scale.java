/*
 * Sets the system font scale through the root helper to serviceParam divided by 100, e.g. 115
 * gives 1.15; the requested state and the call's param are ignored.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Sets the font scale to the service parameter in percent (ids 44 and 45, execs/mode_44_45). */
public class font_scale extends RootServiceBase {

	public font_scale(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected boolean run(RootAccess root, boolean on, int param) {
		return root.setFontScale(serviceParam / 100f);
	}
}
