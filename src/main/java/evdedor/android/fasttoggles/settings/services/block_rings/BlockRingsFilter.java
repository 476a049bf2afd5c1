package evdedor.android.fasttoggles.settings.services.block_rings;

import android.util.SparseArray;
import android.widget.Filter;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbers;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbersGroups;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Custom filter to find contacts either by name or phone number. Filters active contact list, active group list along with inactive groups list.
 * 
 */
final class BlockRingsFilter extends Filter {

	private BlockRingsAdapter adapter;
	/**
	 * Built on the filter's thread and handed to the adapter in publishResults, on the UI thread.
	 */
	private SparseArray groupMap;

	BlockRingsFilter(BlockRingsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected final FilterResults performFiltering(CharSequence constraint) {
		FilterResults result = new FilterResults();
		result.count = adapter.allItems.size();
		result.values = adapter.allItems;
		try {
			// A null or blank query restores all groups. Otherwise the match is a case-insensitive
			// substring of the name or phone number, using the untrimmed query.
			if ((constraint != null) && ((constraint == null) || (!"".equals(constraint.toString().trim())))) {
				ArrayList filteredItems = new ArrayList();
				groupMap = new SparseArray();
				for (int i = 0; i < adapter.allItems.size(); i++) {
					ItemPhoneNumbers item = ((ItemPhoneNumbers)adapter.allItems.get(i));
					// filter based on the display name OR the phone number in the contact item
					if (((item.name != null) && (item.name.toLowerCase().indexOf(constraint.toString().toLowerCase()) >= 0)) ||
						((item.phoneNumber != null) && (item.phoneNumber.toLowerCase().indexOf(constraint.toString().toLowerCase()) >= 0))) {
						filteredItems.add(item);
						ItemPhoneNumbersGroups groups = (ItemPhoneNumbersGroups)groupMap.get(item.groupId);
						if (groups == null) {
							// no group to add item to
							groups = (ItemPhoneNumbersGroups)((ItemPhoneNumbersGroups)adapter.allGroups.get(item.groupId)).clone();
							groups.memberIds.clear();
						}
						// The index of the item just added, e.g. the third match gets 2.
						groups.memberIds.add(filteredItems.size() - 1);
						groupMap.put(item.groupId, groups);
					}
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			}
			else {
				groupMap = adapter.allGroups.clone();
			}
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void publishResults(CharSequence constraint, FilterResults results) {
		// With no match, groupMap is empty, so nothing shows and visibleItems is left as it was.
		adapter.groupMap = groupMap;
		if (results.count == 0) {
			adapter.notifyDataSetInvalidated();
		}
		else {
			adapter.visibleItems = (ArrayList)results.values;
			adapter.notifyDataSetChanged();
		}
	}
}
