package com.inmobi.commons.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IceDataCollectorTest {

	@Test
	public void collectsSnapshotsUntilStoppedAndDrainsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26203");
		((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		CollectorConfig config = new CollectorConfig();
		config.setIntervalMillis(20);
		config.setStopDelayMillis(10);
		config.setMaxSnapshots(2);
		config.setSimFlags(1);
		IceDataCollector.setConfig(config);
		IceDataCollector.start(app);
		Looper looper = IceDataCollector.looper;
		for (int i = 0; i < 50 && IceDataCollector.snapshots.size() < 2; i++)
			shadowOf(looper).idleFor(java.time.Duration.ofMillis(20));
		IceDataCollector.stop();
		for (int i = 0; i < 100 && IceDataCollector.looper != null; i++) {
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(5));
			Thread.sleep(5);
		}
		assertNull(IceDataCollector.looper);

		IceDataCollector.start(app);
		for (int i = 0; i < 100 && IceDataCollector.snapshots.isEmpty(); i++)
			shadowOf(IceDataCollector.looper).idleFor(java.time.Duration.ofMillis(5));
		List drained = IceDataCollector.drainSnapshots();
		assertTrue(drained.size() >= 1 && drained.size() <= 2);
		CollectionSnapshot snapshot = (CollectionSnapshot) drained.get(0);
		assertEquals(262, snapshot.operatorInfo.currentMcc);
		assertEquals(-1, snapshot.operatorInfo.simMcc);
		assertNotNull(snapshot.wifiInfo);
		assertEquals(0, IceDataCollector.drainSnapshots().size());
		IceDataCollector.stopLooper();
	}
}
