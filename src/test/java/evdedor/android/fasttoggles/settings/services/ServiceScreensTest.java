/*
 * Drives the settings screens of single services and checks what they store or start. Contacts,
 * call log and media store queries are answered by TableProvider, registered per authority. setUp
 * refills it with two phone contacts and one call log number. The NoGlobalSearch shadow is
 * installed for all tests. A screen is opened through open, which runs the full setup and lets
 * background work finish. The test then changes it with view calls and taps, then pauses and stops
 * it, the point at which values are expected to reach ServiceRegistry's settings.
 */
package evdedor.android.fasttoggles.settings.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static evdedor.android.fasttoggles.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import evdedor.android.fasttoggles.NoGlobalSearch;
import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.TableProvider;
import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.block_rings.ActivitySettingsBlockRings;
import evdedor.android.fasttoggles.settings.services.calls_record.ActivitySettingsCallsRecord;
import evdedor.android.fasttoggles.settings.services.fast_contact.ActivityFastContact;
import evdedor.android.fasttoggles.settings.services.my_contact.ActivitySettingsMyContact;
import evdedor.android.fasttoggles.settings.services.my_contact.ContactItem;
import evdedor.android.fasttoggles.settings.services.screenshot.ActivitySettingsScreenshot;
import evdedor.android.fasttoggles.settings.services.sound_slider.ActivityDialogSliders;
import evdedor.android.fasttoggles.settings.services.wallpapers_change.ActivitySettingsWallpapersChange;
import evdedor.android.fasttoggles.settings.widget.ActivityWidgetSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoGlobalSearch.class)
public class ServiceScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.loadServices();
		// TableProvider is filled and emptied through static calls, so one store backs every
		// authority registered below. clear drops rows left by an earlier test.
		TableProvider.clear();
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
		// Ann (+100) and Bob (+200) are contacts; +300 appears only in the call log, with no
		// cached name.
		TableProvider.add(Phone.CONTENT_URI, Phone.CONTACT_ID, 1, Phone.DISPLAY_NAME, "Ann", Phone.NUMBER, "+100", Phone.NORMALIZED_NUMBER, "+100");
		TableProvider.add(Phone.CONTENT_URI, Phone.CONTACT_ID, 2, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "+200", Phone.NORMALIZED_NUMBER, "+200");
		TableProvider.add(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "+300", CallLog.Calls.CACHED_NAME, null);
	}

	/**
	 * Builds the screen through create, start and resume, then settles so lists loaded in the
	 * background are present before the test looks.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		TestSupport.settle();
		return controller;
	}

	/**
	 * Most service screens read the id from intent_extra_service_id; the slider and fast contact
	 * screens are opened with service_id instead.
	 */
	private static Intent forService(int id) {
		return new Intent().putExtra("intent_extra_service_id", id);
	}

	/** The child row of the expandable list whose text holds the text given. */
	private static View childRow(ExpandableListView list, int textId, String text) {
		// Builds each child view fresh from the adapter instead of reading the list's children, so
		// rows are found without a layout pass. The first row whose text contains the given text
		// wins.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (((TextView) row.findViewById(textId)).getText().toString().contains(text))
					return row;
			}
		throw new AssertionError(text + " not listed");
	}

	/**
	 * +300 is stored as blocked before the screen opens. Tapping the +200 row ticks it, a search
	 * for Bob narrows the list to one group with one child, and a recreate still shows the list.
	 * Stopping then stores both numbers.
	 */
	@Test
	public void ringBlockingKeepsTheNumberTickedInItsRow() throws Exception {
		ServiceRegistry.getSettings().putStringList(7, "inc_block_ring_block_numbers", new ArrayList<String>(Collections.singletonList("+300")));
		ActivityController<ActivitySettingsBlockRings> screen = open(ActivitySettingsBlockRings.class, forService(7));
		ExpandableListView list = (ExpandableListView) screen.get().findViewById(R.id.id_layout_fragment_settings_block_rings_adapter);
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		tap(childRow(list, R.id.id_block_rings_item_text, "+200"), R.id.id_block_rings_item_layout);
		// Called directly as the search view would; the filtered list arrives later, hence the
		// wait.
		screen.get().onQueryTextChange("Bob");
		TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// a turned screen shows the restored list
		screen.recreate();
		View restored = screen.get().findViewById(R.id.id_layout_fragment_settings_block_rings_adapter);
		assertEquals(View.VISIBLE, restored.getVisibility());
		screen.pause().stop();
		// Sorted through a TreeSet so the check does not depend on the stored order.
		assertEquals("[+200, +300]", new TreeSet(ServiceRegistry.getSettings().getStringList(7, "inc_block_ring_block_numbers")).toString());
	}

	/**
	 * The folder button starts a chooser, and the screen is stopped and restarted while the
	 * chooser is open. Once it resumes, the chosen path /sdcard/Calls and a typed free-space limit
	 * of 55 are stored on stop, and the not-block list is stored empty.
	 */
	@Test
	public void callsRecordAppliesTheChosenFolderAndStoresItsSettings() throws Exception {
		ActivityController<ActivitySettingsCallsRecord> screen = open(ActivitySettingsCallsRecord.class, forService(6));
		ActivitySettingsCallsRecord activity = screen.get();
		activity.findViewById(R.id.id_settings_calls_record_path_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		screen.pause().stop().restart();
		// the chooser was left on the storage root, with Calls picked
		Intent answer = new Intent().putStringArrayListExtra("file_chooser_selected_files", new ArrayList<String>(Collections.singletonList("/sdcard/Calls")))
				.putExtra("param_root_path", "/sdcard").putExtra("param_default_path", "/sdcard");
		// Delivers the answer to the request made by the click, with result code 1.
		shadowOf(activity).receiveResult(chooser, 1, answer);
		screen.resume();
		((EditText) activity.findViewById(R.id.id_settings_calls_record_free_space_limit)).setText("55");
		screen.pause().stop();
		assertEquals("/sdcard/Calls", ServiceRegistry.getSettings().getString(6, "calls_record_selected_path"));
		assertEquals(55, ServiceRegistry.getSettings().getInt(6, "calls_record_free_space_limit", 0));
		assertEquals(Collections.emptyList(), ServiceRegistry.getSettings().getStringList(6, "calls_record_not_block_list"));
	}

	@Test
	public void screenshotDelayAndModeAreStoredOnStop() throws Exception {
		ActivityController<ActivitySettingsScreenshot> screen = open(ActivitySettingsScreenshot.class, forService(58));
		((EditText) screen.get().findViewById(R.id.id_settings_screenshot_delay)).setText("5");
		// Position 1 of the mode spinner is stored as screenshot_mode 1, and the delay typed as
		// text 5 is stored as the int 5.
		Spinner mode = (Spinner) screen.get().findViewById(R.id.id_settings_screenshot_mode_list);
		mode.setSelection(1);
		// Running the main looper lets the spinner's selection listener update the info line
		// before it is read.
		ShadowLooper.idleMainLooper();
		// the info line names the mode the spinner shows
		assertEquals(mode.getSelectedItem().toString(),
				((TextView) screen.get().findViewById(R.id.id_settings_screenshot_mode_info)).getText().toString());
		screen.pause().stop();
		assertEquals(5, ServiceRegistry.getSettings().getInt(58, "screenshot_delay", 0));
		assertEquals(1, ServiceRegistry.getSettings().getInt(58, "screenshot_mode", 0));
	}

	@Test
	public void myContactTypedAndTickedIsStoredAndShared() throws Exception {
		ActivityController<ActivitySettingsMyContact> screen = open(ActivitySettingsMyContact.class, forService(9));
		ListView list = (ListView) screen.get().findViewById(R.id.list_view_my_contact);
		// Measured and laid out by hand to 480 x 2000 so the first row exists as a child of the
		// list.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		View row = list.getChildAt(0);
		// tap returns the view it tapped, here the second edit field of the first row.
		EditText value = (EditText) tap(row, R.id.fragment_my_contact_edit_2);
		value.requestFocus();
		value.setText("Ann Example");
		tap(row, R.id.fragment_my_contact_cb);
		screen.pause().stop();
		// The list stored under list_my_contact holds ContactItem entries, read back by casting.
		// The typed text ends up in url and the ticked box sets selected.
		ContactItem first = (ContactItem) ServiceRegistry.getSettings().getStringList(9, "list_my_contact").get(0);
		assertEquals("Ann Example", first.url);
		assertTrue(first.selected);
		// the service shares what the screen keeps
		ServiceRegistry.getService(9).execAction(0, false, -1);
		TestSupport.waitFor(() -> shadowOf(screen.get().getApplication()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(screen.get().getApplication()).getNextStartedActivity();
		// The started intent is a chooser whose wrapped intent carries the stored text as
		// EXTRA_TEXT.
		assertEquals("Ann Example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fastContactSaveInsertsTheContact() throws Exception {
		// Name Cid and phone +400 are typed, and the screen is stopped and restarted before
		// saving; it must not be finishing at that point.
		ActivityController<ActivityFastContact> screen = open(ActivityFastContact.class, new Intent().putExtra("service_id", 10));
		ActivityFastContact activity = screen.get();
		((EditText) activity.findViewById(R.id.id_fragment_settings_fast_contact_name)).setText("Cid");
		((EditText) activity.findViewById(R.id.id_fragment_settings_fast_contact_phone)).setText("+400");
		// back from another screen, the form stays open
		screen.pause().stop().restart();
		TestSupport.settle();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.id_fragment_settings_fast_contact_b_save).performClick();
		TestSupport.settle();
		boolean phone = false, group = false;
		// Scans every inserted data row. The flags record whether any row holds the typed number
		// and whether any is a group membership row.
		for (Map<String, Object> row : TableProvider.rows(ContactsContract.Data.CONTENT_URI)) {
			phone |= "+400".equals(row.get(Phone.NUMBER));
			group |= GroupMembership.CONTENT_ITEM_TYPE.equals(row.get(ContactsContract.Data.MIMETYPE));
		}
		assertTrue(phone);
		// there are no groups to put the contact in
		assertFalse(group);
	}

	@Test
	public void volumeSliderSetsTheStreamVolume() throws Exception {
		ActivityController<ActivityDialogSliders> screen = open(ActivityDialogSliders.class, new Intent().putExtra("service_id", 3));
		SeekBar music = (SeekBar) screen.get().findViewById(R.id.skBar3);
		// Progress 4 on skBar3 takes effect when onStopTrackingTouch is called and becomes music
		// stream volume 4.
		music.setProgress(4);
		screen.get().onStopTrackingTouch(music);
		AudioManager audio = (AudioManager) screen.get().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * The media store lists a missing image under gone/ and two real 4 x 4 PNGs; broken.png exists
	 * only on disk and is empty. The MediaStore authority is registered once those rows exist. On
	 * open, one.png shows ticked. Tapping its row unticks it, so on stop the checked list holds
	 * two.png but not one.png, and horizontal alignment 2 is stored.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wallpaperSettingsAndTheSystemImagesAreStoredOnStop() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Pictures");
		folder.mkdirs();
		// the media store still lists an image whose folder is gone, and a file without a thumbnail
		TableProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, new File(folder, "gone/old.png").getAbsolutePath());
		// An empty file with a png name, so no image can be decoded from it.
		new FileOutputStream(new File(folder, "broken.png")).close();
		for (String name : new String[] { "one.png", "two.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			TableProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, new File(folder, name).getAbsolutePath());
		}
		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
		ActivityController<ActivitySettingsWallpapersChange> screen = open(ActivitySettingsWallpapersChange.class, forService(5));
		((Spinner) screen.get().findViewById(R.id.id_wallpapers_change_param_align_hor)).setSelection(2);
		// the files tab: a tap on an image's row unticks it
		ExpandableListView files = (ExpandableListView) screen.get().findViewById(R.id.id_wallpapers_change_list);
		// The file list fills later, so the test waits until it has a group.
		TestSupport.waitFor(() -> files.getExpandableListAdapter().getGroupCount() > 0);
		View one = childRow(files, R.id.id_wallpapers_change_item_text, "one.png");
		assertTrue(((CheckBox) one.findViewById(R.id.id_wallpapers_change_item_cb)).isChecked());
		// a row reused for the file without a thumbnail neither shows nor previews another image
		ImageView image = (ImageView) files.getExpandableListAdapter().getChildView(0, 0, false, one, files).findViewById(R.id.id_wallpapers_change_item_image_file);
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		assertFalse(image.isClickable());
		// Fetched again because the previous view was just rebound to another file.
		one = childRow(files, R.id.id_wallpapers_change_item_text, "one.png");
		tap(one, R.id.id_wallpapers_change_item_layout);
		screen.pause().stop();
		assertEquals(2, ServiceRegistry.getSettings().getInt(5, "wallpapers_change_align_hor", 1));
		ArrayList checked = ServiceRegistry.getSettings().getStringList(5, "wallpapers_change_checked_list");
		assertTrue(checked.contains(new File(folder, "two.png").getAbsolutePath()));
		assertFalse(checked.contains(new File(folder, "one.png").getAbsolutePath()));
	}

	@Test
	public void widgetSettingsAnswerChangedWhenSomethingChanged() throws Exception {
		// Clicking the block-vibrate option on widget -1 and finishing must give RESULT_FIRST_USER
		// and store vibrate_on_click as false.
		ActivityController<ActivityWidgetSettings> screen = open(ActivityWidgetSettings.class, new Intent().putExtra("widget_id", -1));
		screen.get().findViewById(R.id.id_activity_widget_settings_block_vibrate).performClick();
		screen.get().finish();
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen.get()).getResultCode());
		assertEquals(false, ServiceRegistry.getSettings().get("vibrate_on_click", true));
	}
}
