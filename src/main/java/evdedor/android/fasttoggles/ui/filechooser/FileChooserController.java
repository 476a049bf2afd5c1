/*
 * Every move goes through show, which records the path, puts a new FileListFragment that shares
 * the same selection list into the container, and reports root, folder and selection to the host.
 * Clicks and long clicks come from the list: folders open or toggle, and files toggle or preview.
 * The selection list is changed in place, so the host and every fragment see one object.
 */
package evdedor.android.fasttoggles.ui.filechooser;

import android.content.Context;

import evdedor.android.fasttoggles.ui.audio.AudioListenDialog;
import evdedor.android.fasttoggles.ui.filechooser.files.FileChooserHost;
import evdedor.android.fasttoggles.ui.filechooser.files.FileItem;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.io.File;
import java.util.ArrayList;

/**
 * The file chooser's controller: it holds the shared selection, the root and the current folder,
 * shows the current folder's FileListFragment in the host's container, and tells the host after
 * each change.
 */
public class FileChooserController {

	private final FileChooserHost host;
	private final int containerId;
	/**
	 * The caller's list is kept as given, so the caller sees every change made here.
	 */
	private final ArrayList<String> selected;
	private final boolean dirsOnly;
	private final boolean readOnly;
	private final Context context;
	private String rootPath;
	private String currentPath;
	private FileListFragment fragment;

	public FileChooserController(FileChooserHost host, int containerId, String rootPath, String currentPath, ArrayList selected,
			boolean dirsOnly, boolean readOnly, Context context) {
		this.host = host;
		this.containerId = containerId;
		this.rootPath = rootPath;
		this.selected = selected != null ? selected : new ArrayList<String>();
		this.dirsOnly = dirsOnly;
		this.readOnly = readOnly;
		this.context = context;
		// A null current path, or one not starting with the root string, opens the root instead.
		show(currentPath != null && currentPath.startsWith(rootPath) ? currentPath : rootPath);
	}

	private void show(String path) {
		currentPath = path;
		fragment = new FileListFragment(this, selected, dirsOnly, path, readOnly);
		// commitAllowingStateLoss lets the folder change even after the host has saved its state,
		// though the change can then be lost on restore.
		host.getChooserFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
		changed();
	}

	private void changed() {
		host.onSelectionChanged(rootPath, currentPath, selected);
	}

	/** The selected paths. */
	public ArrayList<String> getSelected() {
		return selected;
	}

	/** The root folder. */
	public String getRootPath() {
		return rootPath;
	}

	/** The current folder. */
	public String getCurrentPath() {
		return currentPath;
	}

	/** Only folders are listed. */
	public boolean isDirsOnly() {
		return dirsOnly;
	}

	/** Clears the selection. */
	public void clearSelection() {
		selected.clear();
		// With no adapter yet, only the shared list is cleared.
		if (fragment.getAdapter() != null)
			fragment.getAdapter().clearSelection();
		changed();
	}

	/** Selects every item of the current folder, or unselects them all when all are selected. */
	public void toggleSelectAll() {
		if (fragment.getAdapter() != null)
			fragment.getAdapter().toggleSelectAll(selected);
		changed();
	}

	/** Goes up one folder, not above the root. */
	public void goUp() {
		if (!currentPath.equals(rootPath)) {
			File parent = new File(currentPath).getParentFile();
			// getParentFile is null at the file system top, and that case or a parent outside the
			// root goes to rootPath: root /sdcard with current /sdcard/a/b opens /sdcard/a.
			show(parent == null || !parent.getAbsolutePath().startsWith(rootPath) ? rootPath : parent.getAbsolutePath());
		}
	}

	/** Before the state is saved: the listed items' marks are taken into the selection. */
	public void takeMarksIntoSelection() {
		if (fragment.getAdapter() == null)
			return;
		for (int i = 0; i < fragment.getAdapter().getCount(); i++) {
			FileItem item = (FileItem) fragment.getAdapter().getItem(i);
			String path = item.file.getAbsolutePath();
			// This only adds: items unmarked in the list stay in the selection, and the contains
			// check keeps out duplicates.
			if (item.selected && !selected.contains(path))
				selected.add(path);
		}
	}

	/** Opens another storage root. */
	public void openRoot(String path) {
		rootPath = path;
		show(path);
	}

	/** Creates the folder in the current one and lists it again. */
	public void createFolder(String name) {
		// mkdirs returns false when the folder exists or can't be made, and then the list is not
		// reloaded.
		if (new File(currentPath, name).mkdirs())
			fragment.reloadFiles();
	}

	/** A click: a folder opens; a file is selected or unselected. */
	public void itemClicked(FileItem item) {
		if (item.file.isDirectory())
			show(item.file.getAbsolutePath());
		else
			toggle(item);
	}

	/** A long click: a folder is selected or unselected; an image or a sound is previewed. */
	public void itemLongClicked(FileItem item) {
		// A null MIME type becomes empty, so it matches neither prefix and a long click on such a
		// file does nothing.
		String mime = item.mimeType != null ? item.mimeType : "";
		if (item.file.isDirectory()) {
			toggle(item);
		} else if (mime.startsWith("image/")) {
			ToggleIcons.createPreviewDialog(context, item.file).show();
		} else if (mime.startsWith("audio/")) {
			AudioListenDialog listen = new AudioListenDialog(context);
			listen.setFile(item.file);
			listen.show();
		}
	}

	private void toggle(FileItem item) {
		String path = item.file.getAbsolutePath();
		item.selected = !item.selected;
		// The path is added only when it is missing and is removed by value, so the list holds
		// each path at most once.
		if (item.selected && !selected.contains(path))
			selected.add(path);
		else if (!item.selected)
			selected.remove(path);
		changed();
	}
}
