/*
 * Shared helpers for Robolectric tests. resetRegistry waits for pending work and then nulls
 * ServiceRegistry's static fields through reflection, and loadServices builds on it to start a
 * fresh registry and wait until it is ready. waitFor and settle alternate short sleeps with
 * draining the main looper, so results that the registry's pool posts back are delivered; settle
 * also checks through reflection whether the pool is still busy. The remaining helpers install a
 * launchable app, tap a laid-out view and read back the saved settings file.
 */
package evdedor.android.fasttoggles;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.WidgetSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a fresh ServiceRegistry for each test (its state is static and Robolectric keeps
 * statics between tests), loading the services, and waiting for background tasks.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void resetRegistry() throws Exception {
		// Settles first so tasks left over from the previous test do not run against fields that
		// are being cleared.
		settle();
		// These must match ServiceRegistry's private static field names; a renamed field makes
		// getDeclaredField throw NoSuchFieldException.
		for (String name : new String[] { "context", "settings", "services", "lock", "listeners", "rootAccess",
				"packageManager", "executor", "appLoader", "vibrator" }) {
			Field f = ServiceRegistry.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field path = ServiceRegistry.class.getDeclaredField("storagePath");
		path.setAccessible(true);
		path.set(null, "");
	}

	/** A fresh registry with the services of the services file loaded. */
	public static void loadServices() throws Exception {
		resetRegistry();
		ServiceRegistry.init(RuntimeEnvironment.getApplication(), true);
		waitFor(ServiceRegistry::isInitialized);
		settle();
	}

	/** Runs the main looper and lets background tasks go on until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 10 ms, about four seconds, before the test fails.
		for (int i = 0; i < 400; i++) {
			// Idles before checking, so results already posted to the main thread count in the
			// first round.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("condition not reached");
	}

	/** settle() for callers that can't throw. */
	public static void settleQuietly() {
		try {
			settle();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** Gives queued background tasks and their results on the main looper time to run. */
	public static void settle() throws InterruptedException {
		// Always runs at least 15 rounds of 10 ms. After that it goes on only while the pool has
		// an active task, up to 300 rounds, about three seconds.
		for (int i = 0; i < 15 || (i < 300 && busy()); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Installs an app with a launcher activity; its icon is its drawable 1. */
	public static void installApp(String packageName) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.name = "Demo";
		info.applicationInfo.icon = 1;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// Together with the MAIN/LAUNCHER filter below, this makes the package show up in queries
		// for launcher activities.
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** Lays the view out 480 px wide and taps the control, which must have room to be tapped. */
	public static View tap(View view, int id) {
		// The height is left unspecified so the view takes the height its content needs.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, 480, view.getMeasuredHeight());
		View control = view.findViewById(id);
		// performClick fires even on a zero-sized view, so this check catches a control that got
		// no room in the 480 px layout.
		assertTrue(control.getWidth() > 0 && control.getHeight() > 0);
		control.performClick();
		return control;
	}

	/** The settings file as it stands; null while it is missing or being written. */
	public static WidgetSettings savedSettings() {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "FAST_SERVICES.bin");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (WidgetSettings) in.readObject();
		} catch (Exception e) {
			// Any failure gives null, including a file that is only partly written.
			return null;
		}
	}

	/** True while a task of the registry's pool is running. */
	private static boolean busy() {
		try {
			Field f = ServiceRegistry.class.getDeclaredField("executor");
			f.setAccessible(true);
			Object pool = f.get(null);
			// False when the pool field is null or not a ThreadPoolExecutor, for example right
			// after resetRegistry.
			return pool instanceof ThreadPoolExecutor && ((ThreadPoolExecutor) pool).getActiveCount() > 0;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}
}
