/*
 * Content provider that serves files read-only from a FAST_SERVICES folder under the app's files
 * directory. Insert, update, delete, query and getType do nothing and return 0 or null. openFile
 * maps the URI's last two segments to a subfolder and a file name. It refuses a file whose
 * canonical path lies outside the base folder, or that does not exist.
 */
package evdedor.android.fasttoggles.widget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class IconFileProvider extends ContentProvider {
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// No setup is needed, because openFile looks up the context on each call.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The last two URI segments are the service folder and the file name
		String[] szPathFileName = uri.toString().split(AppConstants.fileSeparator);
		String baseFolder = getContext().getFilesDir().getAbsolutePath() + AppConstants.fileSeparator + "FAST_SERVICES";
		// For example, a URI ending in segments wifi and icon.png resolves to
		// FAST_SERVICES/wifi/icon.png. A URI with fewer than two segments throws
		// ArrayIndexOutOfBoundsException.
		File file = new File(baseFolder + AppConstants.fileSeparator + szPathFileName[szPathFileName.length - 2], szPathFileName[szPathFileName.length - 1]);
		// The canonical check catches ".." segments that would resolve outside the base folder;
		// only then is existence checked.
		if (!isInsideFolder(new File(baseFolder), file) || !file.exists())
			throw new FileNotFoundException(uri.toString());

		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			// The trailing separator keeps a sibling such as FAST_SERVICES2 from matching the
			// prefix.
			if (!folderPath.endsWith(File.separator))
				folderPath = folderPath + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		}
		catch (IOException ex) {
			// A path that cannot be made canonical counts as outside, so openFile throws
			// FileNotFoundException.
			return false;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
