package com.inmobi.commons.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import evdedor.android.fasttoggles.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IceDataCollectorTest {

	@Test
	public void collectsSnapshotsUntilStoppedAndDrainsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26203");
		((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		IceDataCollector.start(app);
		// the first collection comes after half the 60 s interval, the next a whole interval later
		shadowOf(IceDataCollector.looper).idleFor(Duration.ofSeconds(30));
		assertEquals(1, IceDataCollector.snapshots.size());
		shadowOf(IceDataCollector.looper).idleFor(Duration.ofSeconds(60));
		List drained = IceDataCollector.drainSnapshots();
		assertEquals(2, drained.size());
		CollectionSnapshot snapshot = (CollectionSnapshot) drained.get(0);
		assertEquals(262, snapshot.operatorInfo.currentMcc);
		assertNotNull(snapshot.wifiInfo);
		assertEquals(0, IceDataCollector.drainSnapshots().size());

		IceDataCollector.stop();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		TestSupport.waitFor(() -> IceDataCollector.looper == null);
	}
}
