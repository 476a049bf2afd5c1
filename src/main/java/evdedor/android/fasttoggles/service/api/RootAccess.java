package evdedor.android.fasttoggles.service.api;

import android.util.Pair;

public interface RootAccess {

	Pair runCmd(boolean useRoot, String... commands);
	boolean isSuperUser();
	boolean reboot();
	boolean takescreenshot();
	boolean turn_off_device();
	boolean setUsbTethering(boolean enabled);
	boolean setCurrentFunction(String function_name, boolean status);
	boolean grantPermission(String name, String value);
	boolean setFontScale(float scale);
}
