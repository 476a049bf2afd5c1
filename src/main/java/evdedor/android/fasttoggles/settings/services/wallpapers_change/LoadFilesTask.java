/*
 * Runs the fragment's static file loading off the UI thread, holding the owner's load lock from
 * onPreExecute until onPostExecute. It then refreshes the owner and shows the fragment's list. A
 * failure while loading is logged, and the task still finishes normally.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.os.AsyncTask;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.ArrayList;
import java.util.logging.Level;

final class LoadFilesTask extends AsyncTask {
	
	private FragmentSettingsWallpapersChange owner;
	private FragmentSettingsWallpapersChange fragment;
	private boolean reload;
	private ArrayList files;			
	
	public LoadFilesTask (FragmentSettingsWallpapersChange owner, final FragmentSettingsWallpapersChange fragment, final ArrayList files, final boolean reload) {
		super();
		this.owner = owner;
		this.fragment = fragment;
		this.reload = reload;
		if (files != null) {
			// The list is cloned so later edits by the caller do not change what is loaded; a null
			// list stays null.
			this.files = (ArrayList) files.clone();
		}
	}
	
	private Void loadFiles () {
		try {
			FragmentSettingsWallpapersChange.loadFiles(this.fragment, this.files, this.reload);
		} catch (final Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return null;
	}
	
	@Override
	protected Object doInBackground (final Object [] obj) {
		return loadFiles();
	}
	
	@Override
	protected void onPostExecute (final Object result) {
		this.owner.loadLock.unlock();
		this.owner.refresh();
		FragmentSettingsWallpapersChange.showList(this.fragment);
	}
	
	@Override
	protected void onPreExecute () {
		// onPreExecute and onPostExecute both run on the UI thread, so the lock is taken and
		// released there, around the background work.
		this.owner.loadLock.lock();
		super.onPreExecute();
	}

}
