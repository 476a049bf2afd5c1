/*
 * Checks the collector's looper thread: snapshots of operator and Wi-Fi data build up on schedule
 * and are drained exactly once. A stop given before a config change still ends the thread.
 * Draining while setConfig shrinks the buffer does not deadlock. The tests work directly on the
 * collector's static looper, lock, snapshots and config.
 */
package com.inmobi.commons.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IceDataCollectorTest {

	@Test
	public void collectsSnapshotsUntilStoppedAndDrainsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The operator 26203 gives MCC 262, which is read back from the snapshot below.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26203");
		((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		IceDataCollector.start(app);
		// the first collection comes after half the 60 s interval, the next a whole interval later
		shadowOf(IceDataCollector.looper).idleFor(Duration.ofSeconds(30));
		assertEquals(1, IceDataCollector.snapshots.size());
		shadowOf(IceDataCollector.looper).idleFor(Duration.ofSeconds(60));
		List drained = IceDataCollector.drainSnapshots();
		// Both snapshots come out in one drain, and the buffer is left empty, as the second drain
		// shows.
		assertEquals(2, drained.size());
		CollectionSnapshot snapshot = (CollectionSnapshot) drained.get(0);
		assertEquals(262, snapshot.operatorInfo.currentMcc);
		// Wi-Fi was switched on above, so the snapshot carries Wi-Fi info.
		assertNotNull(snapshot.wifiInfo);
		assertEquals(0, IceDataCollector.drainSnapshots().size());

		IceDataCollector.stop();
		// The stop finishes off the test thread, so the clock is moved on and the test polls until
		// looper is cleared.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		TestSupport.waitFor(() -> IceDataCollector.looper == null);
	}

	/** The default settings with one value changed. */
	private static CollectorConfig configWith(String field, int value) {
		// Starts from the defaults and sets one private int by reflection, so no setter is needed.
		CollectorConfig config = new CollectorConfig();
		ReflectionHelpers.setField(config, field, value);
		return config;
	}

	@Test
	public void aStopRequestedBeforeANewIntervalStillStops() throws Exception {
		// The collector's config is static, so it is reset to the defaults before use.
		IceDataCollector.setConfig(new CollectorConfig());
		IceDataCollector.start(RuntimeEnvironment.getApplication());
		IceDataCollector.stop();
		// the running thread is replaced for the new interval while the stop waits
		IceDataCollector.setConfig(configWith("intervalMillis", 30000));
		// Running the looper lets the thread that was swapped in see the pending stop.
		shadowOf(IceDataCollector.looper).idleFor(Duration.ofSeconds(3));
		TestSupport.waitFor(() -> IceDataCollector.looper == null);
	}

	@Test
	public void drainingWhileTheMaximumShrinksDoesNotDeadlock() throws Exception {
		IceDataCollector.setConfig(new CollectorConfig());
		// The drain runs on its own thread so that it can block on the class monitor held below.
		Thread drainer = new Thread(IceDataCollector::drainSnapshots);
		// The probe can take lock only if the blocked drain does not hold it.
		Thread probe = new Thread(() -> {
			synchronized (IceDataCollector.lock) {
			}
		});
		// Taking the class monitor puts the test where setConfig would be just before it takes
		// lock.
		synchronized (IceDataCollector.class) {
			// the drain waits for the monitor that setConfig holds
			drainer.start();
			// Spins until the drain is parked on the monitor, so the probe runs while the drain
			// waits.
			while (drainer.getState() != Thread.State.BLOCKED)
				Thread.yield();
			// setConfig takes the snapshots' lock next: the drain must not hold it meanwhile
			probe.start();
			probe.join(2000);
			// A probe still alive after 2 s would mean the drain held lock while it waited.
			assertFalse(probe.isAlive());
			// The monitor is already held here, and Java monitors are re-entrant, so this call
			// does not block.
			IceDataCollector.setConfig(configWith("maxSnapshots", 4));
		}
		drainer.join();
		// The drain finishes after the change, and the new maximum of 4 is in effect.
		assertEquals(4, IceDataCollector.config.getMaxSnapshots());
	}
}
