/*
 * Exercises the registered toggle services under Robolectric. Each test reloads the service
 * catalogue with TestSupport.loadServices, then drives a service through execAction and checks the
 * effect on system settings, the audio manager, Robolectric's queue of started activities, or the
 * commands recorded by RootShell. The tests never assume the work is done when execAction returns,
 * so they poll with TestSupport.waitFor or call TestSupport.settle before asserting. Root services
 * also need root_enabled set and a status stored through recalcCurrentStatus before they accept a
 * press.
 */
package evdedor.android.fasttoggles.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.RootShell;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.SetupResultListener;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.services.brightness.DummyBrightnessActivity;
import evdedor.android.fasttoggles.settings.services.list.ServiceItem;
import evdedor.android.fasttoggles.settings.services.sound_slider.ActivityDialogSliders;
import evdedor.android.fasttoggles.utils.ToggleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * The Robolectric application, taken afresh for every test; its shadow is where started
	 * activities are read back.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Services are reloaded before each test so that ids such as 1 for brightness and 2 for
		// sound resolve as the assertions below expect.
		TestSupport.loadServices();
	}

	/**
	 * Presses a service with its own exec parameter and blocks until the press has had a visible
	 * effect. Status and parameter are read before the press so the wait can tell a finished
	 * change from the unchanged state. A press that leaves both unchanged never satisfies the
	 * condition. getCurrentParam must not be null here, because equals is called on it.
	 */
	private static void press(ToggleService service) throws InterruptedException {
		ToggleState before = service.getCurrentStatus();
		Integer param = service.getCurrentParam();
		// A refused press fails the test at once instead of leaving the wait below to spin.
		assertTrue(service.execAction(service.getServiceExecParam(), false, -1));
		// All three must hold: the job lock is released, the status has left EXECUTING, and either
		// the status or the parameter differs from the snapshot.
		TestSupport.waitFor(() -> !service.getJobLock().isLocked() && service.getCurrentStatus() != ToggleState.EXECUTING
				&& (service.getCurrentStatus() != before || !param.equals(service.getCurrentParam())));
	}

	/**
	 * Checks the catalogue shape. Service 1 carries both an internal and an external name, id 63
	 * is a time instance, and the last id is app_status.APP_STATUS_ID.
	 */
	@Test
	public void servicesOfTheServicesFileLoadWithTheProItemLast() {
		assertEquals("brightness", ServiceRegistry.getService(1).getServiceName());
		assertEquals("Brightness", ServiceRegistry.getService(1).getServiceExternalName());
		assertTrue(ServiceRegistry.getService(63) instanceof time);
		assertEquals(app_status.APP_STATUS_ID, ServiceRegistry.getLastServiceId());
		ArrayList<ServiceItem> listed = ServiceRegistry.listServices(0, -1);
		// Every item from listServices(0, -1) must have an id of at most 500.
		for (ServiceItem item : listed)
			assertTrue(item.serviceId <= 500);
	}

	/**
	 * With group members 1 and 3 ticked and brightness starting at 255, the first press lands on a
	 * screen brightness of 3 with current param 1 and starts DummyBrightnessActivity. The second
	 * press returns the screen brightness to 255.
	 */
	@Test
	public void groupServiceStepsThroughItsCheckedMembers() throws Exception {
		// Starting at full brightness gives the first press a value to move away from.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		TreeSet<Integer> checked = new TreeSet<Integer>();
		checked.add(1);
		checked.add(3);
		// The group set is stored per service, here under service 1 with key brightness_groups.
		ServiceRegistry.getSettings().putGroupSet(1, "brightness_groups", checked);
		ToggleService brightness = ServiceRegistry.getService(1);
		press(brightness);
		assertEquals(3, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(1, (int) brightness.getCurrentParam());
		// getNextStartedActivity also takes the intent off the queue, so later checks see only
		// newer starts.
		Intent dummy = shadowOf(app).getNextStartedActivity();
		assertEquals(DummyBrightnessActivity.class.getName(), dummy.getComponent().getClassName());
		press(brightness);
		assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	/**
	 * The sound service is pressed twice from normal ringer mode, then battery save (id 4) is
	 * pressed twice to show that it changes the ringer mode and later restores it.
	 */
	@Test
	public void soundStepsRingerModesAndBatterySaveRestoresThem() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ToggleService sound = ServiceRegistry.getService(2);
		press(sound);
		// The first press leaves the ringer at normal but moves the param to 4, so press sees this
		// step only through the param change.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(4, (int) sound.getCurrentParam());
		press(sound);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// Reset to normal so battery save has a known mode to restore.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ToggleService batterySave = ServiceRegistry.getService(4);
		press(batterySave);
		assertEquals(ToggleState.ENABLED, batterySave.getCurrentStatus());
		// Enabling battery save switches the ringer to vibrate, and the second press brings back
		// the normal mode it found.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		press(batterySave);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	/**
	 * Service 3 opens ActivityDialogSliders with its own id in the service_id extra. The test
	 * waits on the activity queue instead of using press, because press needs a status or param
	 * change.
	 */
	@Test
	public void popupServiceOpensItsPopup() throws Exception {
		ServiceRegistry.getService(3).execAction(0, false, -1);
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityDialogSliders.class.getName(), popup.getComponent().getClassName());
		assertEquals(3, popup.getIntExtra("service_id", -1));
	}

	/**
	 * Without root_enabled, reboot (id 29) reports ToggleState.NULL, yet it still appears in
	 * listServices(0, -1).
	 */
	@Test
	public void rootServicesAreListedButRefuseWithoutRoot() throws Exception {
		ToggleService reboot = ServiceRegistry.getService(29);
		assertEquals(ToggleState.NULL, reboot.getCurrentStatus());
		boolean listed = false;
		for (Object item : ServiceRegistry.listServices(0, -1))
			listed |= ((ServiceItem) item).serviceId == 29;
		assertTrue(listed);
		// Snapshot of the command log, so any command caused by the refused press would show up as
		// growth.
		int asked = RootShell.asked().size();
		assertFalse(reboot.execAction(0, false, -1));
		TestSupport.settle();
		// The log did not grow and root_enabled stayed false. The "su: id" entry checked next was
		// therefore recorded before this press.
		assertEquals(asked, RootShell.asked().size());
		assertFalse(ServiceRegistry.getSettings().get("root_enabled", false));
		assertTrue(RootShell.asked().contains("su: id"));
	}

	/**
	 * With root_enabled on, each id is paired by position with the exec its command must end with.
	 * For example, id 24 must send a command ending in
	 * evdedor.android.fasttoggles.execs.mode_24_27 mtp true. Each command goes through su and
	 * begins with a CLASSPATH assignment.
	 */
	@Test
	public void rootActionsRunTheirExecsThroughTheRootShell() throws Exception {
		ServiceRegistry.getSettings().setBoolean("root_enabled", true);
		int[] ids = { 23, 24, 29, 30, 44 };
		String[] execs = { "mode_23 true", "mode_24_27 mtp true", "mode_29", "mode_30", "mode_44_45 1.15" };
		for (int i = 0; i < ids.length; i++) {
			ToggleService action = ServiceRegistry.getService(ids[i]);
			// The status is recalculated and stored after root_enabled is turned on, before the
			// press is made.
			action.setCurrentStatus(action.recalcCurrentStatus(null), 0, false, -1);
			int asked = RootShell.asked().size();
			assertTrue(action.execAction(action.getServiceExecParam(), false, -1));
			TestSupport.waitFor(() -> RootShell.asked().size() > asked);
			// The first command recorded after the snapshot index belongs to this press.
			String command = RootShell.asked().get(asked);
			assertTrue(command, command.startsWith("su: CLASSPATH=") && command.endsWith("evdedor.android.fasttoggles.execs." + execs[i]));
			// Lets this action's remaining work finish before the next id is pressed, so commands
			// from two actions don't interleave.
			TestSupport.settle();
		}
	}

	@Test
	public void screenshotWaitsItsDelay() throws Exception {
		ToggleService screenshot = ServiceRegistry.getService(58);
		ServiceRegistry.getSettings().setBoolean("root_enabled", true);
		// A delay of 1 must hold the screencap command back by at least 1000 ms, which is checked
		// against wall-clock time below.
		ServiceRegistry.getSettings().putInt(58, "screenshot_delay", 1);
		screenshot.setCurrentStatus(screenshot.recalcCurrentStatus(null), 0, false, -1);
		int asked = RootShell.asked().size();
		long start = System.currentTimeMillis();
		assertTrue(screenshot.execAction(0, false, -1));
		TestSupport.waitFor(() -> RootShell.asked().size() > asked);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertTrue(RootShell.asked().get(asked).startsWith("su: screencap -p "));
		TestSupport.settle();
	}

	/**
	 * The last service starts NOT_FREE and refuses a press. heard[0] records that the listener ran
	 * and heard[1] records its ok flag. A purchase with a different productId reports false and
	 * leaves the item locked. One whose productId equals getServicePurchaseId reports true and
	 * switches it to ENABLED.
	 */
	@Test
	public void paidItemStaysLockedUntilItsPurchaseArrives() throws Exception {
		ToggleService pro = ServiceRegistry.getService(ServiceRegistry.getLastServiceId());
		assertEquals(ToggleState.NOT_FREE, pro.getCurrentStatus());
		assertFalse(pro.execAction(0, false, -1));
		final boolean[] heard = new boolean[2];
		SetupResultListener listener = (ok, s) -> { heard[0] = true; heard[1] = ok; };
		pro.initPurchaseExt("{\"productId\":\"s_id_1\",\"purchaseState\":0}", "", null, listener);
		// The listener has already run when initPurchaseExt returns, since heard is read straight
		// after the call.
		assertTrue(heard[0]);
		assertFalse(heard[1]);
		assertEquals(ToggleState.NOT_FREE, pro.getCurrentStatus());
		pro.initPurchaseExt("{\"productId\":\"" + pro.getServicePurchaseId() + "\",\"purchaseState\":0}", "", null, listener);
		assertTrue(heard[1]);
		assertEquals(ToggleState.ENABLED, pro.getCurrentStatus());
	}
}
