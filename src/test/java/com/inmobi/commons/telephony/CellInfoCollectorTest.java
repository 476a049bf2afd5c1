/*
 * Checks that CellInfoCollector reads the operator codes and the serving cell from
 * TelephonyManager once location permissions are granted, and that it gives no cell location when
 * the network operator is empty.
 */
package com.inmobi.commons.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CellInfoCollectorTest {

	@Test
	public void operatorAndCellLocationAreReadFromTelephony() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator("26203");
		// Operator strings split into a three-digit MCC and the rest as MNC: 26203 gives 262 and
		// 3, and the SIM's 2621 gives MNC 1.
		shadowOf(tm).setSimOperator("2621");
		OperatorInfo operator = CellInfoCollector.collectOperatorInfo(app);
		assertEquals(262, operator.currentMcc);
		assertEquals(3, operator.currentMnc);
		assertEquals(1, operator.simMnc);

		GsmCellLocation gsm = new GsmCellLocation();
		// The LAC 0x1a and CID 0xff appear in the id in hex after the MCC and MNC, which gives
		// 262-3-1a-ff.
		gsm.setLacAndCid(0x1a, 0xff);
		shadowOf(tm).setCellLocation(gsm);
		// An LTE cell with an RSRP of -97, set by reflection, gives the signal reader a value to
		// report.
		CellInfoLte lte = Shadow.newInstanceOf(CellInfoLte.class);
		CellSignalStrengthLte strength = Shadow.newInstanceOf(CellSignalStrengthLte.class);
		ReflectionHelpers.setField(strength, "mRsrp", -97);
		ReflectionHelpers.setField(lte, "mCellSignalStrengthLte", strength);
		shadowOf(tm).setAllCellInfo(Collections.<CellInfo>singletonList(lte));
		CellLocationInfo location = CellInfoCollector.collectCellLocation(app);
		assertEquals("262-3-1a-ff", location.id);
		// The value is compared with SignalStrengthReader's own reading rather than a fixed
		// number, so the test only checks that the collector uses that reading.
		assertEquals(SignalStrengthReader.getSignalDbm(app), location.signalDbm);

		shadowOf(tm).setNetworkOperator("");
		// An empty network operator makes collectCellLocation return null.
		assertNull(CellInfoCollector.collectCellLocation(app));
	}
}
