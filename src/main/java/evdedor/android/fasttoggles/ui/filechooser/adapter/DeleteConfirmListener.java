/*
 * Handles the Yes button of the folder delete dialog. It reads the row position that the adapter
 * stored as the delete button's tag, deletes that folder through ToggleIcons.deleteRecursively,
 * then drops the row and redraws the list.
 */
package evdedor.android.fasttoggles.ui.filechooser.adapter;

import android.content.DialogInterface;
import android.view.View;

import evdedor.android.fasttoggles.ui.filechooser.files.FileItem;
import evdedor.android.fasttoggles.utils.ToggleIcons;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	private FileListAdapter adapter;
	private View view;

	DeleteConfirmListener(FileListAdapter adapter, View view)
	{
		this.adapter = adapter;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		final int position = ((Integer) view.getTag()).intValue();
		final FileItem item = (FileItem) adapter.items.get(position);
		// A folder already gone from disk leaves the list as it is.
		if (item.file.exists())
		{
			ToggleIcons.deleteRecursively(item.file);
			adapter.items.remove(position);
			adapter.notifyDataSetChanged();
		}
	}
}
