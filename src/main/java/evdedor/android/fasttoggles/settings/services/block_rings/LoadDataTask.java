/*
 * Runs on a background thread to load the saved blocked numbers, the phone numbers and their
 * groups, writing each straight into the fragment's fields. It then calls refreshList on the UI
 * thread.
 */
package evdedor.android.fasttoggles.settings.services.block_rings;

import android.os.AsyncTask;

import evdedor.android.fasttoggles.core.PhoneNumberLoader;
import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Performs the background task to retrieve contact data.
 * 
 */
final class LoadDataTask extends AsyncTask {

	private FragmentSettingsBlockRings fragment;

	public LoadDataTask(FragmentSettingsBlockRings fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		try {
			fragment.checkedNumbers = new ArrayList();
			// Copies the stored list so onStop's clear and refill work on the fragment's own list.
			// When nothing is stored, an empty list is used.
			if (ServiceRegistry.getSettings().getStringList(fragment.serviceId, "inc_block_ring_block_numbers") != null)
				fragment.checkedNumbers = (ArrayList)ServiceRegistry.getSettings().getStringList(fragment.serviceId, "inc_block_ring_block_numbers").clone();

			fragment.items = PhoneNumberLoader.loadNumbers(fragment.getActivity(), fragment.checkedNumbers);
			// Must come after items are loaded, because buildGroups reads fragment.items and
			// appends to it.
			fragment.groups = fragment.buildGroups();
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs even if loading threw, so the list is shown with whatever data was set.
		fragment.refreshList();
	}
}
