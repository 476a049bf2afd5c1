package evdedor.android.fasttoggles.ui.filechooser.files;

import java.io.File;
import java.util.Comparator;

/**
 * This Comparator compares two files on their names.
 */
final class FileNameComparator implements Comparator
{
	public final int compare(final Object obj1, final Object obj2)
	{
		File item1 = (File) obj1;
		File item2 = (File) obj2;
		// Case-insensitive by name only. Names differing just in case compare equal.
		return item1.getName().toLowerCase()
				.compareTo(item2.getName().toLowerCase());
	}
}
