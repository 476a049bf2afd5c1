/*
 * Draws widget button drawables and bitmaps, saves rendered icons as PNG files in a directory per
 * widget that a content Uri points to, and finds service classes by name. The static drawing
 * helpers share buttonSide for their pixel size, and the save and delete methods share widgetDir
 * for the file layout. An instance caches the classes that Class.forName finds. loadService falls
 * back from a service's own class to shorter family names and then to ToggleServiceBase.
 */
package evdedor.android.fasttoggles.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.StatFs;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.ui.imagepreview.ImagePreviewDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Draws the widget buttons and keeps their icon files; as an instance, it loads the services file
 * and finds the service classes for ServiceLoadTask.
 */
public final class ToggleIcons {

	/** Authority of widget/IconFileProvider, which serves the saved icons. */
	public static final String ICON_AUTHORITY = "evdedor.android.fasttoggles.icons";
	/** The services file among the app's assets. */
	static final String SERVICES_FILE = "services.xml";
	/** Package of the service classes; a name without a class of its own uses the shared one. */
	static final String SERVICES_PACKAGE = "evdedor.android.fasttoggles.service.impl.";

	/**
	 * Keys are full class names. Only classes that were found are stored, so a missing class is
	 * looked up again on every call until clearCache.
	 */
	private final HashMap<String, Class> classCache = new HashMap<String, Class>();

	/** Side of a button for size index 0, 1, 2, ... in pixels. */
	private static int buttonSide(int size) {
		// The side grows by 16 px per step from 48: index 2 gives 48 + 32 = 80, and a negative
		// index is clamped to 0 and gives 48.
		return 48 + Math.max(0, size) * 16;
	}

	/**
	 * CIRCLE becomes an oval, RECTANGLE gets 6 px rounded corners, and any other shape gets square
	 * corners. An explicit size is set only for indexes above 0, so index 0 lets the container
	 * size the drawable. A 3 px stroke marks locked or selected buttons: white when selected,
	 * black when only locked.
	 */
	public static Drawable createShapeDrawable(ThemeType type, int color, WidgetShape shape, int size, boolean locked, boolean selected) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape == WidgetShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		if (shape == WidgetShape.RECTANGLE)
			drawable.setCornerRadius(6);
		if (size > 0)
			drawable.setSize(buttonSide(size), buttonSide(size));
		if (locked || selected)
			drawable.setStroke(3, selected ? 0xFFFFFFFF : 0xFF000000);
		return drawable;
	}

	/**
	 * A button: the shape filled with bgColor and the icon on it, painted in fgColor when tint is
	 * set; with fx, a light gloss over its upper half.
	 */
	public static Bitmap createButtonBitmap(int bgColor, Bitmap icon, int fgColor, boolean tint, WidgetShape shape, int size, boolean fx) {
		int side = buttonSide(size);
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(bgColor);
		RectF bounds = new RectF(0, 0, side, side);
		// Shapes other than a circle get corners of one eighth of the side, which is 10 px at side
		// 80.
		if (shape == WidgetShape.CIRCLE)
			canvas.drawOval(bounds, paint);
		else
			canvas.drawRoundRect(bounds, side / 8f, side / 8f, paint);
		if (icon != null) {
			Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			// SRC_IN keeps the icon's alpha but replaces all of its colours with fgColor, which
			// gives a flat silhouette.
			if (tint)
				iconPaint.setColorFilter(new PorterDuffColorFilter(fgColor, PorterDuff.Mode.SRC_IN));
			// The icon fills the square minus a sixth of the side on each edge: at side 48 the
			// inset is 8, so the icon is drawn into 8..40.
			int inset = side / 6;
			canvas.drawBitmap(icon, null, new Rect(inset, inset, side - inset, side - inset), iconPaint);
		}
		if (fx) {
			Paint gloss = new Paint(Paint.ANTI_ALIAS_FLAG);
			// A white with alpha 0x40 is drawn over the top half after the icon, so the gloss
			// covers the icon as well.
			gloss.setColor(0x40FFFFFF);
			canvas.drawRect(0, 0, side, side / 2f, gloss);
		}
		return bitmap;
	}

	/** The icon in its own colours, scaled to the button size, on a square of color. */
	public static Bitmap tintBitmap(int color, Bitmap icon, int size, boolean fx) {
		// tint is false here, so the fgColor of 0 is never used and the icon keeps its own
		// colours.
		return createButtonBitmap(color, icon, 0, false, WidgetShape.RECTANGLE, size, fx);
	}

	/** Decodes the image no larger than needed for width x height; null when it can't be read. */
	public static Bitmap loadScaledBitmap(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight and does not allocate any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		// The sample doubles while a further halving still meets both targets. For a 1000x800
		// image and a 200x200 target it goes 1, 2, 4 (giving 250x200) and stops, because 8 would
		// give 125x100.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private static File widgetDir(int widgetId) {
		// Icons are kept in FAST_SERVICES/<widgetId> under the registry's storage path. The Uri
		// from saveIconToFile repeats the widgetId/name part of this path.
		return new File(ServiceRegistry.getStoragePath() + AppConstants.fileSeparator + "FAST_SERVICES", String.valueOf(widgetId));
	}

	/**
	 * Saves the service's icon for a state (and parameter, -1 for none) of a widget as PNG, and
	 * gives its content Uri. Every call is a recalculation: the file is written anew, whatever
	 * changed says. Null when it can't be written.
	 */
	public static Uri saveIconToFile(int widgetId, int serviceId, ToggleState state, Bitmap bitmap, int param, boolean changed) {
		File dir = widgetDir(widgetId);
		// There is one file per service, state and parameter: service 5 in state NOT_FREE with no
		// parameter becomes 5_NOT_FREE_-1.png, so a later save of the same triple overwrites it.
		String name = serviceId + "_" + state.name() + "_" + param + ".png";
		FileOutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			// Any failure, a null bitmap included, is logged and turned into a null result instead
			// of an exception.
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
			return null;
		} finally {
			// A failure to close is ignored and does not change the returned Uri.
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		// The Uri is the authority followed by the widget id and the file name, for example
		// /12/5_NOT_FREE_-1.png.
		return Uri.parse("content://" + ICON_AUTHORITY + "/" + widgetId + "/" + name);
	}

	/** Deletes the widget's icon files of one service. */
	public static void deleteIconFiles(int widgetId, int serviceId) {
		File[] files = widgetDir(widgetId).listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().startsWith(serviceId + "_"))
					f.delete();
	}

	/** Deletes all the widget's icon files. */
	public static void deleteServiceDir(int widgetId) {
		deleteRecursively(widgetDir(widgetId));
	}

	public static boolean deleteRecursively(File file) {
		// Children are deleted first, because File.delete fails on a directory that is not empty.
		// The result reports only whether the top file was deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteRecursively(child);
		return file.delete();
	}

	public static int getCalendarValue(TimeField field) {
		Calendar now = Calendar.getInstance();
		switch (field) {
			case HOURS_24: return now.get(Calendar.HOUR_OF_DAY);
			// HOUR runs from 0 to 11, so midnight and noon are shown as 12.
			case HOURS_12: return now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
			case MINUTES: return now.get(Calendar.MINUTE);
			case SECONDS: return now.get(Calendar.SECOND);
			case AMPM: return now.get(Calendar.AM_PM);
			case DAY: return now.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH starts at 0, so January is returned as 1.
			case MONTH: return now.get(Calendar.MONTH) + 1;
			// Any field not listed above gives the year.
			default: return now.get(Calendar.YEAR);
		}
	}

	public static long getTotalSpaceKb(String path) {
		try {
			// The byte count is divided down to KB. Any exception from StatFs yields 0, so 0 can
			// also mean the path could not be read.
			return new StatFs(path).getTotalBytes() / 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getFreeSpaceKb(String path) {
		try {
			// Counts only the bytes available to applications, which can be fewer than the free
			// bytes.
			return new StatFs(path).getAvailableBytes() / 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	public static AlertDialog.Builder createPreviewDialog(Context context, File file) {
		ImagePreviewDialog dialog = new ImagePreviewDialog(context);
		dialog.setFile(file);
		return dialog;
	}

	// ----- loading the services -----

	/** The RootAccess implementation. */
	public Class loadProcessHelper() {
		// The name is fully qualified, so findServiceClass uses it as it is and adds no package
		// prefix.
		return findServiceClass("evdedor.android.fasttoggles.core.ProcessHelper");
	}

	public InputStream openIconStream() throws IOException {
		// Opens the services file from the registry context's assets; the caller must close the
		// stream.
		return ServiceRegistry.getContext().getAssets().open(SERVICES_FILE);
	}

	/**
	 * The service's own class, else that of its family (the name less its last "_" parts, so
	 * time_hours_24 finds time), else the shared one.
	 */
	public Class loadService(String name) {
		// Each pass drops one "_" part: time_hours_24 tries time_hours_24, then time_hours, then
		// time. The method falls back to ToggleServiceBase only after time also fails.
		for (String key = name; ; key = key.substring(0, key.lastIndexOf('_'))) {
			Class serviceClass = findServiceClass(SERVICES_PACKAGE + key);
			if (serviceClass != null)
				return serviceClass;
			if (key.indexOf('_') < 0)
				return findServiceClass(SERVICES_PACKAGE + "ToggleServiceBase");
		}
	}

	/** A class by name, short names in the services package; null when there is none. */
	public Class findServiceClass(String name) {
		// Only a name without a dot gets the prefix. Names from loadService already contain dots,
		// so they are never prefixed twice.
		String className = name.indexOf('.') < 0 ? SERVICES_PACKAGE + name : name;
		Class found = classCache.get(className);
		if (found == null) {
			try {
				found = Class.forName(className);
				classCache.put(className, found);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		return found;
	}

	public void clearCache() {
		classCache.clear();
	}
}
