/*
 * Hosts the wallpaper-list screen and routes its action-bar menu to the attached fragment that
 * implements SelectionHost. The menu items are created hidden and exposed through the MenuHost
 * getters. Add-files opens ActivityFileChooser with the fragment's current selection, and the list
 * the chooser returns is handed back to the fragment. The system-images and clear items call the
 * fragment's own prompts. Each of these three actions does nothing while no fragment is attached
 * or the fragment reports itself locked.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.ui.filechooser.ActivityFileChooser;

import java.util.ArrayList;

public class ActivitySettingsWallpapersChange extends FragmentActivity implements MenuHost {

	private MenuItem clearDataItem;
	private MenuItem addFilesItem;
	private MenuItem addSystemItem;

	/**
	 * Set in onAttachFragment, and stays null until a SelectionHost fragment attaches.
	 */
	private SelectionHost wallpapersFragment;

	@Override
	public final MenuItem getClearDataMenuItem() {
		return clearDataItem;
	}
	@Override
	public final MenuItem getAddFilesMenuItem() {
		return addFilesItem;
	}
	@Override
	public final MenuItem getAddSystemMenuItem() {
		return addSystemItem;
	}
	
	@Override
	public final Context getContext() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11123 is the request code the add-files item uses to start the chooser. Only a result
		// code of 1 with a non-null file list updates the fragment.
		if (requestCode == 11123) {
			if ((resultCode == 1) && (data != null) && (data.getExtras() != null)) {
				ArrayList<String> selected = data.getExtras().getStringArrayList("file_chooser_selected_files");
				if (selected != null) {
					wallpapersFragment.setSelected(selected);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof SelectionHost) {
			wallpapersFragment = (SelectionHost) fragment;
		}
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_settings_wallpapers_change);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings_service_wallpapers_change, menu);
		clearDataItem = menu.findItem(R.id.id_menu_wallpapers_change_clear_data);
		addFilesItem = menu.findItem(R.id.id_menu_wallpapers_change_add_files);
		addSystemItem = menu.findItem(R.id.id_menu_wallpapers_change_add_system);
		if ((clearDataItem != null) && (addFilesItem != null)) {
			clearDataItem.setVisible(false);
			addFilesItem.setVisible(false);
			addSystemItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here report true, and any other item goes to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
			// The up/home button closes this screen.
			case android.R.id.home: {
				finish();
				break;
			}
			case R.id.id_menu_wallpapers_change_add_files: {
				if ((wallpapersFragment != null) && (! wallpapersFragment.isLocked())) {
					Intent intent = new Intent(getApplicationContext(), ActivityFileChooser.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					Bundle params = new Bundle();
					// Chooser options: files as well as folders, several at once, read-only, with
					// the fragment's current list preselected.
					params.putBoolean("param_dirs_only", false);
					params.putBoolean("param_single_select", false);
					params.putBoolean("param_read_only", true);
					params.putStringArrayList("file_chooser_selected_files", wallpapersFragment.getSelected());
					intent.putExtras(params);
					startActivityForResult(intent, 11123);
				}
				break;
			}
			case R.id.id_menu_wallpapers_change_add_system: {
				if ((wallpapersFragment != null) && (! wallpapersFragment.isLocked())) {
					wallpapersFragment.askLoadSystemImages();
				}
				break;
			}
			case R.id.id_menu_wallpapers_change_clear_data: {
				if ((wallpapersFragment != null) && (! wallpapersFragment.isLocked())) {
					wallpapersFragment.askClearData();
				}
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}
}
