/*
 * Turns USB tethering on or off through RootAccess, following the on flag that RootServiceBase
 * passes in.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** USB tethering on and off (execs/mode_23). */
public class usb_tethering extends RootServiceBase {

	public usb_tethering(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected boolean run(RootAccess root, boolean on, int param) {
		// The parameter is ignored; the result is what setUsbTethering reports.
		return root.setUsbTethering(on);
	}
}
