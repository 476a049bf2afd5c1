/*
 * Dialog handler that removes from the fragment's checked list every entry naming an existing
 * regular file, then refreshes the fragment; nothing happens when the list is null.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

final class DeleteFilesListener implements DialogInterface.OnClickListener {
	
	private FragmentSettingsWallpapersChange fragment;

	DeleteFilesListener (final FragmentSettingsWallpapersChange fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which) {
		if (this.fragment.checkedList != null) {
			synchronized (this.fragment.checkedList) {
				// Holding the list's lock and looping over a copy lets entries be removed without
				// shifting the indexes being read.
				final ArrayList checked = (ArrayList) this.fragment.checkedList.clone();
				for (int i = 0; i < checked.size(); i++) {
					final File file = new File((String) checked.get(i));
					if (file.isFile() == true) {
						this.fragment.checkedList.remove(checked.get(i));
					}
				}
			}
			this.fragment.refresh();
		}		
	}

}
