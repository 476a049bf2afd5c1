/*
 * Exercises the services list screen under Robolectric. setUp loads the services, builds the
 * activity and gives its expandable list a real size, so child views and flat positions exist. The
 * helpers find a service's row by id across all groups, expanding each group on the way. They also
 * find the action-bar filter spinner by walking the view tree, and drive a long press through the
 * activity's own long-click handler. Tests check grouping, search and filter narrowing, the result
 * code a pick returns, the root and paid paths, and each settings dialog, whose choices are read
 * back from ServiceRegistry settings.
 */
package evdedor.android.fasttoggles.settings.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static evdedor.android.fasttoggles.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import evdedor.android.fasttoggles.ActivityMain;
import evdedor.android.fasttoggles.NoGlobalSearch;
import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.list.ActivityServicesList;
import evdedor.android.fasttoggles.settings.services.list.ServiceItem;
import evdedor.android.fasttoggles.settings.services.wallpapers_change.ActivitySettingsWallpapersChange;
import evdedor.android.fasttoggles.ui.imagepreview.WorkerDrawable;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * Every test runs with the NoGlobalSearch shadow installed alongside Robolectric's own shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoGlobalSearch.class)
public class ServicesListTest {

	/**
	 * Built fresh by setUp before each test; results, toasts and fragments are all read from it.
	 */
	private ActivityServicesList list;
	/**
	 * Children only get flat positions once their group is expanded, which is why row() expands as
	 * it goes.
	 */
	private ExpandableListView groups;

	@Before
	public void setUp() throws Exception {
		TestSupport.loadServices();
		list = Robolectric.buildActivity(ActivityServicesList.class).setup().get();
		groups = (ExpandableListView) list.findViewById(R.id.id_activity_services_list);
		// Measuring and laying out at a fixed 480x4000 gives the list a real size before the tests
		// query and tap its rows.
		groups.measure(0, 0);
		groups.layout(0, 0, 480, 4000);
	}

	/** The service's row, and its flat position in the expanded list. */
	private View row(int serviceId, int[] flat) {
		// Walks the groups in order and expands each before scanning its children, because
		// getFlatListPosition only counts children of expanded groups; the first child whose
		// serviceId matches wins.
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			groups.expandGroup(g);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (((ServiceItem) adapter.getChild(g, c)).serviceId == serviceId) {
					// The one-element array is how the flat position reaches the caller; e.g.
					// child 1 of group 0, with group 0 expanded, is flat position 2 (header at 0,
					// children at 1 and 2).
					flat[0] = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// With a null convertView the adapter builds a new child view bound to that
					// service, and taps then act on that view.
					return adapter.getChildView(g, c, false, null, groups);
				}
			}
		}
		// Fails the test when no group lists the service, e.g. when the current filter or search
		// hides it.
		throw new AssertionError("service " + serviceId + " not listed");
	}

	/** The filter spinner in the action bar. */
	private static Spinner spinner(View view) {
		// A depth-first search that returns the first Spinner met, or null when the tree holds
		// none.
		if (view instanceof Spinner)
			return (Spinner) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Spinner found = spinner(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private void longPress(int serviceId) {
		int[] flat = new int[1];
		View v = row(serviceId, flat);
		// The activity's long-click handler is called directly with the row view and its flat
		// position, as the list would call it; the id argument is always 0.
		list.onItemLongClick(groups, v, flat[0], 0);
	}

	@Test
	public void servicesAreGroupedAndALongPressPicksOne() throws Exception {
		// Group 0's title must be the first entry of the services_groups_name array.
		assertEquals(list.getResources().getStringArray(R.array.services_groups_name)[0], groups.getExpandableListAdapter().getGroup(0));
		ImageView icon = (ImageView) row(1, new int[1]).findViewById(R.id.id_service_list_icon_item);
		// The icon starts as a WorkerDrawable placeholder and is replaced later, so the test waits
		// for the swap before checking for a bitmap.
		TestSupport.waitFor(() -> !(icon.getDrawable() instanceof WorkerDrawable));
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		// Picking service 2 returns 2 as the result code and closes the screen.
		longPress(2);
		assertEquals(2, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}

	@Test
	public void searchFilterAndInfoNarrowAndExplainTheServices() throws Exception {
		// "Bright" narrows the list to one group holding one child.
		list.onQueryTextSubmit("Bright");
		TestSupport.settle();
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));
		// A query that matches nothing leaves no groups at all.
		list.onQueryTextSubmit("zzqq");
		TestSupport.settle();
		assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
		// An empty query change restores the full list before the filter is tried.
		list.onQueryTextChange("");
		TestSupport.settle();

		// the widget's services only: a search finds none of the others
		TreeMap row = new TreeMap();
		// The row maps slot 1 to service 2, so the widget-only filter should list service 2 alone.
		row.put(1, 2);
		ServiceRegistry.getSettings().getWidget(ServiceRegistry.getSettings().getWidgetId()).services.put(1, row);
		Spinner filter = spinner(list.getWindow().getDecorView());
		// Filter index 1 limits the list to the current widget's services.
		filter.setSelection(1);
		TestSupport.settle();
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(Integer.valueOf(2), ((ServiceItem) groups.getExpandableListAdapter().getChild(0, 0)).serviceId);
		// Search is applied on top of the filter: service 2 doesn't match "Bright", so nothing is
		// left.
		list.onQueryTextSubmit("Bright");
		TestSupport.settle();
		assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
		list.onQueryTextChange("");
		// Clearing the query and going back to filter 0 lets row(1) find service 1 again.
		filter.setSelection(0);
		TestSupport.settle();

		int[] flat = new int[1];
		tap(row(1, flat), R.id.id_service_list_info_item_button);
		TestSupport.settle();
		// The info fragment is looked up by the tag "102" and must show the brightness
		// description.
		ServiceInfoDialog info = (ServiceInfoDialog) list.getFragmentManager().findFragmentByTag("102");
		assertEquals(list.getString(R.string.service_description_brightness),
				((TextView) info.getView().findViewById(R.id.id_fragment_dialog_service_info_text)).getText().toString());
	}

	@Test
	public void rootServiceWithoutRootSaysSo() {
		// Service 29 only produces a toast here, and it must carry the need-root label.
		longPress(29);
		assertEquals(list.getString(R.string.label_need_root), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidServiceOffersBuyOrDemo() {
		// The prompt is a choice dialog; choosing item 1 and then OK returns SERVICE_ID_OFFSET
		// plus the id, e.g. offset + 6.
		longPress(6);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work before the result code is read.
		ShadowLooper.idleMainLooper();
		assertEquals(ActivityMain.SERVICE_ID_OFFSET + 6, shadowOf(list).getResultCode());

		// A second press that confirms without picking an item returns the registry's last service
		// id instead.
		longPress(6);
		choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(ServiceRegistry.getLastServiceId(), shadowOf(list).getResultCode());
	}

	@Test
	public void settingsButtonsOpenDialogOrScreen() throws Exception {
		int[] flat = new int[1];
		// Service 5's settings button starts a separate screen and passes the id as
		// intent_extra_service_id.
		tap(row(5, flat), R.id.id_service_list_settings_item);
		Intent screen = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivitySettingsWallpapersChange.class.getName(), screen.getComponent().getClassName());
		assertEquals(5, screen.getIntExtra("intent_extra_service_id", -1));

		// Service 1's settings open a BrightnessDialog fragment tagged "brightness" rather than a
		// screen.
		tap(row(1, flat), R.id.id_service_list_settings_item);
		TestSupport.settle();
		Fragment dialog = list.getFragmentManager().findFragmentByTag("brightness");
		assertTrue(dialog instanceof BrightnessDialog);
		View content = dialog.getView();
		// The second tap on level 1 would leave no level checked, so it is refused.
		tap(content, R.id.id_service_settings_brightness_1);
		tap(content, R.id.id_service_settings_brightness_1);
		// the last checked level stays checked
		assertTrue(((CheckBox) content.findViewById(R.id.id_service_settings_brightness_1_cb)).isChecked());
		// Adding level 100 is stored at once as the set [1, 3] under brightness_groups for service
		// 1.
		tap(content, R.id.id_service_settings_brightness_100);
		assertEquals("[1, 3]", ServiceRegistry.getSettings().getGroupSet(1, "brightness_groups").toString());
		// Close removes the fragment, so the tag lookup returns null.
		tap(content, R.id.id_service_brightnees_button_close);
		TestSupport.settle();
		assertNull(list.getFragmentManager().findFragmentByTag("brightness"));
	}

	@Test
	public void soundDialogStoresItsModesAtOnceAndKeepsOne() throws Exception {
		int[] flat = new int[1];
		tap(row(2, flat), R.id.id_service_list_settings_item);
		TestSupport.settle();
		View content = list.getFragmentManager().findFragmentByTag("sound").getView();
		// Each tap is written to settings straight away: vibrate alone is stored as [2].
		tap(content, R.id.id_service_settings_sound_vibro);
		assertEquals("[2]", ServiceRegistry.getSettings().getGroupSet(2, "sound_groups").toString());
		// A second tap on the only checked mode is refused, so its box stays on.
		tap(content, R.id.id_service_settings_sound_vibro);
		assertTrue(((CheckBox) content.findViewById(R.id.id_service_settings_sound_vibro_cb)).isChecked());
		// Adding off makes the stored set [1, 2].
		tap(content, R.id.id_service_settings_sound_off);
		assertEquals("[1, 2]", ServiceRegistry.getSettings().getGroupSet(2, "sound_groups").toString());
		// Close removes the "sound" fragment.
		tap(content, R.id.id_service_sound_button_close);
		TestSupport.settle();
		assertNull(list.getFragmentManager().findFragmentByTag("sound"));
	}

	@Test
	public void batterySaveKeepsOneMemberChecked() throws Exception {
		int[] flat = new int[1];
		tap(row(4, flat), R.id.id_service_list_settings_item);
		TestSupport.settle();
		BatterySaveDialog dialog = (BatterySaveDialog) list.getFragmentManager().findFragmentByTag("battery_save");
		// The member list is laid out by hand so that getChildAt returns rows with real widths.
		ListView members = (ListView) dialog.getView().findViewById(R.id.id_dialog_service_battery_save_list);
		members.measure(0, 0);
		members.layout(0, 0, 480, 800);
		// the row takes the tap and shows the member's name beside its box
		View member = members.getChildAt(0);
		assertFalse(member.findViewById(R.id.id_fragment_service_battery_save_item_check).isClickable());
		assertTrue(member.findViewById(R.id.id_fragment_service_battery_save_item_text).getWidth() > 0);
		// Two taps in a row: one of them would leave no member checked, so it is refused with the
		// must-select toast.
		members.performItemClick(members.getChildAt(0), 0, 0);
		members.performItemClick(members.getChildAt(1), 1, 1);
		assertEquals(list.getString(R.string.label_one_service_must_be_sel), ShadowToast.getTextOfLatestToast());
		// OK saves what is still checked under group_list for service 4, here [2].
		dialog.getView().findViewById(R.id.id_dialog_service_battery_save_button_ok).performClick();
		TestSupport.settle();
		assertEquals("[2]", ServiceRegistry.getSettings().getGroupSet(4, "group_list").toString());
	}
}
