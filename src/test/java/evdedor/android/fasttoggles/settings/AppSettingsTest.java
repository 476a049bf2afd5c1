/*
 * Tests AppSettings and the code around it. This covers launcher services made for installed apps
 * and the ids they keep, persistence across a new AppSettings, backup and restore through
 * BackupAgent, widget refresh and removal, colour schemes, and the boot receiver. setUp empties
 * the registry, so each test installs the apps it wants and then calls loadServices itself. App
 * changes arrive as package broadcasts. Writes finish later, so tests settle or wait before
 * reading stored data.
 */
package evdedor.android.fasttoggles.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import evdedor.android.fasttoggles.BackupAgent;
import evdedor.android.fasttoggles.BootReceiver;
import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.widget.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Leaves nothing loaded, so apps installed before a test's loadServices call become
		// launcher services.
		TestSupport.resetRegistry();
	}

	/** What the system sends when the app is installed or removed. */
	private void packageEvent(String action, String packageName) {
		// The package travels as a package: URI, the form package broadcasts carry.
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
	}

	/**
	 * Apps present at load get ids 200 and 201. The test does not fix which app gets which id,
	 * hence the sorted set. An app added later gets 202 once its ACTION_PACKAGE_ADDED broadcast is
	 * handled, and pressing that service starts an activity of that package.
	 */
	@Test
	public void installedAppsGetALauncherServiceThatStartsThem() throws Exception {
		TestSupport.installApp("org.example.one");
		TestSupport.installApp("org.example.two");
		TestSupport.loadServices();
		assertEquals("[org.example.one, org.example.two]", new TreeSet<String>(Arrays.asList(
				ServiceRegistry.getService(200).getServiceName(), ServiceRegistry.getService(201).getServiceName())).toString());

		TestSupport.installApp("org.example.three");
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "org.example.three");
		TestSupport.waitFor(() -> ServiceRegistry.getService(202) != null);
		ToggleService appService = ServiceRegistry.getService(202);
		assertEquals("org.example.three", appService.getServiceName());
		appService.execAction(0, false, -1);
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("org.example.three", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		TestSupport.settle();
	}

	/**
	 * After two gets id 201 and one at 200 is removed, a fresh loadServices leaves 200 empty and
	 * keeps two at 201. Ids do not move down to fill the gap.
	 */
	@Test
	public void appServicesKeepTheirIdsAfterARestart() throws Exception {
		TestSupport.installApp("org.example.one");
		TestSupport.loadServices();
		TestSupport.installApp("org.example.two");
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "org.example.two");
		TestSupport.waitFor(() -> ServiceRegistry.getService(201) != null);
		shadowOf(app.getPackageManager()).deletePackage("org.example.one");
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "org.example.one");
		TestSupport.waitFor(() -> ServiceRegistry.getService(200) == null);
		TestSupport.settle();
		TestSupport.loadServices();
		assertNull(ServiceRegistry.getService(200));
		assertEquals("org.example.two", ServiceRegistry.getService(201).getServiceName());
	}

	/**
	 * A per-service int, a global int and a colour scheme written through the loaded settings are
	 * read back by a new AppSettings after settle. buttons_size, written with setInt, is read as a
	 * widget value of the current widget id.
	 */
	@Test
	public void settingsSurviveANewAppSettings() throws Exception {
		TestSupport.loadServices();
		AppSettings settings = ServiceRegistry.getSettings();
		settings.putInt(5, "wallpapers_change_period_hours", 3);
		settings.setInt("buttons_size", 3);
		settings.saveColors(1, 2, 3);
		TestSupport.settle();
		AppSettings again = new AppSettings();
		assertEquals(3, again.getInt(5, "wallpapers_change_period_hours", 0));
		assertEquals(3, again.getWidgetInt(again.getWidgetId(), "buttons_size", 2));
		assertEquals(1, again.getColorSchemes().size());
	}

	@Test
	public void backupAgentBacksUpAndRestoresTheSettings() throws Exception {
		TestSupport.loadServices();
		ServiceRegistry.getSettings().putInt(58, "screenshot_delay", 9);
		BackupAgent agent = new BackupAgent();
		// attachBaseContext is protected, so reflection is used to give the agent the application
		// as its context.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, agent, "attachBaseContext", ClassParameter.from(Context.class, app));
		final ByteArrayOutputStream saved = new ByteArrayOutputStream();
		final String[] key = new String[1];
		// The two overridden writes keep the entity key and bytes in memory instead of writing to
		// the descriptor.
		agent.onBackup(null, new BackupDataOutput(new FileDescriptor()) {
			@Override
			public int writeEntityHeader(String k, int size) {
				key[0] = k;
				return 0;
			}

			@Override
			public int writeEntityData(byte[] data, int size) {
				saved.write(data, 0, size);
				return size;
			}
		}, null);
		final byte[] entity = saved.toByteArray();
		// restored after a reinstall, which puts the app's code elsewhere
		BackupAgent reinstalled = new BackupAgent();
		// The restoring agent's context reports a different code path from the one that made the
		// backup.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, reinstalled, "attachBaseContext", ClassParameter.from(Context.class, new ContextWrapper(app) {
			@Override
			public String getPackageCodePath() {
				return "/data/app/evdedor.android.fasttoggles-2/base.apk";
			}
		}));
		reinstalled.onRestore(new BackupDataInput(new FileDescriptor()) {
			// readNextHeader returns true once and then false, so the restore sees exactly one
			// entity.
			private boolean read;

			@Override
			public boolean readNextHeader() {
				boolean next = !read;
				read = true;
				return next;
			}

			@Override
			public String getKey() {
				return key[0];
			}

			@Override
			public int getDataSize() {
				return entity.length;
			}

			@Override
			public int readEntityData(byte[] data, int offset, int size) {
				// Always copies from the start of entity, which matches a restore that reads the
				// whole entity in a single call.
				System.arraycopy(entity, 0, data, offset, size);
				return size;
			}
		}, 1, null);
		// only the restored file is left to load
		TestSupport.settle();
		// The delete must succeed, so the file existed before; screenshot_delay of 9 has to come
		// from the restored data.
		assertTrue(new File(app.getFilesDir(), "FAST_SERVICES.bin").delete());
		assertEquals(9, new AppSettings().getInt(58, "screenshot_delay", 0));
	}

	/**
	 * After the refresh task stored under -1 in widgetTasks is cancelled and work settles,
	 * refreshWidget must accept the same widget again.
	 */
	@Test
	public void aCancelledRefreshLetsTheWidgetBeRefreshedAgain() throws Exception {
		TestSupport.loadServices();
		WidgetRefresher refresher = ServiceRegistry.getSettings().getWidgetManager();
		Widget desktop = ServiceRegistry.getSettings().getWidget(-1);
		assertTrue(refresher.refreshWidget(desktop, true, true));
		refresher.widgetTasks.get(-1).cancel(true);
		TestSupport.settle();
		assertTrue(refresher.refreshWidget(desktop, true, true));
	}

	@Test
	public void bootStartsWidgetService() {
		// The broadcast is addressed straight to BootReceiver, and the main looper is run so
		// onReceive executes before the service start is checked.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
		ShadowLooper.idleMainLooper();
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Saves with backgrounds 30, 10 and 30 leave two schemes, with 10 first. Removing through a
	 * new WidgetSettingsColors(10, 2, 3) drops the stored 10 scheme, so schemes are matched by
	 * value and 30 becomes first.
	 */
	@Test
	public void colourSchemesAreKeptInOrderAndRemoved() throws Exception {
		TestSupport.loadServices();
		AppSettings settings = ServiceRegistry.getSettings();
		settings.saveColors(30, 2, 3);
		settings.saveColors(10, 2, 3);
		settings.saveColors(30, 2, 3);
		assertEquals(2, settings.getColorSchemes().size());
		assertEquals(10, settings.getColorSchemes().get(0).color_bg);
		settings.removeColors(new WidgetSettingsColors(10, 2, 3));
		assertEquals(30, settings.getColorSchemes().get(0).color_bg);
	}

	@Test
	public void theLastWidgetCanBeRemoved() throws Exception {
		TestSupport.loadServices();
		AppSettings settings = ServiceRegistry.getSettings();
		// Widget -1 is taken straight out of the registry map, so removing -2 removes the last
		// widget.
		settings.registry.widgets.remove(-1);
		settings.removeWidget(-2);
		TestSupport.waitFor(() -> settings.registry.widgets.isEmpty());
		assertNull(settings.getWidget(-2));
		// the removal is saved
		TestSupport.waitFor(() -> {
			// Reads what was written to storage, which may still be null or hold -2 until the
			// background save finishes.
			WidgetSettings saved = TestSupport.savedSettings();
			return saved != null && !saved.widgets.containsKey(-2);
		});
	}
}
