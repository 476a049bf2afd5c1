/*
 * Hosts the call-recording settings fragment and acts as its CallsRecordCallbacks: the fragment
 * asks it to open the folder chooser through putValue and reports tab switches through
 * onTabChanged. The chooser's answer comes back in onActivityResult and is pushed into the
 * fragment with setPath and setRootPath. The action bar's search item is shown only while the list
 * tab is active, and each query typed there is forwarded to the fragment's applyQuery for
 * filtering. The fragment reference is captured in onAttachFragment, so every callback that
 * touches it checks for null first.
 */
package evdedor.android.fasttoggles.settings.services.calls_record;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.ui.filechooser.ActivityFileChooser;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettingsCallsRecord extends Activity implements SearchView.OnQueryTextListener, CallsRecordCallbacks {

	private FragmentSettingsCallsRecord fragment;
	private MenuItem searchMenuItem;
	private SearchView searchView;

	/**
	 * Opens ActivityFileChooser in single-selection, folders-only mode, starting at the current
	 * path and bounded by the root path; request code 11123 is what onActivityResult matches to
	 * pick out this answer.
	 */
	@Override
	public final void putValue(String path, String rootPath) {
		Intent fileIntent = new Intent(getApplicationContext(), ActivityFileChooser.class);
		fileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Bundle param = new Bundle();
		param.putBoolean("param_dirs_only", true);
		param.putBoolean("param_single_select", true);
		param.putString("param_root_path", rootPath);
		param.putString("param_default_path", path);
		fileIntent.putExtras(param);
		startActivityForResult(fileIntent, 11123);
	}

	@Override
	public final Context getContext() {
		return ActivitySettingsCallsRecord.this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every part of the reply is optional; each one is applied only when present and when a
		// fragment is attached, so a reply with just a root path leaves the path unchanged.
		if (requestCode == 11123 && resultCode == 1 && data != null && data.getExtras() != null) {

			// This runs before the selection is applied, so when both are returned the selected
			// folder replaces the default path.
			String defaultPath = data.getExtras().getString("param_default_path");
			if (fragment != null && defaultPath != null) {
				fragment.setPath(defaultPath);
			}

			ArrayList<String> selected = data.getExtras().getStringArrayList("file_chooser_selected_files");
			if (fragment != null && selected != null && selected.size() > 0) {
				// Single-select mode was requested, so only the first selected entry is used; an
				// empty list leaves the path as it was.
				fragment.setPath(selected.get(0));
			}

			String rootPath = data.getExtras().getString("param_root_path");
			if (fragment != null && rootPath != null) {
				fragment.setRootPath(rootPath);
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Keeps only the settings fragment; other fragments attached to this activity are ignored
		// and do not replace the stored reference.
		if (fragment != null && fragment instanceof FragmentSettingsCallsRecord) {
			this.fragment = (FragmentSettingsCallsRecord) fragment;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_settings_calls_record);

		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.service_name_calls_record);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_settings_service_calls_record, menu);

		searchMenuItem = menu.findItem(R.id.action_search);
		// Hidden at first because the fragment opens on the settings tab; onTabChanged makes it
		// visible on the list tab.
		searchMenuItem.setVisible(false);
		searchView = (SearchView) searchMenuItem.getActionView();

		searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (sm != null) {
			List<SearchableInfo> lst = sm.getSearchablesInGlobalSearch();
			// Starts from this activity's own searchable info, which may be null.
			SearchableInfo info = sm.getSearchableInfo(getComponentName());
			// Walks every global searchable and keeps the last one whose suggest authority begins
			// with "applications"; when none matches, the activity's own info stays in use.
			for (SearchableInfo inf : lst) {
				if (inf.getSuggestAuthority() != null && inf.getSuggestAuthority().startsWith("applications")) {
					info = inf;
				}
			}
			searchView.setSearchableInfo(info);
		}
		searchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up button closes this screen instead of navigating to a parent activity.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		boolean result = false;
		// Returns false while no fragment is attached, so the SearchView's default handling
		// applies.
		if (fragment != null) {
			fragment.applyQuery(query);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		boolean result = false;
		if (fragment != null) {
			fragment.applyQuery(query);
			result = true;
		}
		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public final void onTabChanged(String tabId) {
		// The main tab has nothing to filter: an open search view is collapsed first, then the
		// item is hidden. searchView is null until the options menu has been created, which guards
		// the collapse.
		if (tabId.equals("calls_record_tab_main")) {
			if (searchView != null && searchView.isShown()) {
				searchMenuItem.collapseActionView();
			}
			if (searchMenuItem != null) {
				searchMenuItem.setVisible(false);
			}
		} else {
			if (searchMenuItem != null) {
				searchMenuItem.setVisible(true);
			}
		}
	}
}
