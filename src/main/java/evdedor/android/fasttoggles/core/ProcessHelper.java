package evdedor.android.fasttoggles.core;

import android.util.Pair;

import evdedor.android.fasttoggles.service.api.RootAccess;

/**
 * Root actions: shell commands through the device's root shell, and the execs/ classes run by
 * app_process with the app's code on the class path.
 */
public final class ProcessHelper implements RootAccess {

	@Override
	public Pair runCmd(boolean useRoot, String... commands) {
		return RootShell.run(useRoot, commands);
	}

	private boolean succeeded(boolean useRoot, String... commands) {
		Pair result = runCmd(useRoot, commands);
		return result != null && Integer.valueOf(0).equals(result.first);
	}

	/** Runs an execs/ class as root with its arguments. */
	private boolean exec(String mode, String... args) {
		StringBuilder cmd = new StringBuilder("CLASSPATH=")
				.append(ServiceRegistry.getContext().getApplicationInfo().sourceDir)
				.append(" app_process /system/bin evdedor.android.fasttoggles.execs.").append(mode);
		for (String arg : args)
			cmd.append(' ').append(arg);
		return succeeded(true, cmd.toString());
	}

	@Override
	public boolean isSuperUser() {
		Pair result = runCmd(true, "id");
		return result != null && Integer.valueOf(0).equals(result.first)
				&& String.valueOf(result.second).contains("uid=0");
	}

	@Override
	public boolean reboot() {
		return exec("mode_29");
	}

	@Override
	public boolean takeScreenshot() {
		return exec("mode_58");
	}

	@Override
	public boolean turnOffDevice() {
		return exec("mode_30");
	}

	@Override
	public boolean setUsbTethering(boolean enabled) {
		return exec("mode_23", String.valueOf(enabled));
	}

	@Override
	public boolean setCurrentFunction(String functionName, boolean status) {
		return exec("mode_24_27", functionName, String.valueOf(status));
	}

	@Override
	public boolean grantPermission(String packageName, String permission) {
		return succeeded(true, "pm grant " + packageName + " " + permission);
	}

	@Override
	public boolean setFontScale(float scale) {
		return exec("mode_44_45", String.valueOf(scale));
	}
}
