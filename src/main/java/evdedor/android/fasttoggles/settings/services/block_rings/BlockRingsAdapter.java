/*
 * Backs an expandable list of phone numbers grouped by contact group, with a check box for each
 * number. Each group in groupMap holds memberIds, which are indexes into visibleItems, so every
 * child lookup goes through the group's member list to reach an item. A click on a row toggles
 * that item's enabled flag, and a click on a group check box sets the flag on all of its members.
 * getFilter hands out a BlockRingsFilter, which replaces visibleItems and groupMap, while allItems
 * and allGroups keep the unfiltered data to filter from.
 */
package evdedor.android.fasttoggles.settings.services.block_rings;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbers;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbersGroups;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Custom adapter to render a list of contacts along with their groups. Maintains a list of active/selected contacts for caller blocking and provides filtering over
 * the list.
 * 
 */
public final class BlockRingsAdapter extends BaseExpandableListAdapter implements View.OnClickListener, Filterable {

	private LayoutInflater inflater;
	/**
	 * visibleItems is what the list shows, and allItems is the unfiltered snapshot that
	 * BlockRingsFilter searches. Both are package-visible so the filter can read and replace them.
	 */
	ArrayList visibleItems, allItems;
	/**
	 * Keyed by group id with ItemPhoneNumbersGroups values. groupMap matches visibleItems, and
	 * allGroups matches allItems.
	 */
	SparseArray groupMap, allGroups;

	public BlockRingsAdapter(Context context, ArrayList items, SparseArray groups) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.visibleItems = items;
		this.groupMap = groups;

		// save the original list of items for filtering and the original group list so any items that are filtered out and then re-introduced can be added to the correct
		// group
		this.allItems = (ArrayList)items.clone();
		// Both clones are shallow: the list and map are new but hold the same item and group
		// objects, so an enabled flag changed through visibleItems is also seen in allItems.
		this.allGroups = groups.clone();
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// groupPosition indexes the SparseArray in ascending key order and is not the group id;
		// for example, with keys -2, -1 and 5, position 0 is the -2 group. childPosition indexes
		// memberIds, whose value indexes visibleItems.
		int index = ((ItemPhoneNumbersGroups)this.groupMap.valueAt(groupPosition)).memberIds.get(childPosition);
		return this.visibleItems.get(index);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		int index = ((ItemPhoneNumbersGroups)this.groupMap.valueAt(groupPosition)).memberIds.get(childPosition);
		// The id is the item's priority field, the same value buildGroups matches against the
		// contact id. hasStableIds relies on it.
		return ((ItemPhoneNumbers)this.visibleItems.get(index)).priority;
	}

	@Override
	public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View childItem = convertView;
		if (childItem == null) {
			childItem = inflater.inflate(R.layout.layout_fragment_settings_inc_block_ring_item, parent, false);
		}
		try {
			// The lookup sits inside the try, so an out-of-range index is logged and the row comes
			// back unfilled instead of throwing.
			int index = ((ItemPhoneNumbersGroups)this.groupMap.valueAt(groupPosition)).memberIds.get(childPosition);

			// setup the list item components
			LinearLayout childItemLayout = (LinearLayout)childItem.findViewById(R.id.id_block_rings_item_layout);
			// The whole row is the click target. onClick finds the check box inside the row and
			// reads the index stored in its tag.
			childItemLayout.setOnClickListener(this);

			TextView nameInfo = (TextView)childItem.findViewById(R.id.id_block_rings_item_text);
			CheckBox itemSettings = (CheckBox)childItem.findViewById(R.id.id_block_rings_item_cb);

			// setup the list items data values
			String strInfo = ((ItemPhoneNumbers)this.visibleItems.get(index)).phoneNumber;
			// Parts are joined with " - "; for example, number 555, name Ann and no normalized
			// number give "555 - Ann".
			if (((ItemPhoneNumbers)this.visibleItems.get(index)).name != null) {
				strInfo = strInfo + " - " + ((ItemPhoneNumbers)this.visibleItems.get(index)).name;
			}
			if (((ItemPhoneNumbers)this.visibleItems.get(index)).normalizedNumber != null) {
				strInfo = strInfo + " - " + ((ItemPhoneNumbers)this.visibleItems.get(index)).normalizedNumber;
			}
			nameInfo.setText(strInfo);
			itemSettings.setChecked(((ItemPhoneNumbers)this.visibleItems.get(index)).enabled);
			// The tag stores the visibleItems index, so onClick updates the right item even though
			// row views are reused.
			itemSettings.setTag(index);
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return childItem;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return ((ItemPhoneNumbersGroups)this.groupMap.valueAt(groupPosition)).memberIds.size();
	}

	@Override
	public final Filter getFilter() {
		return new BlockRingsFilter(this);
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return this.groupMap.valueAt(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return this.groupMap.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return ((ItemPhoneNumbersGroups)this.groupMap.valueAt(groupPosition)).groupId;
	}

	@Override
	public final View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		View group = convertView;
		if (group == null) {
			group = inflater.inflate(R.layout.layout_fragment_settings_inc_block_ring_item_group, parent, false);
		}
		try {
			// check/uncheck all of this groups children
			CheckBox itemSettings = (CheckBox)group.findViewById(R.id.id_block_rings_item_group_cb);
			// The group box is shown checked when at least one member is enabled.
			itemSettings.setChecked(this.isGroupChecked(groupPosition));
			// The tag holds the group position, which onClick passes to valueAt.
			itemSettings.setTag(groupPosition);
			itemSettings.setOnClickListener(this);

			// display the group info
			TextView groupText = (TextView)group.findViewById(R.id.id_block_rings_item_group_text);
			ItemPhoneNumbersGroups grp = (ItemPhoneNumbersGroups)getGroup(groupPosition);
			// Shows the group's toString plus its member count, for example "Family (3)".
			groupText.setText(grp.toString() + " (" + String.valueOf(getChildrenCount(groupPosition)) + ")");

			ImageView expander = (ImageView)group.findViewById(R.id.id_block_rings_item_group_image);

			if (isExpanded) {
				expander.setImageResource(R.drawable.ics_collapse);
			}
			else {
				expander.setImageResource(R.drawable.ics_expand);
			}

			group.setBackgroundResource(R.drawable.drw_global_item_list_normal_group);
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return group;
	}

	/**
	 * Returns true as soon as one member is enabled. It returns false for an empty group or on any
	 * error.
	 */
	private boolean isGroupChecked(int groupPosition) {
		try {
			ItemPhoneNumbersGroups grp = (ItemPhoneNumbersGroups)this.groupMap.valueAt(groupPosition);
			for (int i = 0; i < grp.memberIds.size(); i++) {
				if (((ItemPhoneNumbers)this.visibleItems.get(grp.memberIds.get(i))).enabled) return true;
			}
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return false;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public final void onClick(View v) {
		try {
			switch (v.getId()) {
			// Row click flips the check box inside the row and copies its new state to the item
			// whose index is in the tag. No notify is needed, because the row already shows the
			// new state.
			case R.id.id_block_rings_item_layout:
				CheckBox itemSettings = (CheckBox)v.findViewById(R.id.id_block_rings_item_cb);
				if (itemSettings != null) {
					itemSettings.setChecked(!itemSettings.isChecked());
					Integer index = (Integer)itemSettings.getTag();
					((ItemPhoneNumbers)this.visibleItems.get(index)).enabled = itemSettings.isChecked();
				}
				break;
			case R.id.id_block_rings_item_group_cb:
				Integer groupId = (Integer)v.getTag();
				CheckBox group = (CheckBox)v;
				// The check box has already toggled itself before this listener runs, so isChecked
				// is the new state. For example, a group shown checked because one member is
				// enabled becomes unchecked, and all of its members are disabled.
				boolean isChecked = group.isChecked();
				try {
					// set check group items and their children
					ItemPhoneNumbersGroups grp = (ItemPhoneNumbersGroups)this.groupMap.valueAt(groupId);
					for (int i = 0; i < grp.memberIds.size(); i++) {
						((ItemPhoneNumbers)this.visibleItems.get(grp.memberIds.get(i).intValue())).enabled = isChecked;
					}
				}
				catch (Exception e) {
					ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
				}

				// Redraws the child rows so their check boxes match the flags just set.
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}

	/**
	 * Called once loading is done. It takes new snapshots so later filtering works on the loaded
	 * items rather than on the empty lists the adapter started with.
	 */
	public final void setData(ArrayList items, SparseArray groups) {
		this.visibleItems = items;
		this.groupMap = groups;
		this.allItems = (ArrayList)items.clone();
		this.allGroups = groups.clone();
		notifyDataSetChanged();
	}
}
