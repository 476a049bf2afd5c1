/*
 * Reads the Wi-Fi radio's state and its current connection through the application context's
 * WifiManager, and answers false or null when there is no manager.
 */
package evdedor.android.fasttoggles.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The state of the Wi-Fi radio.
 */
public final class ToggleUtils {

	private ToggleUtils() {
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isWifiOn(Context context) {
		WifiManager wifi = wifi(context);
		// A null manager reads as Wi-Fi off.
		return wifi != null && wifi.isWifiEnabled();
	}

	/** The current Wi-Fi connection, null without Wi-Fi. */
	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wifi = wifi(context);
		return wifi == null ? null : wifi.getConnectionInfo();
	}
}
