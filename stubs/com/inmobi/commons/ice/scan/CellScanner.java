package com.inmobi.commons.ice.scan;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * STAND-IN for the ad SDK's cell scanner: hands the cells the TelephonyManager reports to the
 * callback; false when there is nothing to scan with.
 */
public final class CellScanner {

	private CellScanner() {
	}

	public static boolean startScan(Context context, ResultCallback callback) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return false;
		callback.onResult(tm.getAllCellInfo());
		return true;
	}
}
