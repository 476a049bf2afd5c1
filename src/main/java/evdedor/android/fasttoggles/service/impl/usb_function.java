/*
 * Switches one USB function on or off with root; the function is taken from the service's name, so
 * every id from 24 to 27 shares this class.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** A USB function (ids 24 to 27: mtp, ptp, mass_storage, midi) on and off (execs/mode_24_27). */
public class usb_function extends RootServiceBase {

	public usb_function(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected boolean run(RootAccess root, boolean on, int param) {
		// Only the prefix's length, 13 characters, is cut off: usb_function_mtp gives "mtp" and
		// usb_function_mass_storage gives "mass_storage".
		return root.setCurrentFunction(serviceName.substring("usb_function_".length()), on);
	}
}
