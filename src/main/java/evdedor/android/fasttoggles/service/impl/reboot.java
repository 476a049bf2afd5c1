/*
 * Restarts the device through RootAccess whenever the button runs; RootServiceBase supplies
 * everything else, and neither the on flag nor the parameter is used.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Restarts the device (execs/mode_29). */
public class reboot extends RootServiceBase {

	public reboot(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected boolean run(RootAccess root, boolean on, int param) {
		// The result is whatever RootAccess.reboot reports, whatever state the button was in.
		return root.reboot();
	}
}
