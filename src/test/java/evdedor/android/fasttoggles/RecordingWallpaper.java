/*
 * Stands in for the wallpaper manager under Robolectric: setting a bitmap only stores it in a
 * static field for tests to inspect, and both desired minimum sizes are reported as zero.
 */
package evdedor.android.fasttoggles;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: the host's wallpaper manager, keeping the last wallpaper set. (Robolectric
 * 4.18.1's own shadow needs a class of SDK 36 and fails on SDK 35.)
 */
@Implements(WallpaperManager.class)
public class RecordingWallpaper {

	/**
	 * Static and never cleared here, so a bitmap set in an earlier test stays until something
	 * assigns it again.
	 */
	public static Bitmap last;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		last = bitmap;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return 0;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return 0;
	}
}
