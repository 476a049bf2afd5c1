/*
 * Hosts the block-rings settings fragment and gives it a search box in the action bar.
 * onCreateOptionsMenu attaches a SearchView with this activity as its query listener. Each text
 * change or submit is then passed on through SearchQueryListener.applyQuery to the fragment found
 * in onStart. The home button closes the activity.
 */
package evdedor.android.fasttoggles.settings.services.block_rings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import evdedor.android.fasttoggles.R;

import java.util.List;

/**
 * Class implementing the view activity showing the list of contacts in a Search supported listview.
 * 
 */
public class ActivitySettingsBlockRings extends Activity implements SearchView.OnQueryTextListener {

	private SearchView searchView;
	/**
	 * Set in onStart from the layout's fragment and null before then, so queries that arrive
	 * earlier are reported as unhandled by returning false.
	 */
	private SearchQueryListener settingsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_settings_inc_block_ring);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.label_service_block_rings_do_not_block_phone_numbers);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings_service_inc_block_ring, menu);

		MenuItem menuSearch = menu.findItem(R.id.action_search);
		searchView = (SearchView)menuSearch.getActionView();
		// SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW lets the item sit as an icon and expand into the
		// SearchView when tapped.
		menuSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		if (null != searchManager) {
			// Starts from this activity's own searchable info. The loop replaces it with the last
			// globally searchable entry whose suggest authority starts with "applications", if
			// there is one.
			List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();
			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			for (SearchableInfo inf : searchables) {
				if ((null != inf.getSuggestAuthority()) && (inf.getSuggestAuthority().startsWith("applications")))
					info = inf;
			}
			searchView.setSearchableInfo(info);
		}
		searchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			// Any item other than the home button goes to the default handling, and its result is
			// returned.
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		boolean res = false;
		if (null != settingsFragment) {
			settingsFragment.applyQuery(newText);
			res = true;
		}
		return res;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		boolean res = false;
		if (null != settingsFragment) {
			settingsFragment.applyQuery(query);
			res = true;
		}
		return res;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cast requires the fragment with this id to implement SearchQueryListener; if it does
		// not, a ClassCastException is thrown here.
		settingsFragment = (SearchQueryListener)getFragmentManager().findFragmentById(R.id.fragment_settings_block_rings);
	}
}
