package evdedor.android.fasttoggles.ui.filechooser.files;

import android.content.Context;
import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class loads a directory file listing asynchronously
 */
public final class FileListLoader extends AsyncTaskLoader
{
	private final String mPath;
	private final boolean audioOnly;
	/**
	 * Absolute path strings. Read on the background thread during loads; may be null.
	 */
	private final List selectedPaths;
	private List items;
	private FileObserver observer;

	/**
	 * Create a new file listing loader
	 * 
	 * @param context
	 * @param path
	 * @param audioOnly
	 * @param selectedPaths
	 */
	public FileListLoader(final Context context, final String path,
			final boolean audioOnly, final List selectedPaths)
	{
		super(context);
		mPath = path;
		this.audioOnly = audioOnly;
		this.selectedPaths = selectedPaths;
	}

	// counts how many descendant paths from the current folder
	// are currently selected
	private long countSelectedUnder(final String path)
	{
		// Counts only true descendants. For path /a/b with /a/b, /a/bc and /a/b/c selected, only
		// /a/b/c counts: 1. The separator test rejects sibling prefixes such as /a/bc.
		long res = 0;
		// Without a selection list nothing is selected.
		if (selectedPaths == null)
			return res;
		for (int i = 0; i < selectedPaths.size(); i++)
		{
			final String item = (String) selectedPaths.get(i);
			// is this item a child path of the selected one?
			// is it longer than the selected one?
			// is the first separator the first char after the selected path?
			if (item.startsWith(path) && !item.equals(path)
					&& item.length() > path.length()
					&& item.charAt(path.length()) == System.getProperty(
							"file.separator").charAt(0))
				res++;
		}
		return res;
	}

	// stores a new result and delivers it if the Loader is started
	private void updateResult(final List apps)
	{
		// Results that arrive after a reset are dropped.
		if (isReset())
		{
			// An async query came in after the loader is stopped
			stopObserving();
			return;
		}

		final List oldApps = items;
		items = apps;

		// Delivered only while started. Otherwise items is kept and handed over by onStartLoading.
		if (isStarted())
		{
			// If the Loader is in a started state, deliver the results to the
			// client. The superclass method does this for us.
			super.deliverResult(apps);
		}

		// The old data was replaced, so stop the current observer.
		if (oldApps != null && oldApps != apps)
			stopObserving();
	}

	// stops watching the folder for changes
	private void stopObserving()
	{
		if (observer != null)
		{
			observer.stopWatching();
			observer = null;
		}
	}

	// Handles a request to completely reset the Loader
	@Override
	protected final void onReset()
	{
		// Ensure the loader is stopped
		cancelLoad();

		// Clearing items makes the next start force a full load.
		if (items != null)
		{
			final List oldApps = items;
			items = null;
			stopObserving();
		}
	}

	@Override
	protected final void onStartLoading()
	{
		// Deliver any previously loaded data immediately.
		if (items != null)
			updateResult(items);

		// Begin monitoring the underlying data source.
		if (observer == null)
		{
			// A new observer is created only after stopObserving has nulled the old one.
			observer = new FileChangeObserver(this, mPath, FileObserver.MODIFY
					| FileObserver.MOVED_FROM | FileObserver.MOVED_TO
					| FileObserver.CREATE | FileObserver.DELETE
					| FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
		}
		observer.startWatching();

		// Reloads when the observer flagged a change or no data has been loaded yet.
		if (takeContentChanged() || items == null)
			// When the observer detects a change, it should call
			// onContentChanged()
			// on the Loader, which will cause the next call to
			// takeContentChanged()
			// to return true. If this is ever the case (or if the current data
			// is
			// null), we force a new load.
			forceLoad();
	}

	// Handles a request to stop the Loader.
	@Override
	protected final void onStopLoading()
	{
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	// Handles a request to cancel a load.
	@Override
	public final void onCanceled(final Object apps)
	{
		// The observer is stopped here. onStartLoading creates a new one.
		super.onCanceled((List) apps);
		// Stop monitoring for changes.
		stopObserving();
	}

	// Here we actually load our data in the background.
	@Override
	public final Object loadInBackground()
	{
		// visible folders first, then the matching files
		final List entries = new ArrayList();
		FileItem item;
		// listFiles returns null when the path is not a readable directory. That group then adds
		// no entries. Order: visible folders by name, then image files, or audio files when
		// audioOnly, each sorted by name.
		final File file = new File(mPath);
		File[] files = file.listFiles(FileUtils.directoryFilter);
		if (files != null)
		{
			Arrays.sort(files, FileUtils.nameComparator);
			for (File f : files)
			{
				item = new FileItem(f, false);
				if (selectedPaths != null)
					if (selectedPaths.contains(f.getAbsolutePath()))
						item.selected = true;
				// Only folders get a child count. Files keep 0.
				item.childCount = countSelectedUnder(f.getAbsolutePath());
				entries.add(item);
			}
		}
		// Other file types never appear. Without audioOnly only images are listed, with it only
		// audio.
		if (!audioOnly)
		{
			files = file.listFiles(FileUtils.imageFilter);
			if (files != null)
			{
				Arrays.sort(files, FileUtils.nameComparator);
				for (File f : files)
				{
					item = new FileItem(f, false);
					if (selectedPaths != null)
						if (selectedPaths.contains(f.getAbsolutePath()))
							item.selected = true;
					entries.add(item);
				}
			}
		}
		else
		{
			files = file.listFiles(FileUtils.audioFilter);
			if (files != null)
			{
				Arrays.sort(files, FileUtils.nameComparator);
				for (File f : files)
				{
					item = new FileItem(f, false);
					if (selectedPaths != null)
						if (selectedPaths.contains(f.getAbsolutePath()))
							item.selected = true;
					entries.add(item);
				}
			}
		}
		// Done
		return entries;
	}

	/**
	 * What should we deliver if we get a result?
	 */
	@Override
	public final void deliverResult(final Object apps)
	{
		// Routed through updateResult so late results after a reset are dropped.
		updateResult((List) apps);
	}
}
