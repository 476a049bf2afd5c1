/*
 * Watches one path for content, create, delete and move events. On any event it marks the owning
 * loader's content as changed, so the loader reloads the listing.
 */
package evdedor.android.fasttoggles.ui.filechooser.files;

import android.os.FileObserver;

/**
 * Watch for changes
 */
final class FileChangeObserver extends FileObserver
{
	private FileListLoader loader;

	FileChangeObserver(FileListLoader loader, String path, int mask)
	{
		super(path, FileObserver.MODIFY | FileObserver.MOVED_FROM
				| FileObserver.MOVED_TO | FileObserver.CREATE
				| FileObserver.DELETE | FileObserver.DELETE_SELF
				| FileObserver.MOVE_SELF);
		this.loader = loader;
	}

	@Override
	public final void onEvent(final int event, final String path)
	{
		loader.onContentChanged();
	}
}
