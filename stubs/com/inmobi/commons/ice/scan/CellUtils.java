package com.inmobi.commons.ice.scan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellIdentity;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ad SDK's cell helpers, on the platform's TelephonyManager: support and
 * permission checks, reading the serving cell, filtering scanned cells.
 */
public final class CellUtils {

	private CellUtils() {
	}

	public static boolean isCellSupported(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static boolean hasCellPermission(Context context, boolean fine) {
		String permission = fine ? "android.permission.ACCESS_FINE_LOCATION" : "android.permission.ACCESS_COARSE_LOCATION";
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** The first cell the TelephonyManager reports, or null. */
	public static CellRecord readCells(Context context, boolean excludeCellIds, boolean includeSignal) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		List<CellInfo> cells = tm.getAllCellInfo();
		if (cells == null || cells.isEmpty())
			return null;
		List<CellRecord> records = filterCells(cells, excludeCellIds, includeSignal);
		return records.isEmpty() ? null : records.get(0);
	}

	/** Records of the cells: without ids when excluded, with signal when included. */
	public static List filterCells(List cells, boolean excludeCellIds, boolean includeSignal) {
		List<CellRecord> records = new ArrayList<CellRecord>();
		if (cells == null)
			return records;
		for (Object o : cells) {
			if (!(o instanceof CellInfo))
				continue;
			CellInfo cell = (CellInfo) o;
			CellRecord record = new CellRecord();
			CellIdentity identity = cell.getCellIdentity();
			record.id = excludeCellIds ? null : String.valueOf(identity);
			record.signalDbm = includeSignal ? cell.getCellSignalStrength().getDbm() : 0;
			record.timestamp = System.currentTimeMillis();
			records.add(record);
		}
		return records;
	}
}
