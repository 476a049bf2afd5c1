/*
 * Backs an expandable list where each group is a key of a sorted map and its children are the
 * paths in that key's sorted set. Positions are indexes into the map's key and value order, so
 * rows follow the sorted order of the map and sets. Row taps, the group checkbox and group
 * deletion all edit the shared selectedItems list, call the host's refresh and redraw the list.
 * Thumbnails come from a path-keyed map, and tapping a thumbnail opens a preview dialog.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.ui.filechooser.files.FileUtils;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

public final class WallpapersChangeAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	
	/**
	 * Group name to a TreeSet of path strings; it is package-visible so ClearGroupListener can
	 * remove a group, and it is the caller's map, not a copy.
	 */
	TreeMap groups;
	final SelectionHost listener;
	private final Context context;
	/**
	 * Paths currently chosen, shared with the caller; membership is tested with contains, so order
	 * does not matter here.
	 */
	ArrayList selectedItems;	
	private final LayoutInflater inflater;
    /**
     * Path to Bitmap; a path with no entry shows no image and its image cannot be tapped.
     */
    private TreeMap thumbnails;
	
	public WallpapersChangeAdapter (final Context context, final TreeMap groups, final ArrayList selectedItems, final TreeMap thumbnails, final SelectionHost listener) {
		this.groups = groups;
		this.listener = listener;
		this.context = context;
		this.selectedItems = selectedItems;
		this.thumbnails = thumbnails;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Adds each child path of the group at this position when checked, without adding duplicates,
	 * or removes each one when unchecked. The host's refresh runs once per child, and an
	 * out-of-range position throws before any change and is only logged.
	 */
	private void setGroupChecked (final int position, final boolean checked) {
		try {
			//Get all children from the group
			final String [] children = (String []) ((TreeSet) groups.values().toArray()[position]).toArray(new String [((TreeSet) groups.values().toArray()[position]).size()]);
			//Loop through every children
			for (final String child : children) {
				if (checked == true) {
					if (selectedItems.contains(child) == false) {
						selectedItems.add(child);
					}
				} else {
					if (selectedItems.contains(child) == true) {
						selectedItems.remove(child);
					}
				}
				//Ask refresh on the selected items
				listener.refresh();
			}
		} catch (final Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Answers the group checkbox's state. A group with three paths and one of them selected
	 * returns true; errors and empty groups return false.
	 */
	private boolean hasCheckedChild (final int position) {
		try {
			//Get all children from the group
			final String [] children = (String []) ((TreeSet) groups.values().toArray()[position]).toArray(new String [((TreeSet) groups.values().toArray()[position]).size()]);
			//Check if at least one child of this group is selected
			for (final String child : children) {
				if (selectedItems.contains(child) == true) {
					return true;
				}
			}
		} catch (final Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return false;
	}

	@Override
	public Object getChild (final int groupPosition, final int childPosition) {
		// An empty map returns an empty string, so callers that cast to String still get a value
		// instead of indexing an empty array.
		if (groups.size() == 0) {
			return new String("");
		} else {
			// The map and set are turned into arrays on every call, so each lookup costs time
			// proportional to their sizes.
			return ((TreeSet) groups.values().toArray()[groupPosition]).toArray()[childPosition];
		}
	}

	@Override
	public long getChildId (final int groupPosition, final int childPosition) {
		// The id comes from the path, not the position, so a row keeps its id when rows before it
		// shift; hasStableIds below reports this.
		return ((String) getChild(groupPosition, childPosition)).hashCode();
	}

	@Override
	public View getChildView (final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.layout_fragment_settings_wallpapers_change_item_image, parent, false);
			}
			final String path = (String) getChild(groupPosition, childPosition);
			final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.id_wallpapers_change_item_layout);
			layout.setOnClickListener(this);
			layout.setTag(path);
			final ImageView view = (ImageView) convertView.findViewById(R.id.id_wallpapers_change_item_image_file);
			//Clear a recycled thumbnail left in a reused view
			if (view.getDrawable() != null) {
				final Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
					view.setImageBitmap(null);
				}
			}
			// With a thumbnail, the image becomes a clickable target tagged with the path, which
			// onClick routes to the preview dialog.
			if (thumbnails.containsKey(path)) {						
				view.setImageBitmap((Bitmap) thumbnails.get(path));
				view.setTag(path);
				view.setOnClickListener(this);
				view.setClickable(true);
			} else {
				// A reused row drops the thumbnail and preview of the file it showed before.
				view.setImageBitmap(null);
				view.setTag(null);
				view.setOnClickListener(null);
				view.setClickable(false);
			}
			final TextView text = (TextView) convertView.findViewById(R.id.id_wallpapers_change_item_text);
			text.setText(FileUtils.baseName(path));
			// The checkbox only mirrors membership in selectedItems and gets no listener here; the
			// selection changes through the row layout's click.
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.id_wallpapers_change_item_cb);
			if (selectedItems.contains(path) == true) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			cb.setTag(path);
		} catch (final Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
			convertView = null;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount (final int groupPosition) {
		// Same empty-map guard as getChild, reporting no children.
		if (groups.size() == 0) {
			return 0;
		}
		return ((TreeSet) groups.values().toArray()[groupPosition]).size();
	}

	@Override
	public Object getGroup (final int groupPosition) {
		if (groups.size() == 0) {
			return new String("");
		}
		// The group object is its map key, the group name.
		return groups.keySet().toArray()[groupPosition];
	}

	@Override
	public int getGroupCount () {
		return groups.size();
	}

	@Override
	public long getGroupId (final int groupPosition) {
		// The group id is its position in the map's sorted keys.
		return groupPosition;
	}

	@Override
	public View getGroupView (final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.layout_fragment_settings_wallpapers_change_item_group, parent, false);
			}
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.id_wallpapers_change_item_group_cb);
			cb.setChecked(hasCheckedChild(groupPosition));
			cb.setTag(getGroup(groupPosition).toString());
			cb.setOnClickListener(this);
			final TextView text = (TextView) convertView.findViewById(R.id.id_wallpapers_change_item_group_text);
			text.setText(getGroup(groupPosition).toString() + " (" + String.valueOf(getChildrenCount(groupPosition)) + ")");
			final ImageButton button = (ImageButton) convertView.findViewById(R.id.id_wallpapers_change_item_group_delete);
			button.setOnClickListener(this);
			button.setTag(getGroup(groupPosition).toString());
			final ImageView view = (ImageView) convertView.findViewById(R.id.id_wallpapers_change_item_group_image);
			if (isExpanded == true) {
				view.setImageResource(R.drawable.ics_collapse);
			} else {
				view.setImageResource(R.drawable.ics_expand);
			}
			convertView.setBackgroundResource(R.drawable.drw_global_item_list_normal_group);
		} catch (final Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
			convertView = null;
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds () {
		return true;
	}

	@Override
	public boolean isChildSelectable (final int groupPosition, final int childPosition) {
		// Children are reported as not selectable, so taps are handled by the listeners this
		// adapter sets on each row's views.
		return false;
	}

	@Override
	public void onClick (final View view) {
		try {
			switch (view.getId()) {					
				// Previews only when the tag names an existing regular file, and only when a
				// dialog builder was returned.
				case R.id.id_wallpapers_change_item_view:
					String path = (String) view.getTag();
					final File file = new File(path);
					if (file.exists() && file.isFile()) {
						AlertDialog.Builder builder = ToggleIcons.createPreviewDialog(this.context, file);
						if (builder != null) builder.show();
					}
					break;
					
				case R.id.id_wallpapers_change_item_layout:
				    // Tapping a row flips that path in or out of the selection, then refreshes the
				    // host and redraws, which also updates the group checkbox.
				    path = (String) view.getTag();
				    if (selectedItems.contains(path) == false) {
				    	selectedItems.add(path);
				    } else {
				    	selectedItems.remove(path);
				    }
				    //Notify refresh of the selected items
				    listener.refresh();
					notifyDataSetChanged();	
					break;
					
				case R.id.id_wallpapers_change_item_image_file:
				    // Thumbnail taps open the preview for the path tagged in getChildView.
				    path = (String) view.getTag();
				    AlertDialog.Builder builder = ToggleIcons.createPreviewDialog(this.context, new File(path));
				    builder.show();
					break;
					
				case R.id.id_wallpapers_change_item_group_cb:
					final String group = (String) view.getTag();
					int i, index = 0;
					// Finds the group's position by scanning the sorted keys: with keys [A, B, C]
					// and tag "B", index ends at 1.
					for (i = 0; (i < groups.keySet().toArray().length) && (((String) groups.keySet().toArray()[i]).equals(group) == false); i++) {
						index++;
					}
					// The checkbox's new state is applied to every child of that group.
					setGroupChecked(index, ((CheckBox) view).isChecked());
					notifyDataSetChanged();
					break;
					
				case R.id.id_wallpapers_change_item_group_delete:
					final String name = (String) view.getTag();
					// Asks for confirmation; only "yes" runs ClearGroupListener, and "no" closes
					// the dialog without changes.
					new AlertDialog.Builder(this.context).setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.label_service_wallpapers_change_dialog_delete)
						.setPositiveButton(R.string.label_dialog_yes, new ClearGroupListener(this, name))
						.setNegativeButton(R.string.label_dialog_no, null)
						.show();
					break;
					
				default:
					break;
			}
		} catch (final Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}	
	
}
