package evdedor.android.fasttoggles.ui.filechooser.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.ui.filechooser.files.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the adapter to display files/folders.
 */
public final class FileListAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Package-visible so DeleteConfirmListener can remove rows directly. Holds FileItem objects,
	 * which are cast on every access.
	 */
	List items;
	private final Context context;
	private final LayoutInflater inflater;
	private boolean readOnly;

	/**
	 * 
	 * @param context
	 *            Context from hosting activity
	 * @param items
	 *            List of file items
	 * @param readOnly
	 *            Set to true to prevent user from deleting folders. Set to
	 *            false to allow.
	 */
	public FileListAdapter(final Context context, final List items,
			final boolean readOnly)
	{
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.readOnly = readOnly;
	}

	/**
	 * Set a new list of file items. This will automatically update the listview
	 * 
	 * @param items
	 *            the list of file items
	 */
	public final void setItems(final List items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Either select every item in the list or deselect every item in the list.
	 * 
	 * @param selectedPaths
	 *            An ArrayList to add/remove paths to.
	 */
	public final void toggleSelectAll(final ArrayList selectedPaths)
	{
		boolean select = false;
		// Counts items already selected. If the count equals the size, every item is deselected.
		// An empty list counts as fully selected (0 == 0).
		int selected = 0;
		// first, find out if all items are currently selected
		for (int i = 0; i < items.size(); i++)
		{
			if (((FileItem) items.get(i)).selected)
				selected++;
		}
		// all items selected? then deselect them all,
		// otherwise select all items.
		if (selected == items.size())
			select = false;
		else
			select = true;
		// iterate and add/remove
		for (int i = 0; i < items.size(); i++)
		{
			final FileItem item = (FileItem) items.get(i);
			item.selected = select;

			if (select)
			{
				// The contains check keeps selectedPaths free of duplicates when some items were
				// already selected before the toggle.
				if (!selectedPaths.contains(item.file.getAbsolutePath()))
					selectedPaths.add(item.file.getAbsolutePath());
			}
			else
			{
				if (selectedPaths.contains(item.file.getAbsolutePath()))
					selectedPaths.remove(item.file.getAbsolutePath());
			}
		}
		// Rows redraw from the changed selected flags.
		notifyDataSetChanged();
	}

	/**
	 * Get the number of items in this adapter
	 */
	@Override
	public final int getCount()
	{
		return this.items.size();
	}

	/**
	 * Get the object at a specific spot in the list of items
	 * @param position Get the position of the item
	 * @return Get the item from the adapter
	 */
	@Override
	public final Object getItem(final int position)
	{
		return this.items.get(position);
	}

	/**
	 * Get the item id
	 * @param position Get the position of the item
	 * @return Get the item id
	 */
	@Override
	public final long getItemId(final int position)
	{
		// Ids are plain positions, so an item's id changes when an earlier row is removed.
		return position;
	}

	/**
	 * Build the view for a file item.
	 * 
	 * @param position The position of the item in the list.
	 * @param convertView The convertView for this item. Can be null.
	 * @param parent The parent view to the item.
	 * @return final View The view item.
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent)
	{
		// inflate the basic view (convertView is not reused)
		final View view = inflater.inflate(
				R.layout.layout_fragment_filechooser_list_item_files, parent,
				false);
		// get items from the view
		final TextView txtName = (TextView) view
				.findViewById(R.id.id_fragment_filechooser_item_file_text);
		final TextView txtSizes = (TextView) view
				.findViewById(R.id.id_fragment_filechooser_item_file_size);
		final ImageButton btnDelDir = (ImageButton) view
				.findViewById(R.id.id_fragment_filechooser_item_file_delete_dir);

		String tempText = "";
		// Every row is inflated new, so nothing set on a previous row carries over. The selection
		// branch below needs no else to undo it.
		final FileItem item = (FileItem) this.getItem(position);
		// check to see if we can delete a folder.
		if (!item.file.isDirectory() || !item.file.canWrite()
				|| item.file.getName().toLowerCase()
						.contains("sdcard".toLowerCase()) || readOnly)
		{
			// The delete button is hidden for files, for folders that can't be written, for any
			// name containing "sdcard" in any case, and whenever readOnly is set.
			btnDelDir.setVisibility(View.GONE);
		}
		else
		{
			btnDelDir.setVisibility(View.VISIBLE);
			// The tag carries the row position that DeleteConfirmListener reads. One adapter
			// instance is the click listener for every row.
			btnDelDir.setTag(new Integer(position));
			btnDelDir.setOnClickListener(this);
		}
		// first, lets find a mime type:
		// images,music,videos and text files get special icons.
		// others get a common icon.
		// folders however show how many selected items they contain.
		final ImageView imgFile = (ImageView) view
				.findViewById(R.id.id_fragment_filechooser_item_file_image);
		if (item.file.isDirectory())
		{
			imgFile.setImageResource(R.drawable.ic_folder);
			// childCount is the number of selected paths below this folder. It appears in red
			// under the name only when above zero.
			if (item.childCount > 0)
				txtName.setText(Html.fromHtml(item.file.getName() + "<br />"
						+ "<font color=\"red\"><small>[" + item.childCount
						+ "]</small></font>"));
			else
				// no selected children?
				txtName.setText(item.file.getName());
		}
		else
		{
			String mime = item.mimeType;
			int res = R.drawable.ic_file;
			// A null or empty type keeps the generic file icon. The four prefixes are distinct, so
			// at most one test matches.
			if (mime != null && !"".equals(mime))
			{
				if (mime.toLowerCase().startsWith("image"))
					res = R.drawable.ic_image_icon;
				if (mime.toLowerCase().startsWith("video"))
					res = R.drawable.ic_media_icon;
				if (mime.toLowerCase().startsWith("audio"))
					res = R.drawable.ic_music_icon;
				if (mime.toLowerCase().startsWith("text"))
					res = R.drawable.ic_text_icon;
			}
			imgFile.setImageResource(res);

			// Only files get a size text. Folders never set it.
			tempText = item.sizeText;
			txtSizes.setText(tempText);
			txtName.setText(item.file.getName());
		}
		// selection logic
		if (item.selected)
		{
			// change the background color and disable
			// longclick callback
			if (Build.VERSION.SDK_INT >= 16)
			{
				// setBackground exists from SDK 16. Older versions fall back to
				// setBackgroundDrawable.
				view.setBackground(context.getResources().getDrawable(
						android.R.color.holo_green_light));
			}
			else
			{
				view.setBackgroundDrawable(context.getResources().getDrawable(
						android.R.color.holo_green_light));
			}
			// Long click is turned off only for selected rows.
			view.setLongClickable(false);
		}

		return view;

	}

	/**
	 * Deselect every item and reset the counts of selected children
	 */
	public final void clearSelection()
	{
		for (int i = 0; i < items.size(); i++)
		{
			final FileItem item = (FileItem) items.get(i);
			item.selected = false;
			// childCount is cleared too, so folders drop their red count marker.
			item.childCount = 0;
		}
		notifyDataSetChanged();
	}

	/**
	 * Callback for when a delete action occurs in this class
	 */
	@Override
	public final void onClick(final View v)
	{
		// v is the delete button. Its tag holds the row position used after the user confirms.
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(
						R.string.label_activity_filechooser_q_delete_folder)
				.setPositiveButton(R.string.label_dialog_yes,
						new DeleteConfirmListener(FileListAdapter.this, v))
				.setNegativeButton(R.string.label_dialog_no, null).show();
	}
}
