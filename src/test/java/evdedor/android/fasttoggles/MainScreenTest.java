/*
 * Drives ActivityMain under Robolectric against the app's real settings and services. It covers
 * the start screen, the rating prompt, saving, copying and deleting widgets, picking services into
 * slots, the resets and the round trip through widget settings. Each test loads the services and
 * marks the start as not the first after an update, then edits settings before start() where the
 * screen must show them. The controller is kept so that pickFromTheList can stop and resume the
 * activity around a result. Dialog clicks and background work are waited on through TestSupport.
 */
package evdedor.android.fasttoggles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.AppSettings;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.settings.WidgetSettings;
import evdedor.android.fasttoggles.settings.services.list.ActivityServicesList;
import evdedor.android.fasttoggles.settings.widget.ActivityWidgetSettings;
import evdedor.android.fasttoggles.settings.widget.WidgetDisplay;
import evdedor.android.fasttoggles.utils.ToggleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Kept so that tests can drive the lifecycle after start().
	 */
	private ActivityController<ActivityMain> screen;
	private ActivityMain activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.loadServices();
		// not the first start after an update
		ServiceRegistry.getSettings().setInt("version_code", 1);
	}

	private ActivityMain start() throws Exception {
		// setup runs create, start and resume, and TestSupport.settle runs before any assertion
		// reads the screen.
		screen = Robolectric.buildActivity(ActivityMain.class).setup();
		activity = screen.get();
		TestSupport.settle();
		return activity;
	}

	/** The services list covers the screen and comes back with the service, as on a device. */
	private void pickFromTheList(Intent list, int serviceId) {
		// The result is delivered while the activity is stopped, and the activity is resumed
		// afterwards, which is the order a device uses.
		screen.pause().stop().restart();
		// The picked service id is passed as the result code, not as intent data.
		shadowOf(activity).receiveResult(list, serviceId, null);
		screen.resume();
	}

	/** The desktop widget's one row of services. */
	private static Widget desktopShows(int... serviceIds) {
		Widget desktop = ServiceRegistry.getSettings().getWidget(-1);
		TreeMap row = new TreeMap();
		for (int i = 0; i < serviceIds.length; i++)
			row.put(i + 1, serviceIds[i]);
		// The whole of row 1 is replaced, so each test sets every slot it needs.
		desktop.services.put(1, row);
		return desktop;
	}

	private ViewGroup slots() {
		return (ViewGroup) activity.findViewById(R.id.id_activity_main_slots);
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		TestSupport.settleQuietly();
	}

	@Test
	public void startShowsTheCurrentWidgetsServicesAndSavedWidgets() throws Exception {
		AppSettings settings = ServiceRegistry.getSettings();
		desktopShows(1, -1);
		settings.addNewSavedWidget("evening", -1);
		start();
		// There are two slots: Brightness for service 1, and the plus slot for -1.
		assertEquals(2, ((ViewGroup) slots().getChildAt(0)).getChildCount());
		assertEquals("Brightness", ((ViewGroup) slots().getChildAt(0)).getChildAt(0).getContentDescription());
		// the current widget, the notification and desktop widgets, the saved one
		assertEquals(4, activity.widgetListAdapter.getCount());
		// The colour buttons stay disabled until a slot is selected.
		assertFalse(((Button) activity.findViewById(R.id.id_activity_main_color_bg)).isEnabled());
		((ViewGroup) slots().getChildAt(0)).getChildAt(0).performClick();
		assertTrue(((Button) activity.findViewById(R.id.id_activity_main_color_bg)).isEnabled());
	}

	@Test
	public void ratingPromptAfterEnoughStartsAndRateSendsToTheStore() throws Exception {
		// The count is one start short of the limit, so this start reaches RATING_STARTS and shows
		// the prompt.
		ServiceRegistry.getSettings().setInt("rating_count", ActivityMain.RATING_STARTS - 1);
		start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ServiceRegistry.getSettings().get("rating_send", false));
		// Rating resets the start count and records that the store was opened.
		assertEquals(0, ServiceRegistry.getSettings().get("rating_count", -1));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void ratingLaterCountsAgain() throws Exception {
		// A count past the limit also prompts. Later resets the count without setting rating_send.
		ServiceRegistry.getSettings().setInt("rating_count", ActivityMain.RATING_STARTS + 5);
		start();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, ServiceRegistry.getSettings().get("rating_count", -1));
		assertFalse(ServiceRegistry.getSettings().get("rating_send", false));
	}

	@Test
	public void savingUnderATakenNameSaysSoAndASavedWidgetCanBeCopiedAndDeleted() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.id_menu_activity_main_save);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(save).getView()).setText("morning");
		click(save, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(ServiceRegistry.getSettings().getSavedWidget("morning"));
		// Saving the current widget as morning adds a fourth entry to the list.
		assertEquals(4, activity.widgetListAdapter.getCount());

		shadowOf(activity).clickMenuItem(R.id.id_menu_activity_main_save);
		save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(save).getView()).setText("morning");
		click(save, DialogInterface.BUTTON_POSITIVE);
		// A second save under the same name is refused with a toast.
		assertEquals(activity.getString(R.string.label_activity_main_widget_name_is_used), ShadowToast.getTextOfLatestToast());

		// copy it onto the current widget
		ServiceRegistry.getSettings().getWidget(-1).name = "";
		// Position 3 is the saved widget, after the current, notification and desktop entries.
		// Clearing the current widget's name first lets the wait below detect the copy by its
		// name.
		activity.onNavigationItemSelected(3, 0);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> "morning".equals(ServiceRegistry.getSettings().getWidget(-1).name));

		// delete it through the delete button of its row in the drop-down list
		FrameLayout dropDown = new FrameLayout(activity);
		// The row is built as a drop-down would build it and measured at 480 px wide, so a
		// non-zero width shows that the delete button is laid out.
		View row = activity.widgetListAdapter.getDropDownView(3, null, dropDown);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		View delete = row.findViewById(R.id.id_widgets_load_b_delete);
		assertTrue(delete.getMeasuredWidth() > 0);
		delete.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(ServiceRegistry.getSettings().getSavedWidget("morning"));
		// Deleting the saved widget brings the list back to three entries.
		assertEquals(3, activity.widgetListAdapter.getCount());

		// a built-in widget is deleted through its action, and leaves the list
		activity.onNavigationItemSelected(1, 0);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the actions dialog is the delete action, which the positive button confirms.
		shadowOf(actions).clickOnItem(1);
		click(actions, DialogInterface.BUTTON_POSITIVE);
		// Position 1 was the notification widget, id -2, and after the delete the desktop widget
		// moves up to position 1.
		assertNull(ServiceRegistry.getSettings().getWidget(-2));
		assertEquals(2, activity.widgetListAdapter.getCount());
		assertEquals(activity.getString(R.string.label_widget_desktop), ((WidgetDisplay) activity.widgetListAdapter.getItem(1)).name);
	}

	@Test
	public void withBothBuiltInWidgetsDeletedTheListStillNamesTheCurrentOne() throws Exception {
		start();
		// Deleting position 1 twice removes the notification widget, then the desktop widget that
		// moved into its place.
		for (int i = 0; i < 2; i++) {
			activity.onNavigationItemSelected(1, 0);
			AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(actions).clickOnItem(1);
			click(actions, DialogInterface.BUTTON_POSITIVE);
		}
		assertNull(ServiceRegistry.getSettings().getWidget(-1));
		View row = activity.widgetListAdapter.getDropDownView(0, null, new FrameLayout(activity));
		// With no desktop widget left, the first row still falls back to the desktop label.
		assertEquals(activity.getString(R.string.label_widget_desktop), ((TextView) row.findViewById(R.id.id_widgets_load_item_text)).getText().toString());
	}

	@Test
	public void pickedServiceFillsTheSlotAndDemoOrBuyAnswersAreHandled() throws Exception {
		start();
		((ViewGroup) slots().getChildAt(0)).getChildAt(0).performClick();
		// Clicking an empty slot opens the services list.
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityServicesList.class.getName(), list.getComponent().getClassName());
		pickFromTheList(list, 2);
		Widget desktop = ServiceRegistry.getSettings().getWidget(-1);
		// Picking service 2 fills slot 1, and a new plus slot appears at 2.
		assertEquals(2, ((TreeMap) desktop.services.get(1)).get(1));
		assertEquals(-1, ((TreeMap) desktop.services.get(1)).get(2));

		((ViewGroup) slots().getChildAt(0)).getChildAt(1).performClick();
		// An id above SERVICE_ID_OFFSET picks service 6 in demo mode: the toast says so, and slot
		// 2 stores 6.
		pickFromTheList(shadowOf(activity).getNextStartedActivity(), ActivityMain.SERVICE_ID_OFFSET + 6);
		assertEquals(activity.getString(R.string.label_demo_mode), ShadowToast.getTextOfLatestToast());
		assertEquals(6, ((TreeMap) desktop.services.get(1)).get(2));

		// buying without the store's billing service says there is no connection
		shadowOf(activity).receiveResult(list, ServiceRegistry.getLastServiceId(), null);
		// The last service stays NOT_FREE when buying cannot connect.
		assertEquals(activity.getString(R.string.label_activity_services_list_no_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(ToggleState.NOT_FREE, ServiceRegistry.getService(ServiceRegistry.getLastServiceId()).getCurrentStatus());
	}

	@Test
	public void addAServiceInTheActionBarFillsThePlusSlot() throws Exception {
		desktopShows(1, -1);
		start();
		shadowOf(activity).clickMenuItem(R.id.id_menu_activity_main_services);
		Intent list = shadowOf(activity).getNextStartedActivity();
		// The list is opened from the action bar with no data, and the pick goes into the plus
		// slot.
		assertNull(list.getData());
		pickFromTheList(list, 2);
		// Service 2 takes the place of the plus slot, and a new plus slot follows at 3.
		assertEquals("{1=1, 2=2, 3=-1}", ServiceRegistry.getSettings().getWidget(-1).services.get(1).toString());
	}

	@Test
	public void aWideRowScrollsToItsLastServiceAndThePlusSlot() throws Exception {
		desktopShows(-1);
		start();
		for (int serviceId : new int[] { 1, 2, 5, 7, 9, 10 }) {
			ViewGroup row = (ViewGroup) slots().getChildAt(0);
			// Each pass clicks the last child, which is always the plus slot, and fills it.
			row.getChildAt(row.getChildCount() - 1).performClick();
			pickFromTheList(shadowOf(activity).getNextStartedActivity(), serviceId);
		}
		assertEquals("{1=1, 2=2, 3=5, 4=7, 5=9, 6=10, 7=-1}", ServiceRegistry.getSettings().getWidget(-1).services.get(1).toString());
		// Runs the main looper's pending tasks before any widths and positions are read.
		ShadowLooper.idleMainLooper();
		ViewGroup row = (ViewGroup) slots().getChildAt(0);
		View plus = row.getChildAt(6);
		// The plus slot is as wide as a service slot.
		assertEquals(row.getChildAt(0).getWidth(), plus.getWidth());
		((HorizontalScrollView) slots().getParent()).scrollTo(plus.getRight(), 0);
		Rect onScreen = new Rect();
		assertTrue(row.getChildAt(5).getGlobalVisibleRect(onScreen) && plus.getGlobalVisibleRect(onScreen));
		// After the scroll, the visible width of the plus slot equals its full width, so it is
		// entirely on screen.
		assertEquals(plus.getWidth(), onScreen.width());
		plus.performClick();
		assertEquals(ActivityServicesList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resettingTheWidgetRestoresTheDefaultLayout() throws Exception {
		desktopShows(1, 2);
		// A non-default alignment of 2, which the reset must set back to 1.
		ServiceRegistry.getSettings().setInt("horizontal_alig", 2);
		start();
		shadowOf(activity).clickMenuItem(R.id.id_menu_activity_main_reset);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The reset completes off the test thread; when it has, the row holds only the plus slot.
		TestSupport.waitFor(() -> ((ViewGroup) slots().getChildAt(0)).getChildCount() == 1);
		assertEquals(-1, ((TreeMap) ServiceRegistry.getSettings().getWidget(-1).services.get(1)).get(1));
		assertEquals(1, ServiceRegistry.getSettings().get("horizontal_alig", 0));
	}

	@Test
	public void serviceAndAllColoursReset() throws Exception {
		Widget desktop = desktopShows(1, 2);
		start();
		// Gives services 1 and 2 their own colours so that each reset has something to remove.
		ServiceRegistry.getService(1).setWidgetServiceButtonColors(1, 2, 3, -1);
		ServiceRegistry.getService(2).setWidgetServiceButtonColors(4, 5, 6, -1);
		((ViewGroup) slots().getChildAt(0)).getChildAt(0).performClick();
		assertTrue(activity.findViewById(R.id.id_activity_main_reset_service).isEnabled());
		// Resetting the selected service 1 removes only its colour entry.
		activity.findViewById(R.id.id_activity_main_reset_service).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(desktop.service_colors.containsKey(1));
		// the button's rebuilt drawables replace its cached normal and selected ones
		Map<Integer, SparseArray<List>> cache = ReflectionHelpers.getField(ServiceRegistry.getSettings().getToggleService(), "cache");
		// The cache for widget -1 and service 1 holds exactly two drawables after the reset.
		assertEquals(2, cache.get(-1).get(1).size());
		assertTrue(activity.findViewById(R.id.id_activity_main_reset_all).isEnabled());
		activity.findViewById(R.id.id_activity_main_reset_all).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Reset all empties the colours of every service.
		assertTrue(desktop.service_colors.isEmpty());
	}

	@Test
	public void widgetSettingsChangeIsSavedOnReturn() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.id_menu_activity_main_widget_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityWidgetSettings.class.getName(), settings.getComponent().getClassName());
		// The settings screen opens for widget -1, the current one.
		assertEquals(-1, settings.getIntExtra("widget_id", 0));
		// what the settings screen keeps, unsaved
		ServiceRegistry.getSettings().setInt("buttons_size", 3);
		// Returns with RESULT_FIRST_USER, then polls the saved settings until buttons_size 3
		// appears for widget -1.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_FIRST_USER, null);
		TestSupport.waitFor(() -> {
			WidgetSettings saved = TestSupport.savedSettings();
			return saved != null && Integer.valueOf(3).equals(((Widget) saved.widgets.get(-1)).widget_params.get("buttons_size"));
		});
	}

	@Test
	public void firstStartAfterAnUpdateOpensTheChangeLog() throws Exception {
		// A stored version code below the app's own makes this start the first after an update.
		ServiceRegistry.getSettings().setInt("version_code", -5);
		start();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityAbout.class.getName(), about.getComponent().getClassName());
		// The about screen opens with view_changes set, so it shows the change log.
		assertTrue(about.getBooleanExtra("view_changes", false));
	}
}
