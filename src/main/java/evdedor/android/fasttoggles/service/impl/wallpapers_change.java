/*
 * Sets checked images as the wallpaper, drawing each onto a screen-sized bitmap by the scale,
 * squeeze, stretch and alignment settings. In period mode a self-reposting Runnable on a
 * main-looper Handler changes the image; schedule always cancels the pending change and posts a
 * new one only while the service is on, and init starts with a full period. In press mode doJob
 * changes the image and opens a dialog whose edits return through onSettingsChanging. nextImage
 * and currentImage share the stored index wallpapers_change_current.
 */
package evdedor.android.fasttoggles.service.impl;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import evdedor.android.fasttoggles.billing.BillingHelper;
import evdedor.android.fasttoggles.core.ServiceContext;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.wallpapers_change.ActivityDialogSettingsCurrent;
import evdedor.android.fasttoggles.settings.services.wallpapers_change.ActivitySettingsWallpapersChange;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;

/**
 * Wallpaper change. By period (mode type 0): while on, the wallpaper changes every period to the
 * next checked image. On each press (mode type 1): a press changes it and shows the image's
 * settings in ActivityDialogSettingsCurrent, whose changes come back through onSettingsChanging.
 * The image is drawn on the background colour, fitted (scale mode 0) or filling (1) the screen,
 * shrunk or enlarged on an axis only where squeeze or stretch allows, and aligned.
 */
public class wallpapers_change extends ToggleServiceBase {

	/**
	 * These keys go into the dialog's intent in doJob and are read back in onSettingsChanging, so
	 * a new drawing setting has to be added here to travel both ways.
	 */
	private static final String[] INT_KEYS = { "wallpapers_change_align_hor", "wallpapers_change_align_ver", "wallpapers_change_scale_mode" };
	private static final String[] BOOLEAN_KEYS = { "wallpapers_change_squeeze_hor", "wallpapers_change_squeeze_ver",
			"wallpapers_change_stretch_hor", "wallpapers_change_stretch_ver" };

	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Random random = new Random();
	/**
	 * Each change posts itself again with the period read anew, so a changed period takes effect
	 * from the following wait.
	 */
	private final Runnable change = new Runnable() {
		@Override
		public void run() {
			showNext();
			timer.postDelayed(this, periodMillis());
		}
	};

	public wallpapers_change(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsWallpapersChange.class;
	}

	long periodMillis() {
		// Hours × 60 plus minutes, in ms: 2 h 30 min gives 150 × 60000 = 9,000,000 ms, and the
		// defaults 0 h 1 min give 60000 ms.
		return (ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_period_hours", 0) * 60L
				+ ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_period_minutes", 1)) * 60000L;
	}

	private boolean byPeriod() {
		// Mode type 0, the default, is by period; any other value is per press.
		return ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_mode_type", 0) == 0;
	}

	/** The checked images (the checked list also names their folders). */
	private ArrayList<String> images() {
		ArrayList<String> images = new ArrayList<String>();
		// Entries that aren't existing files, such as folders in the list or deleted images, are
		// skipped, and a missing list gives an empty result.
		ArrayList checked = ServiceRegistry.getSettings().getStringList(serviceId, "wallpapers_change_checked_list");
		for (Object path : checked == null ? new ArrayList() : checked)
			if (new File((String) path).isFile())
				images.add((String) path);
		return images;
	}

	/** The next checked image (in order, or at random in mode 1), or null when none is checked. */
	String nextImage() {
		ArrayList<String> images = images();
		if (images.isEmpty())
			return null;
		// The stored index refers to the filtered list, so after files are added or removed it may
		// point at another image; the default -1 makes the first in-order pick 0.
		int current = ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_current", -1);
		// Example: with 3 images and current 2, (2 + 1) % 3 = 0 wraps to the first; a random pick
		// may repeat the current image.
		int next = ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_mode", 0) == 1 ? random.nextInt(images.size())
				: (current + 1) % images.size();
		// Stored before the image is shown, so currentImage and later picks see it even when
		// setting the wallpaper then fails.
		ServiceRegistry.getSettings().putInt(serviceId, "wallpapers_change_current", next);
		return images.get(next);
	}

	private String currentImage() {
		ArrayList<String> images = images();
		int current = ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_current", -1);
		// Null before any pick (-1) or once the list has shrunk to the stored index or below.
		return current < 0 || current >= images.size() ? null : images.get(current);
	}

	/** The image drawn on a screen of width x height by the settings. */
	Bitmap draw(Bitmap image, int width, int height) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// The background colour, opaque white by default, fills whatever the image leaves
		// uncovered.
		canvas.drawColor(ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_bg_color", 0xFFFFFFFF));
		// Example: a 2000×1000 image on 1080×1920 gives sx 0.54 and sy 1.92; fit takes 0.54, so
		// 1080×540, while fill takes 1.92, so 3840×1920, which the canvas crops.
		float sx = width / (float) image.getWidth(), sy = height / (float) image.getHeight();
		float s = ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_scale_mode", 0) == 0 ? Math.min(sx, sy) : Math.max(sx, sy);
		// One scale is chosen, then each axis may fall back to 1 on its own: with squeeze_hor off
		// and s 0.54, the width stays 2000 while the height becomes 540.
		float fx = allowed(s, "hor"), fy = allowed(s, "ver");
		float w = image.getWidth() * fx, h = image.getHeight() * fy;
		// A larger image gives negative free space, so centring shifts it left: a width of 3840 on
		// 1080 gives free -2760 and left -1380.
		float left = offset(width - w, ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_align_hor", 1));
		float top = offset(height - h, ServiceRegistry.getSettings().getInt(serviceId, "wallpapers_change_align_ver", 1));
		canvas.drawBitmap(image, null, new RectF(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** The scale on an axis: shrinking needs squeeze, enlarging needs stretch. */
	private float allowed(float scale, String axis) {
		// Both flags default to true, so unset keys allow any scaling; a scale of exactly 1 always
		// passes through.
		if (scale < 1 && !ServiceRegistry.getSettings().getBoolean(serviceId, "wallpapers_change_squeeze_" + axis, true))
			return 1;
		if (scale > 1 && !ServiceRegistry.getSettings().getBoolean(serviceId, "wallpapers_change_stretch_" + axis, true))
			return 1;
		return scale;
	}

	private static float offset(float free, int align) {
		// 0 or less puts the image at the start, 1 centres it, and anything above 1 puts it at the
		// end.
		return align <= 0 ? 0 : align == 1 ? free / 2 : free;
	}

	/** Sets the image as wallpaper; false when it can't be read or set. */
	boolean show(String path) {
		// nextImage gives null when no image is checked, and that ends here.
		if (path == null)
			return false;
		try {
			Bitmap image = BitmapFactory.decodeFile(path);
			// decodeFile gives null for a file it cannot decode, and that counts as failure
			// without logging.
			if (image == null)
				return false;
			WallpaperManager wallpapers = WallpaperManager.getInstance(context);
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			// Takes the launcher's desired wallpaper size when the manager reports one, else the
			// display's size in pixels.
			int width = wallpapers.getDesiredMinimumWidth() > 0 ? wallpapers.getDesiredMinimumWidth() : screen.widthPixels;
			int height = wallpapers.getDesiredMinimumHeight() > 0 ? wallpapers.getDesiredMinimumHeight() : screen.heightPixels;
			// setBitmap can throw, for example an IOException; that and any other exception is
			// logged below and gives false.
			wallpapers.setBitmap(draw(image, width, height));
			return true;
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
			return false;
		}
	}

	void showNext() {
		// The result is ignored, so the timer keeps running even when no image could be set.
		show(nextImage());
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		// Per press: each press picks and sets the next image, then opens the dialog for it; the
		// service's own on/off state is not touched.
		if (!byPeriod()) {
			if (!show(nextImage()))
				return false;
			// NEW_TASK is needed because the activity starts from a non-activity context; the file
			// name comes back in the dialog's result so that image is redrawn.
			Intent current = new Intent(context, ActivityDialogSettingsCurrent.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("service_id", serviceId).putExtra("file_name", currentImage());
			for (String key : INT_KEYS)
				current.putExtra(key, ServiceRegistry.getSettings().getInt(serviceId, key, key.endsWith("scale_mode") ? 0 : 1));
			for (String key : BOOLEAN_KEYS)
				current.putExtra(key, ServiceRegistry.getSettings().getBoolean(serviceId, key, true));
			context.startActivity(current);
			return true;
		}
		// By period: the base class's job runs first and its result is ignored, then schedule(0)
		// posts a change at once when byPeriod and enabledSetting hold, else only cancels the
		// pending one.
		super.doJob(widgetId, param);
		schedule(0);
		return true;
	}

	/** While on by period, the next change comes after the delay. */
	private void schedule(long delay) {
		// Removing first keeps at most one change pending, so repeated calls never stack timers.
		timer.removeCallbacks(change);
		if (byPeriod() && enabledSetting())
			timer.postDelayed(change, delay);
	}

	@Override
	public void init(ServiceContext serviceContext, BillingHelper billing) {
		super.init(serviceContext, billing);
		// After init the first change comes one full period later, not at once.
		schedule(periodMillis());
	}

	/**
	 * From the current image's dialog: its values are kept and the image drawn again. From the
	 * settings screen (null): the period starts again.
	 */
	@Override
	public void onSettingsChanging(Intent changes) {
		if (changes == null) {
			schedule(periodMillis());
			return;
		}
		for (String key : INT_KEYS)
			if (changes.hasExtra(key))
				ServiceRegistry.getSettings().putInt(serviceId, key, changes.getIntExtra(key, 1));
		for (String key : BOOLEAN_KEYS)
			if (changes.hasExtra(key))
				ServiceRegistry.getSettings().putBoolean(serviceId, key, changes.getBooleanExtra(key, true));
		// Redraws the image named in the intent, not a new pick, and leaves the stored index as it
		// is.
		show(changes.getStringExtra("file_name"));
	}

	@Override
	protected ToggleState readStatus() {
		// In press mode the button always shows as on; by period it shows the base class's state.
		return byPeriod() ? super.readStatus() : ToggleState.ENABLED;
	}
}
