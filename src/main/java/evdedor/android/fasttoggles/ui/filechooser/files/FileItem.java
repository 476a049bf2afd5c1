/*
 * Describes one entry in the file chooser and builds the list of storage locations. Each FileItem
 * works out the file's MIME type and formatted size once, when it is built; selected and
 * childCount change as the user picks paths. listRoots puts the primary external storage first,
 * then extra cards read from the kernel mount table, then six public media folders.
 */
package evdedor.android.fasttoggles.ui.filechooser.files;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This is the data for a file item
 */
public class FileItem
{
	public final File file;
	public final String mimeType;
	public final String sizeText;
	/**
	 * Whether this exact path is in the current selection; the adapter paints selected rows
	 * differently.
	 */
	public boolean selected;
	/**
	 * Number of selected paths lying below this folder. The loader fills it in for directories,
	 * and the adapter shows it when it is above zero.
	 */
	public long childCount;

	public FileItem(final File file, final boolean showPreviews)
	{
		this.file = file;

		FileUtils.parentDirOf(this.file);
		FileUtils.toUri(this.file);

		this.mimeType = FileUtils.mimeTypeOf(this.file);
		this.sizeText = FileUtils.formatSize(file.length());

		FileUtils.extensionOf(this.file.getName());
		selected = false;
		childCount = 0;
	}

	/**
	 * Get the root storage locations
	 */
	public static List listRoots()
	{
		final List result = new ArrayList();
		BufferedReader bufReader = null;
		final HashSet mountPoints = new HashSet();
		boolean externalStorageMounted = false;
		final String externalStorageDirectory = Environment
				.getExternalStorageDirectory().getPath();
		final boolean externalStorageRemovable = Environment
				.isExternalStorageRemovable();
		final String mexsState = Environment.getExternalStorageState();
		// Read-only media still counts as mounted, so it is listed; its read-only state is kept
		// separately.
		if (mexsState.equals(Environment.MEDIA_MOUNTED)
				|| mexsState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			externalStorageMounted = true;

		final boolean externalStorageReadOnly = Environment
				.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED_READ_ONLY);

		int externalNumber = 1;
		if (externalStorageMounted)
		{
			mountPoints.add(externalStorageDirectory);
			final File extStorage = new File(externalStorageDirectory);
			// Added at index 0 so it comes first. A removable primary is numbered 1 and the next
			// card 2; a non-removable one takes -1 and leaves the next card at 1.
			result.add(
					0,
					new StorageRoot(extStorage, externalStorageDirectory,
							externalStorageReadOnly, externalStorageRemovable,
							(externalStorageRemovable ? 1 : -1), null));
			externalNumber = externalStorageRemovable ? 2 : 1;
		}

		// Any failure while reading is swallowed, so the result keeps whatever roots were found
		// before it.
		try
		{

			bufReader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = bufReader.readLine()) != null)
			{
				if (line.contains("vfat") || line.contains("/mnt"))
				{
					// Fields are device, mount point, file system type and options, separated by
					// spaces. A line with too few fields throws and ends the whole scan.
					final StringTokenizer tokens = new StringTokenizer(line, " ");
					final String unused = tokens.nextToken();
					final String mountPoint = tokens.nextToken();
					if (mountPoints.contains(mountPoint))
					{
						continue;
					}
					tokens.nextToken();
					final String flags = tokens.nextToken();
					final List flagList = Arrays.asList(flags.split(","));
					// For example, options "ro,nosuid" mark the mount read-only, while
					// "rw,dirsync" do not.
					boolean readonly = flagList.contains("ro");

					// Only vold block devices count as cards; lines naming the listed system mount
					// areas or tmpfs are dropped.
					if (line.contains("/dev/block/vold")
							&& !line.contains("/mnt/secure")
							&& !line.contains("/mnt/asec")
							&& !line.contains("/mnt/obb")
							&& !line.contains("/dev/mapper")
							&& !line.contains("tmpfs"))
					{
						mountPoints.add(mountPoint);
						final File extStorage = new File(mountPoint);
						result.add(new StorageRoot(extStorage, mountPoint,
								readonly, true, externalNumber, null));
						externalNumber++;
					}
				}
			}

		}
		catch (Exception ex)
		{

		}
		finally
		{
			if (bufReader != null)
				try
				{
					bufReader.close();
				}
				catch (IOException ex)
				{

				}
		}

		// Additional/primary location list
		result.add(new StorageRoot(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM).getAbsolutePath(),
				true, true, 0,
				Environment.DIRECTORY_DCIM));
		// Each public folder gets number 0 and passes its directory constant as the name, so that
		// name is used as given.
		result.add(new StorageRoot(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(),
				true, true, 0,
				Environment.DIRECTORY_DOCUMENTS));
		result.add(new StorageRoot(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
				true, true, 0,
				Environment.DIRECTORY_DOWNLOADS));
		result.add(new StorageRoot(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_MOVIES).getAbsolutePath(), true,
				true, 0,
				Environment.DIRECTORY_MOVIES));
		result.add(new StorageRoot(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_MUSIC).getAbsolutePath(), true,
				true, 0,
				Environment.DIRECTORY_MUSIC));
		result.add(new StorageRoot(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).getAbsolutePath(),
				true, true, 0,
				Environment.DIRECTORY_PICTURES));

		return result;
	}
}
