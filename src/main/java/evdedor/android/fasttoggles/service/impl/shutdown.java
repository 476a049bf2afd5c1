/*
 * Turns the device off through RootAccess when the button runs, leaving root checks and state
 * handling to RootServiceBase.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Turns the device off (execs/mode_30). */
public class shutdown extends RootServiceBase {

	public shutdown(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected boolean run(RootAccess root, boolean on, int param) {
		// The on flag and the parameter are ignored; the result is what turnOffDevice reports.
		return root.turnOffDevice();
	}
}
