package evdedor.android.fasttoggles.settings.services.calls_record;

import android.os.AsyncTask;

import evdedor.android.fasttoggles.core.ServiceRegistry;

/**
 * Runs the fragment's loadData() off the UI thread. Any exception is logged and swallowed, so
 * onPostExecute always reaches refreshList on the UI thread.
 */
final class CallsRecordTask extends AsyncTask {
    private FragmentSettingsCallsRecord fragment = null;

    public CallsRecordTask(FragmentSettingsCallsRecord inFragment) {
	fragment = inFragment;
    }

    private Void loadData() {
	try {
	    this.fragment.loadData();
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: " + e.getMessage(), e);
	}
	// The result is always null. onPostExecute ignores it.
	return null;
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
	return this.loadData();
    }

    @Override
    protected final void onPostExecute(Object result) {
	this.fragment.refreshList();
    }
}
