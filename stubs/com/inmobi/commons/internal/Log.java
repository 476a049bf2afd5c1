package com.inmobi.commons.internal;

/**
 * STAND-IN for the ad SDK's logger: writes to android.util.Log.
 */
public final class Log {

	private Log() {
	}

	public static void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void error(String tag, String message, Throwable t) {
		android.util.Log.e(tag, message, t);
	}
}
