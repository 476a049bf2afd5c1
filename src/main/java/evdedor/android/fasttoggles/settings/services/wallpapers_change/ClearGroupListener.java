/*
 * Handles confirming deletion of one group in WallpapersChangeAdapter. It drops the group's paths
 * from the adapter's selection and removes the group from the adapter's map, then has the host
 * refresh and the list redraw.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.content.DialogInterface;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.TreeSet;
import java.util.logging.Level;

final class ClearGroupListener implements DialogInterface.OnClickListener {
	
	private WallpapersChangeAdapter adapter;
	private String groupName;

	ClearGroupListener (final WallpapersChangeAdapter adapter, final String groupName) {
		this.adapter = adapter;
		this.groupName = groupName;
	}
	
	@Override
	public void onClick (DialogInterface dialog, final int which) {
		try {
			// The group's paths are copied to an array first; if the name is no longer in the map,
			// this throws before anything changes and the error is only logged.
			final String [] items = (String []) ((TreeSet) adapter.groups.get(groupName)).toArray(new String[((TreeSet) adapter.groups.get(groupName)).size()]);
			for (final String item : items) {
				adapter.selectedItems.remove(item);
			}
			adapter.groups.remove(groupName);
			adapter.selectedItems.remove(groupName);
			adapter.listener.refresh();
			adapter.notifyDataSetChanged();
		} catch (final Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}

}
