/*
 * Runnable that ActivityAbout posts to its change drawer: it slides the drawer open and then shows
 * an alert with the new-version label followed by the installed version name. The close button
 * uses a DismissDialogListener that is given this task.
 */
package evdedor.android.fasttoggles;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.SlidingDrawer;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.logging.Level;

final class VersionDialogTask implements Runnable {
	private ActivityAbout activity;
	private SlidingDrawer drawer;

	VersionDialogTask(final ActivityAbout activity,final SlidingDrawer drawer) {
		this.activity = activity;
		this.drawer = drawer;
	}

	@Override
	public final void run() {
		try {
			this.drawer.animateOpen();
			// The drawer is opened before the package lookup, so if the lookup or the dialog fails
			// it stays open and the error is only logged.
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(),0);
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							activity.getResources().getString(
									R.string.label_global_new_version_avaible)
									+ " " + packageInfo.versionName)
					.setPositiveButton(R.string.label_dialog_close,
							new DismissDialogListener(this)).show();
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,
					"Error: [" + e.getMessage() + "]", e);
		}
	}
}
