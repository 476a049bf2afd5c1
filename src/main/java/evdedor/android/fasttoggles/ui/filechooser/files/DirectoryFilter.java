package evdedor.android.fasttoggles.ui.filechooser.files;

import java.io.File;
import java.io.FileFilter;

/**
 * This file filter will filter visible directories.
 */
final class DirectoryFilter implements FileFilter
{

	public final boolean accept(final File file)
	{
		final String name = file.getName();
		// Names starting with a dot are left out, so hidden folders never appear in the listing.
		return file.isDirectory() && !name.startsWith(".");
	}
}
