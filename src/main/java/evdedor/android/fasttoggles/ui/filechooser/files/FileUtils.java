/*
 * Static helpers shared by the file chooser: ready-made filters and a case-insensitive name
 * comparator used when listing folders, plus path, size, extension and MIME helpers. mimeTypeOf
 * builds on extensionOf, and the image and audio filters build on mimeTypeOf.
 */
package evdedor.android.fasttoggles.ui.filechooser.files;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.Comparator;

/**
 * A set of static file utilities.
 */
public final class FileUtils
{
	public static Comparator nameComparator = new FileNameComparator();
	public static FileFilter imageFilter = new ImageFileFilter();
	public static FileFilter audioFilter = new AudioFileFilter();
	public static FileFilter directoryFilter = new DirectoryFilter();

	static
	{
		new VisibleFileFilter();
	}

	public static Uri toUri(final File file)
	{
		if (file != null)
		{
			return Uri.fromFile(file);
		}
		return null;
	}

	public static File parentDirOf(final File file)
	{
		File result = null;

		if (file != null)
		{
			if (!file.isDirectory())
			{
				final String name = file.getName();
				final String path = file.getAbsolutePath();
				// Cuts the name off the end of the absolute path, then one trailing separator, so
				// /sdcard/foo.pdf gives /sdcard.
				String pathString = path.substring(0, path.length()
						- name.length());
				if (pathString.endsWith(System.getProperty("file.separator")))
				{
					pathString = pathString.substring(0,
							pathString.length() - 1);
				}
				result = new File(pathString);
			}
			else
			{
				result = file;
			}
		}
		return result;
	}

	public static String formatSize(final long size)
	{
		final DecimalFormat df = new DecimalFormat("###.#");
		// sizeText stuff
		float sizeText2 = 0;
		String unity = " KB";
		if (size > 1024)
		{
			// Sizes of 1024 bytes or less stay at 0 KB. Above that, the value is divided by 1024
			// at each step while it stays above 1024: for example, 3145728 bytes gives 3072, then
			// "3 MB".
			sizeText2 = size / 1024;
			if (sizeText2 > 1024)
			{
				sizeText2 = sizeText2 / 1024;
				if (sizeText2 > 1024)
				{
					sizeText2 = sizeText2 / 1024;
					unity = " GB";
				}
				else
					unity = " MB";
			}
		}
		return String.valueOf(df.format(sizeText2) + unity);
	}

	public static String mimeTypeOf(File file)
	{
		String extension = extensionOf(file.getName());
		if (extension.length() > 0)
		{
			// The extension carries its leading dot, which is stripped before lookup; MimeTypeMap
			// returns null for an extension it does not know.
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension.substring(1));
		}
		return "application/octet-stream";
	}

	public static String extensionOf(String name)
	{
		String ext = null;
		if (name != null)
		{
			// The last dot wins, so archive.tar.gz gives ".gz". A name with no dot gives an empty
			// string, and a null name returns null.
			final int index = name.lastIndexOf(".");
			if (index >= 0)
			{
				ext = name.substring(index);
			}
			if (ext == null)
			{
				ext = "";
			}
		}
		return ext;
	}

	/**
	 * Get the base name. e.g. /sdcard/foo.pdf -> foo.pdf
	 * 
	 * @param path
	 * @return
	 */
	public static String baseName(String path)
	{
		try
		{
			File file = new File(path);
			if (file.isFile())
			{
				path = file.getName();
			}
		}
		catch (Exception ex)
		{
			// Ignore errors.
		}
		return path;
	}
}
