/*
 * Privileged device operations. runCmd takes a flag for root use and any number of commands and
 * returns an untyped Pair; the other methods return a boolean.
 */
package evdedor.android.fasttoggles.service.api;

import android.util.Pair;

public interface RootAccess {

	Pair runCmd(boolean useRoot, String... commands);
	boolean isSuperUser();
	boolean reboot();
	boolean takeScreenshot();
	boolean turnOffDevice();
	boolean setUsbTethering(boolean enabled);
	boolean setCurrentFunction(String functionName, boolean status);
	boolean grantPermission(String name, String value);
	boolean setFontScale(float scale);
}
