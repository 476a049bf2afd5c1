package com.inmobi.commons.internal;

/**
 * STAND-IN for the ad SDK's internal logger: writes to android.util.Log.
 */
public final class InternalLogger {

	private InternalLogger() {
	}

	public static void log(String tag, String message, Throwable t) {
		android.util.Log.e(tag, message, t);
	}
}
