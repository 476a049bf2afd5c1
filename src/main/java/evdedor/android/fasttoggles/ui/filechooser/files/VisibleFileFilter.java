package evdedor.android.fasttoggles.ui.filechooser.files;

import java.io.File;
import java.io.FileFilter;

/**
 * This file filter will filter on any visible file.
 * 
 * In other words, any file that isn't a directory and doesn't start with a dot
 */
final class VisibleFileFilter implements FileFilter
{
	/**
	 * Passes every file type. Unlike the image and audio filters, it never checks the MIME type.
	 */
	public final boolean accept(final File file)
	{
		final String name = file.getName();
		return !file.isDirectory() && !name.startsWith(".");
	}
}
