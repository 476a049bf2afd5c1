/*
 * Drives the home-screen widget through Robolectric's AppWidgetManager shadow with native
 * graphics, so the bitmaps drawn for buttons have real pixels. Each test resets ServiceRegistry,
 * creates a WidgetSwitch widget, then loads the services or starts WidgetService, and places
 * services in the widget's first row with showServices. Assertions read the widget's drawn view:
 * pictures collects the visible ImageView bitmaps in tree order, and paints scans one for an exact
 * colour. Other tests follow pending intents and broadcasts through WidgetSwitch to the main
 * screen, the settings screen, the icon provider, notifications and WidgetService.
 */
package evdedor.android.fasttoggles.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import evdedor.android.fasttoggles.ActivityAbout;
import evdedor.android.fasttoggles.ActivityMain;
import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.settings.widget.ActivityWidgetSettings;
import evdedor.android.fasttoggles.utils.TimeField;
import evdedor.android.fasttoggles.utils.ToggleIcons;
import evdedor.android.fasttoggles.utils.ToggleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	private Application app;
	/**
	 * The shadow creates widgets and returns the view it last drew for each.
	 */
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetRegistry();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Puts the services in one row of the widget and redraws it. */
	private static void showServices(int widgetId, int... serviceIds) throws Exception {
		// Slots are numbered from 1, e.g. ids 7 and 8 give {1=7, 2=8}; putting row 1 replaces any
		// earlier row 1.
		Widget w = ServiceRegistry.getSettings().getWidget(widgetId);
		TreeMap row = new TreeMap();
		for (int i = 0; i < serviceIds.length; i++)
			row.put(i + 1, serviceIds[i]);
		w.services.put(1, row);
		// Redraws and then settles, so the manager's view is up to date when the test reads it.
		ServiceRegistry.getSettings().getWidgetManager().refreshWidget(w, true, false);
		TestSupport.settle();
	}

	/** The pictures of the widget's visible buttons, in order. */
	private static List<Bitmap> pictures(View view) {
		List<Bitmap> shown = new ArrayList<Bitmap>();
		// Only visible ImageViews count, and each must hold a BitmapDrawable or the cast fails;
		// hidden buttons add nothing.
		if (view instanceof ImageView && view.getVisibility() == View.VISIBLE)
			shown.add(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				shown.addAll(pictures(((ViewGroup) view).getChildAt(i)));
		return shown;
	}

	/** The widget's first button. */
	private Bitmap firstButton(int widgetId) {
		return pictures(widgets.getViewFor(widgetId)).get(0);
	}

	private static boolean paints(Bitmap picture, int color) {
		// Looks for an exact ARGB match over every pixel and returns true at the first hit.
		for (int x = 0; x < picture.getWidth(); x++)
			for (int y = 0; y < picture.getHeight(); y++)
				if (picture.getPixel(x, y) == color)
					return true;
		return false;
	}

	@Test
	public void widgetIsDrawnWithItsServicesAfterWidgetServiceStarts() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		// WidgetService is started after the widget exists, and the test waits for the registry to
		// initialise before expecting the widget's settings.
		Robolectric.buildService(WidgetService.class).create().startCommand(0, 1);
		TestSupport.waitFor(ServiceRegistry::isInitialized);
		TestSupport.settle();
		assertNotNull(ServiceRegistry.getSettings().getWidget(widgetId));
		// Six ids give six pictures; only the first five are compared with each other.
		showServices(widgetId, 1, 2, 5, 7, 8, -1);
		// five services, each its own picture, and the add button
		List<Bitmap> shown = pictures(widgets.getViewFor(widgetId));
		assertEquals(6, shown.size());
		// Every one of the 10 pairs among the first five pictures must differ.
		for (int i = 0; i < 5; i++)
			for (int j = i + 1; j < 5; j++)
				assertFalse(shown.get(i).sameAs(shown.get(j)));
	}

	@Test
	public void iconsAreServedInAProcessStartedOnlyForTheProvider() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		showServices(widgetId, 1);
		// The icon URI stored for entry 1 in its ENABLED state, read while the services are
		// loaded.
		Uri icon = (Uri) ((HashMap) ServiceRegistry.getSettings().getWidget(widgetId).uris.get(1)).get(ToggleState.ENABLED);
		// Resetting the registry leaves the provider without loaded services, like a process
		// started only to serve the file.
		TestSupport.resetRegistry();
		IconFileProvider provider = Robolectric.setupContentProvider(IconFileProvider.class, "evdedor.android.fasttoggles.icons");
		try (ParcelFileDescriptor file = provider.openFile(icon, "r")) {
			// A non-empty file proves the provider found and opened the icon on its own.
			assertTrue(file.getStatSize() > 0);
		}
	}

	@Test
	public void widgetAddedWhileTheServicesRunIsDrawn() throws Exception {
		// The services are already loaded, so creating the widget starts WidgetService; that
		// intent is then run by hand.
		TestSupport.loadServices();
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
		TestSupport.settle();
		assertNotNull(ServiceRegistry.getSettings().getWidget(widgetId));
		// its add button
		assertEquals(1, pictures(widgets.getViewFor(widgetId)).size());
	}

	@Test
	public void buttonPressReachesWidgetSwitchAndChangesTheService() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		ToggleService ringBlock = ServiceRegistry.getService(7);
		// Service 7 starts disabled, so its button is painted with color_normal_off.
		assertEquals(ToggleState.DISABLED, ringBlock.getCurrentStatus());
		showServices(widgetId, 7);
		int off = app.getResources().getColor(R.color.color_normal_off);
		int on = app.getResources().getColor(R.color.color_normal_on);
		assertTrue(paints(firstButton(widgetId), off));
		// Sending the pending intent the service gives this widget stands in for the button press.
		ringBlock.getActionPendingIntent(widgetId).send();
		// The state changes asynchronously: wait for it, then settle so the widget is redrawn.
		TestSupport.waitFor(() -> ringBlock.getCurrentStatus() == ToggleState.ENABLED);
		TestSupport.settle();
		// the widget now shows the service's "on" icon
		assertTrue(paints(firstButton(widgetId), on));
		assertFalse(paints(firstButton(widgetId), off));
	}

	@Test
	public void aServiceThatCantRunIsDrawnOff() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		// reboot, on a device without root
		showServices(widgetId, 29);
		// Service 29 reports the NULL state and is drawn with the off colour only.
		assertEquals(ToggleState.NULL, ServiceRegistry.getService(29).getCurrentStatus());
		assertTrue(paints(firstButton(widgetId), app.getResources().getColor(R.color.color_normal_off)));
		assertFalse(paints(firstButton(widgetId), app.getResources().getColor(R.color.color_normal_on)));
	}

	@Test
	public void anAppButtonShowsTheAppsIcon() throws Exception {
		// The installed app's icon resolves to a solid red drawable, so a red pixel shows the
		// app's own icon was drawn.
		TestSupport.installApp("org.example.red");
		shadowOf(app.getPackageManager()).addDrawableResolution("org.example.red", 1, new ColorDrawable(Color.RED));
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		// Service 200 is the app button in this test.
		showServices(widgetId, 200);
		assertTrue(paints(firstButton(widgetId), Color.RED));
	}

	/** The icon file of the service's value on the widget. */
	private static Bitmap valueIcon(int widgetId, int serviceId, int value) {
		// Example: widget 3, service 61 and value 14 give FAST_SERVICES/3/61_ENABLED_14.png under
		// the storage path.
		return BitmapFactory.decodeFile(ServiceRegistry.getStoragePath() + "/FAST_SERVICES/" + widgetId + "/" + serviceId + "_ENABLED_" + value + ".png");
	}

	/** True when the hours, minutes and day buttons show the clock's values; else the clock's thread is woken. */
	private boolean showsTheClock(int widgetId) {
		List<Bitmap> shown = pictures(widgets.getViewFor(widgetId));
		// Buttons 0, 1 and 2 are paired with services 61, 63 and 65 and the current hour, minute
		// and day values.
		int[] values = { ToggleIcons.getCalendarValue(TimeField.HOURS_24), ToggleIcons.getCalendarValue(TimeField.MINUTES),
				ToggleIcons.getCalendarValue(TimeField.DAY) };
		int[] services = { 61, 63, 65 };
		for (int i = 0; i < services.length; i++) {
			// The picture is compared with the stored icon for the expected value; after a
			// mismatch it returns false so waitFor retries.
			if (!shown.get(i).sameAs(valueIcon(widgetId, services[i], values[i]))) {
				for (Thread thread : Thread.getAllStackTraces().keySet())
					if (thread.getClass().getSimpleName().equals("StatusUpdateThread"))
						thread.interrupt();
				return false;
			}
		}
		return true;
	}

	@Test
	public void timeButtonsShowTheClockAndTheNextMinute() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		showServices(widgetId, 61, 63, 65);
		TestSupport.waitFor(() -> showsTheClock(widgetId));
		TimeZone zone = TimeZone.getDefault();
		try {
			// a minute later
			TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 60000, "later"));
			TestSupport.waitFor(() -> showsTheClock(widgetId));
		} finally {
			// The real zone is restored even on failure, so other tests don't run with a shifted
			// clock.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theChangeLogShowsOnceWhicheverWidgetIsEdited() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		ActivityMain first = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The first launch of the main screen opens ActivityAbout, the change log.
		assertEquals(ActivityAbout.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		ServiceRegistry.getSettings().getWidgets();
		// Opening the main screen from the widget's settings action selects that widget and starts
		// nothing more, so the change log doesn't show again.
		ServiceRegistry.getSettings().getWidget(widgetId).action_settings.send();
		TestSupport.settle();
		ActivityMain editor = Robolectric.buildActivity(ActivityMain.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(widgetId, ServiceRegistry.getSettings().getWidgetId());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void widgetSettingsReachTheHomeWidget() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		ServiceRegistry.getSettings().setInt("version_code", 1);
		showServices(widgetId, 1);
		// The default button is 80 px wide.
		assertEquals(80, firstButton(widgetId).getWidth());
		ServiceRegistry.getSettings().getWidget(widgetId).action_settings.send();
		TestSupport.settle();
		ActivityController<ActivityMain> editor = Robolectric.buildActivity(ActivityMain.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(editor.get()).clickMenuItem(R.id.id_menu_activity_main_widget_settings);
		Intent open = shadowOf(editor.get()).getNextStartedActivity();
		ActivityWidgetSettings settings = Robolectric.buildActivity(ActivityWidgetSettings.class, open).setup().get();
		((Spinner) settings.findViewById(R.id.id_activity_widget_settings_param_buttons_size)).setSelection(3);
		((Spinner) settings.findViewById(R.id.id_activity_widget_settings_param_pos_horizontal)).setSelection(2);
		// Idling runs the spinner selection listeners; the settings screen then finishes and its
		// result code goes back to the main screen.
		ShadowLooper.idleMainLooper();
		settings.finish();
		shadowOf(editor.get()).receiveResult(open, shadowOf(settings).getResultCode(), null);
		// Size index 3 gives 96 px buttons and horizontal index 2 aligns them right and vertically
		// centred; the test waits because the redraw is asynchronous.
		TestSupport.waitFor(() -> firstButton(widgetId).getWidth() == 96
				&& ((LinearLayout) widgets.getViewFor(widgetId)).getGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	@Test
	public void deletedWidgetLeavesTheSettings() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		ServiceRegistry.getSettings().getWidgets();
		assertNotNull(ServiceRegistry.getSettings().getWidget(widgetId));
		// the home screen no longer has the widget
		((Map) ReflectionHelpers.getField(widgets, "widgetInfos")).remove(widgetId);
		// The deleted broadcast to WidgetSwitch must drop the widget's settings.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetSwitch.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		TestSupport.waitFor(() -> ServiceRegistry.getSettings().getWidget(widgetId) == null);
	}

	@Test
	public void settingsPressOpensTheMainScreenOnThatWidgetAndVibrates() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		ServiceRegistry.getSettings().getWidgets();
		// The settings action opens ActivityMain with widget_id set, and vibrates.
		ServiceRegistry.getSettings().getWidget(widgetId).action_settings.send();
		TestSupport.settle();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertEquals(widgetId, main.getIntExtra("widget_id", -1));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).isVibrating());
		ServiceRegistry.getSettings().setInt("version_code", 1);
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
		// Building the main screen from that intent makes its widget the current one.
		assertEquals(widgetId, ServiceRegistry.getSettings().getWidgetId());
		activity.finish();
	}

	@Test
	public void notificationsFollowTheirSettings() throws Exception {
		TestSupport.loadServices();
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// With the services loaded, two notifications are posted, with ids 1 and 2.
		assertEquals(2, shadowOf(nm).size());
		// Deleting the settings notification turns notification_settings_enabled off.
		app.sendBroadcast(new Intent("action_pending_delete_notification_settings", null, app, WidgetSwitch.class));
		TestSupport.settle();
		assertFalse(ServiceRegistry.getSettings().get("notification_settings_enabled", true));
		// After an update, only notification 2 remains.
		ServiceRegistry.getSettings().updateNotification();
		assertNull(shadowOf(nm).getNotification(1));
		assertNotNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void pressWithoutLoadedServicesStartsWidgetService() throws Exception {
		// A service press for widget 5, with "9" as its data and no services loaded since setUp
		// reset the registry, must start WidgetService.
		app.sendBroadcast(new Intent("action_pending_service", Uri.parse("9"), app, WidgetSwitch.class).putExtra("widget_id", 5));
		TestSupport.settle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
	}
}
