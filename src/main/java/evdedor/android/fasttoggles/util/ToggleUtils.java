package evdedor.android.fasttoggles.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The state of the Wi-Fi and Bluetooth radios.
 */
public final class ToggleUtils {

	private ToggleUtils() {
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isWifiOn(Context context) {
		WifiManager wifi = wifi(context);
		return wifi != null && wifi.isWifiEnabled();
	}

	public static boolean isBluetoothOn(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** The current Wi-Fi connection, null without Wi-Fi. */
	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wifi = wifi(context);
		return wifi == null ? null : wifi.getConnectionInfo();
	}
}
