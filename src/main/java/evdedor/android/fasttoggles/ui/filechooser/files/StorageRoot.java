/*
 * Holds a storage location's file, path and display name. When no name is given, it builds one
 * from whether the location is removable and from its number.
 */
package evdedor.android.fasttoggles.ui.filechooser.files;

import java.io.File;

/**
 * A storage location shown in the file chooser.
 */
public final class StorageRoot
{
	public final File file;
	public final String name;
	public final String path;

	private boolean removable;
	private int number;

	StorageRoot(File file, String path, boolean readOnly, boolean removable,
			int number, String name)
	{
		this.file = file;
		this.path = path;
		this.removable = removable;
		this.number = number;
		// For example, not removable gives "Internal SD card", removable with number 2 gives "SD
		// card 2", and removable with number 1 or 0 gives "SD card".
		if (name != null && !"".equals(name))
			this.name = name;
		else
		{
			StringBuilder builder = new StringBuilder();
			if (!this.removable)
			{
				builder.append("Internal SD card");
			}
			else if (this.number > 1)
			{
				builder.append("SD card " + this.number);
			}
			else
				builder.append("SD card");
			this.name = builder.toString();
		}
	}
}
