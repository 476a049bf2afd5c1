/*
 * Covers the file chooser, the image and audio previews, and the colour dialogs of the widget
 * settings, all under Robolectric. setUp builds a small tree in the app's files directory:
 * "storage" with music and photos folders, two 40x30 PNGs and an empty mp3. The files helper waits
 * for a chooser's list to fill and then lays it out, and position finds an entry by file name.
 * Results are checked through returned intents, the views shown, and values read back from
 * ServiceRegistry settings.
 */
package evdedor.android.fasttoggles.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.voice_record.ActivitySettingsVoiceRecord;
import evdedor.android.fasttoggles.settings.widget.ActivityWidgetSettings;
import evdedor.android.fasttoggles.ui.filechooser.ActivityFileChooser;
import evdedor.android.fasttoggles.ui.filechooser.files.FileItem;
import evdedor.android.fasttoggles.ui.filechooser.files.FileListLoader;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

	/**
	 * Root of the test tree under the app files directory; setUp creates the tree before each
	 * test.
	 */
	private File root;

	@Before
	public void setUp() throws Exception {
		TestSupport.loadServices();
		root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
		new File(root, "music").mkdirs();
		new File(root, "photos").mkdirs();
		writeImage(new File(root, "photos/a.png"));
		writeImage(new File(root, "photos/b.png"));
		// An empty file: the audio test supplies its length and behaviour through
		// ShadowMediaPlayer, not real audio.
		new FileOutputStream(new File(root, "music/song.mp3")).close();
	}

	private static void writeImage(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The 40x30 size is what lets the preview test expect a bitmap width of 40.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static ListView files(ActivityFileChooser chooser) throws Exception {
		// Settles first, then waits until the adapter has entries, because the listing arrives
		// after the screen is set up.
		TestSupport.settle();
		ListView list = (ListView) chooser.findViewById(R.id.id_fragment_filechooser_list_view_files);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		// Layout gives the rows real positions before items are clicked.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/**
	 * A linear scan by name where the first match wins; a missing name fails the test.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((FileItem) list.getAdapter().getItem(i)).file.getName().equals(name))
				return i;
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void folderChooserOfTheVoiceRecorderReturnsTheLongPressedFolder() throws Exception {
		// All three voice-record paths of service 8 point at the test root, so the chooser opens
		// there.
		ServiceRegistry.getSettings().putString(8, "voice_record_root_path", root.getAbsolutePath());
		ServiceRegistry.getSettings().putString(8, "voice_record_path", root.getAbsolutePath());
		ServiceRegistry.getSettings().putString(8, "voice_record_selected_path", root.getAbsolutePath());
		ActivitySettingsVoiceRecord settings = Robolectric.buildActivity(ActivitySettingsVoiceRecord.class,
				new Intent().putExtra("intent_extra_service_id", 8)).setup().get();
		settings.findViewById(R.id.id_settings_voice_record_path_button).performClick();
		// The settings screen's own chooser intent is reused unchanged to build the chooser.
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityFileChooser.class.getName(), pick.getComponent().getClassName());

		ActivityFileChooser chooser = Robolectric.buildActivity(ActivityFileChooser.class, pick).setup().get();
		ListView list = files(chooser);
		// The root holds only the music and photos folders.
		assertEquals(2, list.getAdapter().getCount());
		int music = position(list, "music");
		// A long press returns the folder directly rather than opening it; the listener is given a
		// null view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, music, music);
		// The result is code 1, with the chosen path as the first entry of
		// file_chooser_selected_files.
		assertEquals(1, shadowOf(chooser).getResultCode());
		Intent chosen = shadowOf(chooser).getResultIntent();
		assertEquals(new File(root, "music").getAbsolutePath(), chosen.getStringArrayListExtra("file_chooser_selected_files").get(0));

		// Passing that result back to the settings screen puts the path in its path field.
		shadowOf(settings).receiveResult(pick, 1, chosen);
		assertEquals(new File(root, "music").getAbsolutePath(),
				((TextView) settings.findViewById(R.id.id_settings_voice_record_path_field)).getText().toString());
	}

	@Test
	public void fileChooserOpensFoldersSelectsAllAndAccepts() throws Exception {
		// The chooser is rooted and opened at the test root, lists files as well as folders,
		// allows multi-select, is read-only, and starts with an empty selection.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), ActivityFileChooser.class)
				.putExtra("param_root_path", root.getAbsolutePath()).putExtra("param_default_path", root.getAbsolutePath())
				.putExtra("param_dirs_only", false).putExtra("param_single_select", false).putExtra("param_read_only", true)
				.putStringArrayListExtra("file_chooser_selected_files", new ArrayList<String>());
		ActivityController<ActivityFileChooser> screen = Robolectric.buildActivity(ActivityFileChooser.class, pick).setup();
		ActivityFileChooser chooser = screen.get();
		// the storage drawer's names are light on its dark ground
		ListView drawer = (ListView) chooser.findViewById(R.id.id_activity_filechooser_left_drawer);
		View storage = drawer.getAdapter().getView(0, null, drawer);
		assertEquals(Color.WHITE, ((TextView) storage.findViewById(R.id.id_fragment_filechooser_list_item_storage_text)).getCurrentTextColor());
		ListView list = files(chooser);
		int photos = position(list, "photos");
		// A plain tap on photos opens the folder.
		list.performItemClick(null, photos, photos);
		// the screen turns inside the folder
		chooser = screen.recreate().get();
		ListView inside = files(chooser);
		assertEquals("a.png", ((FileItem) inside.getAdapter().getItem(0)).file.getName());
		// Select-all and then accept return both images' paths.
		chooser.getActionBar().getCustomView().findViewById(R.id.id_activity_filechooser_actionbar_button_selected_all).performClick();
		chooser.getActionBar().getCustomView().findViewById(R.id.id_activity_filechooser_actionbar_button_accept).performClick();
		ArrayList<String> chosen = shadowOf(chooser).getResultIntent().getStringArrayListExtra("file_chooser_selected_files");
		assertEquals(2, chosen.size());
		assertTrue(chosen.contains(new File(root, "photos/b.png").getAbsolutePath()));
	}

	@Test
	public void imagePreviewShowsTheImage() throws Exception {
		// The dialog is shown before its image has loaded, so the image view stays hidden until
		// the load finishes.
		AlertDialog dialog = ToggleIcons.createPreviewDialog(RuntimeEnvironment.getApplication(), new File(root, "photos/a.png")).show();
		ImageView image = (ImageView) dialog.findViewById(R.id.id_layout_image_preview_image);
		TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
		// A width of 40 matches the source file, so the image was not scaled down.
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void longPressedSoundPlaysInTheListenDialog() throws Exception {
		File song = new File(root, "music/song.mp3");
		// The shadow reports the song as 90000 ms long and raises an error 1000 ms in, which
		// drives the dialog's close-on-error path.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(90000, 0);
		info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The info is registered against the file's Uri data source, the key the player is
		// expected to be given.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(song)),
				info);
		// The root is the music folder, where song.mp3 is the only entry, so position 0 is the
		// song.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), ActivityFileChooser.class)
				.putExtra("param_root_path", new File(root, "music").getAbsolutePath())
				.putExtra("param_default_path", new File(root, "music").getAbsolutePath()).putExtra("param_dirs_only", true);
		ActivityFileChooser chooser = Robolectric.buildActivity(ActivityFileChooser.class, pick).setup().get();
		ListView list = files(chooser);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog listen = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) listen.findViewById(R.id.id_layout_audio_listen_progress);
		TestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
		// The seek bar's maximum equals the 90000 ms duration.
		assertEquals(90000, bar.getMax());
		// a player error closes the dialog, and its progress stops ticking
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(listen.isShowing());
		// Real time passes, and then the main looper must have nothing queued, which shows the
		// progress updates stopped posting.
		Thread.sleep(500);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void aFolderWithSubfoldersListsWithoutASelection() {
		// Loads the root directly on the calling thread with a null selection; it lists the two
		// folders.
		List items = (List) new FileListLoader(RuntimeEnvironment.getApplication(), root.getAbsolutePath(), false, null).loadInBackground();
		assertEquals(2, items.size());
	}

	@Test
	public void colourSchemesArePickedAndDeletedInTheWidgetSettings() throws Exception {
		// Two saved schemes of three colours each; the second scheme's middle colour is
		// 0xFF000020.
		ServiceRegistry.getSettings().saveColors(0xFF000001, 0xFF000002, 0xFF000003);
		ServiceRegistry.getSettings().saveColors(0xFF000010, 0xFF000020, 0xFF000030);
		ActivityWidgetSettings settings = Robolectric.buildActivity(ActivityWidgetSettings.class,
				new Intent().putExtra("widget_id", -1)).setup().get();
		settings.findViewById(R.id.id_activity_widget_settings_param_button_colors).performClick();
		AlertDialog schemes = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = schemes.getListView();
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		View first = rows.getAdapter().getView(0, null, rows);
		// Deleting the scheme in row 0 leaves one saved scheme.
		first.findViewById(R.id.id_dialog_select_service_delete).performClick();
		assertEquals(1, ServiceRegistry.getSettings().getColorSchemes().size());
		// Row 0 is rebuilt after the delete and now holds the second scheme; picking it stores
		// 0xFF000020 as color_on.
		View remaining = rows.getAdapter().getView(0, null, rows);
		remaining.findViewById(R.id.id_dialog_select_service_item).performClick();
		assertEquals(0xFF000020, ServiceRegistry.getSettings().get("color_on", 0));
	}

	@Test
	public void colourPickerStoresTheWidgetBackground() throws Exception {
		ActivityWidgetSettings settings = Robolectric.buildActivity(ActivityWidgetSettings.class,
				new Intent().putExtra("widget_id", -1)).setup().get();
		settings.findViewById(R.id.id_activity_widget_settings_param_button_color_bg).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((SeekBar) picker.findViewById(R.id.id_color_picker_red)).setProgress(255);
		((SeekBar) picker.findViewById(R.id.id_color_picker_green)).setProgress(0);
		((SeekBar) picker.findViewById(R.id.id_color_picker_blue)).setProgress(0);
		((SeekBar) picker.findViewById(R.id.id_color_picker_alpha)).setProgress(255);
		// Red 255, green 0, blue 0 and alpha 255 pack in ARGB order to 0xFFFF0000.
		picker.findViewById(R.id.id_color_picker_ok).performClick();
		assertEquals(0xFFFF0000, ServiceRegistry.getSettings().get("color_bg", 0));
	}
}
