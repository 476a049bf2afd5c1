/*
 * Accepts only files that are not hidden and whose extension maps to a MIME type containing
 * "image". Directories are rejected before any MIME lookup.
 */
package evdedor.android.fasttoggles.ui.filechooser.files;

import java.io.File;
import java.io.FileFilter;

/**
 * A file filter for images
 */
final class ImageFileFilter implements FileFilter
{
	public final boolean accept(final File file)
	{
		final String name = file.getName();
		String mime = "";
		if (!file.isDirectory())
			mime = FileUtils.mimeTypeOf(file);
		return !file.isDirectory() && !name.startsWith(".") && mime != null
				&& mime.toLowerCase().contains("image");
	}
}
