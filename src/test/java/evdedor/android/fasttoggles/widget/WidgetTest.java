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
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.utils.ToggleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetRegistry();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Puts the services in one row of the widget and redraws it. */
	private static void showServices(int widgetId, int... serviceIds) throws Exception {
		Widget w = ServiceRegistry.getSettings().getWidget(widgetId);
		TreeMap row = new TreeMap();
		for (int i = 0; i < serviceIds.length; i++)
			row.put(i + 1, serviceIds[i]);
		w.services.put(1, row);
		ServiceRegistry.getSettings().getWidgetManager().refreshWidget(w, true, false);
		TestSupport.settle();
	}

	/** The centre pixel of the widget's first button image. */
	private static int centre(View view) {
		if (view instanceof ImageView) {
			android.graphics.Bitmap icon = ((android.graphics.drawable.BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
		}
		return centre(((ViewGroup) view).getChildAt(0));
	}

	private static int buttons(View view) {
		if (view instanceof ImageView)
			return view.getVisibility() == View.VISIBLE ? 1 : 0;
		int n = 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += buttons(((ViewGroup) view).getChildAt(i));
		return n;
	}

	@Test
	public void widgetIsDrawnWithItsServicesAfterWidgetServiceStarts() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		Robolectric.buildService(WidgetService.class).create().startCommand(0, 1);
		TestSupport.waitFor(ServiceRegistry::isInitialized);
		TestSupport.settle();
		assertNotNull(ServiceRegistry.getSettings().getWidget(widgetId));
		showServices(widgetId, 1, 2, -1);
		// two services and the add button
		assertEquals(3, buttons(widgets.getViewFor(widgetId)));
	}

	@Test
	public void iconsAreServedInAProcessStartedOnlyForTheProvider() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		showServices(widgetId, 1);
		android.net.Uri icon = (android.net.Uri) ((java.util.HashMap) ServiceRegistry.getSettings().getWidget(widgetId).uris.get(1))
				.get(ToggleState.ENABLED);
		TestSupport.resetRegistry();
		IconFileProvider provider = Robolectric.setupContentProvider(IconFileProvider.class, "evdedor.android.fasttoggles.icons");
		try (android.os.ParcelFileDescriptor file = provider.openFile(icon, "r")) {
			assertTrue(file.getStatSize() > 0);
		}
	}

	@Test
	public void widgetAddedWhileTheServicesRunIsDrawn() throws Exception {
		TestSupport.loadServices();
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
		TestSupport.settle();
		assertNotNull(ServiceRegistry.getSettings().getWidget(widgetId));
		// its add button
		assertEquals(1, buttons(widgets.getViewFor(widgetId)));
	}

	@Test
	public void buttonPressReachesWidgetSwitchAndChangesTheService() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		ToggleService ringBlock = ServiceRegistry.getService(7);
		assertEquals(ToggleState.DISABLED, ringBlock.getCurrentStatus());
		showServices(widgetId, 7);
		int off = centre(widgets.getViewFor(widgetId));
		ringBlock.getActionPendingIntent(widgetId).send();
		TestSupport.waitFor(() -> ringBlock.getCurrentStatus() == ToggleState.ENABLED);
		TestSupport.settle();
		// the widget now shows the service's "on" icon
		int on = centre(widgets.getViewFor(widgetId));
		assertEquals(app.getResources().getColor(R.color.color_normal_off), off);
		assertEquals(app.getResources().getColor(R.color.color_normal_on), on);
	}

	@Test
	public void deletedWidgetLeavesTheSettings() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		ServiceRegistry.getSettings().getWidgets();
		assertNotNull(ServiceRegistry.getSettings().getWidget(widgetId));
		// the home screen no longer has the widget
		((java.util.Map) org.robolectric.util.ReflectionHelpers.getField(widgets, "widgetInfos")).remove(widgetId);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetSwitch.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		TestSupport.waitFor(() -> ServiceRegistry.getSettings().getWidget(widgetId) == null);
	}

	@Test
	public void settingsPressOpensTheMainScreenOnThatWidgetAndVibrates() throws Exception {
		int widgetId = widgets.createWidget(WidgetSwitch.class, R.layout.layout_widget);
		TestSupport.loadServices();
		ServiceRegistry.getSettings().getWidgets();
		ServiceRegistry.getSettings().getWidget(widgetId).action_settings.send();
		TestSupport.settle();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(evdedor.android.fasttoggles.ActivityMain.class.getName(), main.getComponent().getClassName());
		assertEquals(widgetId, main.getIntExtra("widget_id", -1));
		assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).isVibrating());
		ServiceRegistry.getSettings().setInt("version_code", 1);
		evdedor.android.fasttoggles.ActivityMain activity = Robolectric.buildActivity(evdedor.android.fasttoggles.ActivityMain.class, main).setup().get();
		assertEquals(widgetId, ServiceRegistry.getSettings().getWidgetId());
		activity.finish();
	}

	@Test
	public void notificationsFollowTheirSettings() throws Exception {
		TestSupport.loadServices();
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).size());
		app.sendBroadcast(new Intent("action_pending_delete_notification_settings", null, app, WidgetSwitch.class));
		TestSupport.settle();
		assertFalse(ServiceRegistry.getSettings().get("notification_settings_enabled", true));
		ServiceRegistry.getSettings().updateNotification();
		assertNull(shadowOf(nm).getNotification(1));
		assertNotNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void pressWithoutLoadedServicesStartsWidgetService() throws Exception {
		app.sendBroadcast(new Intent("action_pending_service", Uri.parse("9"), app, WidgetSwitch.class).putExtra("widget_id", 5));
		TestSupport.settle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
	}
}
