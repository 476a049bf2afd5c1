package evdedor.android.fasttoggles.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestSupport.resetRegistry();
	}

	private void installApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.name = "Demo";
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void packageBroadcastsAddAndRemoveAnAppServiceThatStartsItsApp() throws Exception {
		TestSupport.loadServices();
		installApp("org.example.demo");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.demo")).setClass(app, BootReceiver.class));
		TestSupport.waitFor(() -> ServiceRegistry.getService(200) != null);
		ToggleService appService = ServiceRegistry.getService(200);
		assertEquals("org.example.demo", appService.getServiceName());
		appService.execAction(0, false, -1);
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("org.example.demo", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.demo")).setClass(app, BootReceiver.class));
		TestSupport.waitFor(() -> ServiceRegistry.getService(200) == null);
		TestSupport.settle();
	}

	@Test
	public void appServicesAreBuiltAgainAfterARestart() throws Exception {
		TestSupport.loadServices();
		installApp("org.example.demo");
		ServiceRegistry.getSettings().addApplication(app.getPackageManager().getApplicationInfo("org.example.demo", 0));
		TestSupport.waitFor(() -> ServiceRegistry.getService(200) != null);
		TestSupport.waitFor(() -> new File(app.getFilesDir(), "FAST_SERVICES.bin").exists());
		TestSupport.settle();
		TestSupport.loadServices();
		assertNotNull(ServiceRegistry.getService(200));
	}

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
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, agent, "attachBaseContext", ClassParameter.from(Context.class, app));
		final ByteArrayOutputStream saved = new ByteArrayOutputStream();
		final String[] key = new String[1];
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
		agent.onRestore(new BackupDataInput(new FileDescriptor()) {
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
				System.arraycopy(entity, 0, data, offset, size);
				return size;
			}
		}, 1, null);
		// only the restored file is left to load
		TestSupport.settle();
		assertTrue(new File(app.getFilesDir(), "FAST_SERVICES.bin").delete());
		assertEquals(9, new AppSettings().getInt(58, "screenshot_delay", 0));
	}

	@Test
	public void bootStartsWidgetService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
		ShadowLooper.idleMainLooper();
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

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
		settings.registry.widgets.remove(-1);
		settings.removeWidget(-2);
		TestSupport.waitFor(() -> settings.registry.widgets.isEmpty());
		assertNull(settings.getWidget(-2));
		// the removal is saved
		TestSupport.waitFor(() -> {
			WidgetSettings saved = TestSupport.savedSettings();
			return saved != null && !saved.widgets.containsKey(-2);
		});
	}
}
