/*
 * Tests the wallpaper service with id 5 using native graphics, with RecordingWallpaper installed
 * as a shadow so the last bitmap set as wallpaper can be read back. setUp writes solid red and
 * blue PNGs into the app's files folder and stores that folder plus both images as the checked
 * list. It also sets a black background and clears the recorded bitmap. Because every source image
 * is a single colour, the tests judge placement and cycling by the colour at chosen pixels.
 */
package evdedor.android.fasttoggles.service.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import evdedor.android.fasttoggles.RecordingWallpaper;
import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.wallpapers_change.ActivityDialogSettingsCurrent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode gives bitmaps real pixel storage, so compress, eraseColor and getPixel
 * return true colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingWallpaper.class)
public class WallpapersChangeTest {

	private wallpapers_change service;

	/**
	 * Writes a 20 x 10 PNG filled with one colour into the files folder and returns its absolute
	 * path, the form the checked list stores.
	 */
	private static String image(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.loadServices();
		ArrayList<String> checked = new ArrayList<String>();
		checked.add(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
		checked.add(image("red.png", Color.RED));
		checked.add(image("blue.png", Color.BLUE));
		// The checked list holds the files folder as well as the two images inside it.
		ServiceRegistry.getSettings().putStringList(5, "wallpapers_change_checked_list", checked);
		ServiceRegistry.getSettings().putInt(5, "wallpapers_change_bg_color", Color.BLACK);
		service = (wallpapers_change) ServiceRegistry.getService(5);
		// Cleared so each test's waits react only to wallpapers set during that test.
		RecordingWallpaper.last = null;
	}

	/**
	 * Reads the middle pixel of the last wallpaper set. It throws if none has been set yet.
	 */
	private int centre() {
		Bitmap shown = RecordingWallpaper.last;
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	/**
	 * With a two-minute period, the first press shows red at once. Each two minutes of main-looper
	 * time moves to the next checked image, wrapping from blue back to red. A second press stops
	 * the cycle, so red is still shown after another two minutes.
	 */
	@Test
	public void wallpaperChangesEveryPeriodToTheNextCheckedImage() throws Exception {
		ServiceRegistry.getSettings().putInt(5, "wallpapers_change_period_minutes", 2);
		service.execAction(0, false, -1);
		TestSupport.waitFor(() -> RecordingWallpaper.last != null);
		assertEquals(Color.RED, centre());
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(Color.BLUE, centre());
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(Color.RED, centre());
		service.execAction(0, false, -1);
		TestSupport.settle();
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(Color.RED, centre());
	}

	/**
	 * With both stretches off and horizontal alignment 0, the 20 x 10 image keeps its size at the
	 * left edge of a 100 x 100 canvas. Pixel (5, 50) is red and (50, 50) is the black background.
	 * With both stretches on, the image is fitted to 100 x 50 and covers rows 25 to 74, so (95,
	 * 50) is red and (50, 10) is black.
	 */
	@Test
	public void imageIsDrawnByAlignmentScaleAndStretch() {
		Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		ServiceRegistry.getSettings().putBoolean(5, "wallpapers_change_stretch_hor", false);
		ServiceRegistry.getSettings().putBoolean(5, "wallpapers_change_stretch_ver", false);
		ServiceRegistry.getSettings().putInt(5, "wallpapers_change_align_hor", 0);
		Bitmap out = service.draw(image, 100, 100);
		assertEquals(Color.RED, out.getPixel(5, 50));
		assertEquals(Color.BLACK, out.getPixel(50, 50));
		ServiceRegistry.getSettings().putBoolean(5, "wallpapers_change_stretch_hor", true);
		ServiceRegistry.getSettings().putBoolean(5, "wallpapers_change_stretch_ver", true);
		out = service.draw(image, 100, 100);
		// fitted: 100 x 50, centred vertically
		assertEquals(Color.RED, out.getPixel(95, 50));
		assertEquals(Color.BLACK, out.getPixel(50, 10));
	}

	/**
	 * Mode type 1 makes a press open ActivityDialogSettingsCurrent as well as setting the
	 * wallpaper. An align_hor of 2 placed on that dialog's intent is stored under service 5 once
	 * the dialog finishes, and the wallpaper shown is red, the first image.
	 */
	@Test
	public void eachPressShowsTheImageAndItsDialogHandsBackChanges() throws Exception {
		ServiceRegistry.getSettings().putInt(5, "wallpapers_change_mode_type", 1);
		service.execAction(0, false, -1);
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityDialogSettingsCurrent.class.getName(), dialog.getComponent().getClassName());
		dialog.putExtra("wallpapers_change_align_hor", 2);
		// setup takes the dialog through create, start and resume before it is finished.
		ActivityDialogSettingsCurrent current = Robolectric.buildActivity(ActivityDialogSettingsCurrent.class, dialog).setup().get();
		current.finish();
		assertEquals(2, ServiceRegistry.getSettings().getInt(5, "wallpapers_change_align_hor", 1));
		assertEquals(Color.RED, centre());
	}
}
