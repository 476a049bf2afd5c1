/*
 * Dialog handler that swaps the list for the loading view and starts a LoadFilesTask with no file
 * list and reload set, using the fragment as both owner and target.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

final class ReloadClickListener implements DialogInterface.OnClickListener {
	
	private FragmentSettingsWallpapersChange fragment;

	ReloadClickListener (final FragmentSettingsWallpapersChange fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick (final DialogInterface dialog, int which) {
		this.fragment.loadingView.setVisibility(View.VISIBLE);				
		this.fragment.listView.setVisibility(View.GONE);
		final LoadFilesTask task = new LoadFilesTask(this.fragment, this.fragment, null, true);
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// waiting in the default serial queue.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
