/*
 * Shows storage locations as a list of text rows, one per StorageRoot, each giving its display
 * name. The constructor keeps the caller's list by reference, so getCount and getView read any
 * changes the caller makes to it.
 */
package evdedor.android.fasttoggles.ui.filechooser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.ui.filechooser.files.StorageRoot;

import java.util.List;

/**
 * This adapter displays a list of storage mounts.
 */
public final class StorageListAdapter extends BaseAdapter
{
	private final List items;
	private final Context context;

	public StorageListAdapter(final Context context, final List items)
	{
		this.items = items;
		this.context = context;
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(final int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent)
	{

		// A row is inflated only when the list view offers no recycled row to reuse.
		if (convertView == null)
		{
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.layout_fragment_filechooser_list_item_storage,
					parent, false);
		}

		final TextView txtLocation = (TextView) convertView
				.findViewById(R.id.id_fragment_filechooser_list_item_storage_text);
		// The name is set on every call because a recycled row still shows the name of the item it
		// held before.
		txtLocation.setText(((StorageRoot) getItem(position)).name);

		return convertView;
	}

}
