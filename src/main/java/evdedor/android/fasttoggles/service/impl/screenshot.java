/*
 * Takes a screenshot with root after a configurable delay, choosing at each run between a
 * RootAccess key-press capture and a screencap shell command, both read from this service's own
 * settings.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.os.Environment;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.settings.services.screenshot.ActivitySettingsScreenshot;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.io.File;
import java.util.HashMap;

/**
 * Screenshot: after screenshot_delay seconds, mode 0 saves the screen into Pictures/Screenshots
 * with screencap, mode 1 holds the power and volume down keys (execs/mode_58); both need root.
 */
public class screenshot extends RootServiceBase {

	public screenshot(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsScreenshot.class;
	}

	@Override
	protected boolean run(RootAccess root, boolean on, int param) {
		try {
			// The delay is stored in seconds and multiplied as a long, so 3 gives a 3000 ms sleep;
			// an interrupt ends the run with false and no capture.
			Thread.sleep(ServiceRegistry.getSettings().getInt(serviceId, "screenshot_delay", 0) * 1000L);
		} catch (InterruptedException e) {
			return false;
		}
		// Only mode 1 uses the key-press capture; 0, the default, and any other value fall through
		// to screencap.
		if (ServiceRegistry.getSettings().getInt(serviceId, "screenshot_mode", 0) == 1)
			return root.takeScreenshot();
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		// The folder is created first so that screencap has an existing directory to write into.
		folder.mkdirs();
		// Success means the command's exit code, the pair's first value, equals 0; Integer.equals
		// gives false rather than throwing when it is null. The millisecond time in the name keeps
		// shots taken in different milliseconds apart.
		return Integer.valueOf(0).equals(
				root.runCmd(true, "screencap -p " + new File(folder, "screenshot_" + System.currentTimeMillis() + ".png")).first);
	}
}
