package evdedor.android.fasttoggles.ui.filechooser.files;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Hosting activities of the file chooser implement this interface
 */
public interface FileChooserHost {
	/**
	 * Get the current activity fragment manager
	 * @return the fragment manager
	 */
	public FragmentManager getChooserFragmentManager();

	public void onSelectionChanged(String rootPath, String currentPath, ArrayList selectedFiles);
}
