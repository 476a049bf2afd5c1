package com.inmobi.commons.internal;

/**
 * STAND-IN for the ad SDK's logger: writes to android.util.Log.
 */
public final class Logger {

	private Logger() {
	}

	public static void log(String tag, String message, Throwable t) {
		android.util.Log.w(tag, message, t);
	}

	public static void debug(String tag, String message, Throwable t) {
		android.util.Log.d(tag, message, t);
	}
}
