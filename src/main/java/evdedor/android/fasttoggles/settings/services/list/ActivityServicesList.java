/*
 * Presents the toggle services in an expandable list and hands the chosen service id back as the
 * activity result. The intent data, when present, is a service id (listMode); its group filter id
 * picks the group to auto-expand, and its presence selects grouping mode 1 instead of 2.
 * Long-pressing a service row checks root and parent-service requirements, then either finishes
 * with that id or, for a NOT_FREE service, opens a two-entry dialog whose listener classes share
 * dialogChoice and the result through this activity's package fields. The action-bar spinner
 * regroups the list, a search view filters it, and the expand/collapse item follows the expanded
 * groups.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.services.BaseServiceDialog;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.List;

public class ActivityServicesList extends Activity implements
	MenuItem.OnActionExpandListener, AdapterView.OnItemLongClickListener,
	ExpandableListView.OnGroupClickListener, SearchView.OnQueryTextListener  {

    /**
     * Latest BaseServiceDialog fragment attached here; onPause removes it.
     */
    private Fragment settingsFragment;
    /**
     * Package-visible so ServicesListSpinnerListener can replace its grouped items.
     */
    ServiceListAdapter adapter = null;
    ExpandableListView groupList = null;
    MenuItem expandCollapseItem = null;
    private MenuItem dropDownItem = null;
    /**
     * -1 when the intent has no data, otherwise the service id parsed from it; also the default
     * activity result.
     */
    private int listMode = -1;
    private SearchView searchView;

    /**
     * Group id that ServicesListSpinnerListener expands after regrouping; -1 unless a service was
     * passed in.
     */
    int groupFilterId = -1;
    /**
     * Index picked in the NOT_FREE dialog, written by ServicesListChoiceListener and read by
     * ServiceChoiceConfirmListener.
     */
    int dialogChoice = 0;

    /**
     * Returns 0 when there is no adapter; if a lookup throws, the count so far is returned after
     * logging.
     */
    final int countExpandedGroups() {
	int result = 0;
	try {
	    if (this.adapter != null) {
		for (int i = 0; i < this.adapter.getGroupCount(); i++) {
		    if (this.groupList.isGroupExpanded(i)) {
			result++;
		    }
		}
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: +[" + e.getMessage() + "]", e);
	}
	return result;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
	try {
	    // Other fragment types are ignored; a later dialog fragment replaces the earlier
	    // reference.
	    if (fragment instanceof BaseServiceDialog) {
		BaseServiceDialog serviceFragment = (BaseServiceDialog) fragment;
		this.settingsFragment = (Fragment) serviceFragment;
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: +[" + e.getMessage() + "]", e);
	}
	super.onAttachFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// super.onCreate runs in finally, after the layout is set, and runs even when setup throws.
	try {
	    this.setContentView(R.layout.layout_activity_services_list);
	    this.groupList = (ExpandableListView) this
		    .findViewById(R.id.id_activity_services_list);
	    this.groupList.setOnItemLongClickListener(this);
	    this.groupList.setGroupIndicator(null);
	    this.groupList.setOnGroupClickListener(this);

	    if ((this.getIntent() != null) && (this.getIntent().getData() != null)) {
		// Non-numeric data throws here, leaving listMode -1 and no adapter; the catch below logs
		// it.
		this.listMode = Integer.valueOf((this.getIntent().getData())
			.toString());
	    } else {
		this.listMode = -1;
	    }
	    if (this.listMode != -1) {
		this.groupFilterId = ServiceRegistry.getService(this.listMode)
			.getGroupFilterId();
	    }

	    // The grouping mode matches the spinner position chosen in onCreateOptionsMenu, which the
	    // spinner listener passes to groupServices.
	    if (this.listMode == -1) {
		this.adapter = new ServiceListAdapter(
			ServiceRegistry.groupServices(
				2,
				ServiceRegistry.getSettings().getWidgetId()),
			this, this.listMode);
	    } else {
		this.adapter = new ServiceListAdapter(
			ServiceRegistry.groupServices(
				1,
				ServiceRegistry.getSettings().getWidgetId()),
			this, this.listMode);
	    }
	    this.groupList.setAdapter(this.adapter);

	    final ActionBar actionBar = this.getActionBar();
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(true);
	    actionBar.setTitle("");

	    // Back or home therefore returns listMode unless a selection overrides it.
	    this.setResult(this.listMode);
	    ToggleService s = ServiceRegistry.getService(ServiceRegistry
		    .getLastServiceId());
	    if (s != null) {
		s.checkAppStatus(null, null, null, this,
			this.findViewById(R.id.id_activity_services_main));
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: +[" + e.getMessage() + "]", e);
	} finally {
	    super.onCreate(savedInstanceState);
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	try {
	    this.getMenuInflater().inflate(R.menu.menu_activity_services_list,
		    menu);

	    final Spinner tabSpinner = (Spinner) menu.findItem(
		    R.id.id_activity_services_list_menu_list_drop_down)
		    .getActionView();

	    // Same mapping as onCreate: position 2 without a service, 1 with one; the listener
	    // attached below applies the grouping for the selected position.
	    if (this.listMode == -1) {
		tabSpinner
			.setSelection(2);
	    } else {
		tabSpinner
			.setSelection(1);
	    }

	    this.expandCollapseItem = menu
		    .findItem(R.id.id_activity_services_list_menu_list_action_col_exp);
	    this.dropDownItem = menu
		    .findItem(R.id.id_activity_services_list_menu_list_drop_down);

	    MenuItem searchMenuItem = menu.findItem(R.id.search);
	    searchMenuItem
		    .setOnActionExpandListener((MenuItem.OnActionExpandListener) this);
	    this.searchView = (SearchView)searchMenuItem.getActionView();
	    searchMenuItem
	    	.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
		        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

	    SearchManager searchManager = (SearchManager) this
		    .getSystemService(Context.SEARCH_SERVICE);
	    // Starts from this activity's own searchable info, which is replaced by the last global
	    // searchable whose suggest authority begins with "applications".
	    if (null != searchManager) {
		List<SearchableInfo> idExcludedActivities = searchManager
			.getSearchablesInGlobalSearch();
		SearchableInfo searchableInfo = searchManager
			.getSearchableInfo(this.getComponentName());
		for (SearchableInfo sinfo : idExcludedActivities) {
		    if (sinfo.getSuggestAuthority() != null
			    && sinfo.getSuggestAuthority().startsWith(
				    "applications")) {
			searchableInfo = sinfo;
		    }
		}
		searchView.setSearchableInfo(searchableInfo);
	    }

	    searchView.setOnQueryTextListener(this);

	    tabSpinner
		    .setOnItemSelectedListener(new ServicesListSpinnerListener(
			    this));
	    // Returning false when anything above fails keeps the menu from showing.
	    return true;
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: +[" + e.getMessage() + "]", e);
	}
	return false;
    }

    @Override
    protected void onDestroy() {
	try {
	    // Errors here, such as a missing adapter after a failed onCreate, are ignored so onDestroy
	    // still completes.
	    this.adapter.clearCache();
	    System.gc();
	} catch (Exception e) {
	}
	super.onDestroy();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
	    long id) {
	try {
	    // Runs before the list toggles the group, so the expanded state is the one before the
	    // click. Opening a group means one is open, giving the collapse icon; closing the only
	    // open group gives expand, while closing one of two leaves one open and keeps collapse.
	    if (!parent.isGroupExpanded(groupPosition)) {
		this.expandCollapseItem.setIcon(this.getResources().getDrawable(R.drawable.ics_collapse));
	    } else {
		if (countExpandedGroups() > 1) {
		    this.expandCollapseItem.setIcon(this.getResources().getDrawable(R.drawable.ics_collapse));
		} else {
		    this.expandCollapseItem.setIcon(this.getResources().getDrawable(R.drawable.ics_expand));
		}
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: +[" + e.getMessage() + "]", e);
	}

	// false lets the list perform its own expand or collapse.
	return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position,
	    long id) {
	try {
	    // The tag holds the row's view type; 0 marks a service row, and other rows fall through to
	    // return false.
	    int viewType = (Integer) v.getTag();
	    if (viewType == 0) {
		ServiceItem itemService = (ServiceItem) parent
			.getItemAtPosition(position);
		// Root is treated as unavailable unless the setting says otherwise.
		Boolean isRooted = ServiceRegistry.getSettings().get(
			"root_enabled", false);

		ToggleService selectedItem = ServiceRegistry
			.getService(itemService.serviceId);
		if (selectedItem != null) {
		    int result = itemService.serviceId;
		    if (selectedItem.isNeedRoot() && !isRooted) {
			Toast.makeText(
				this,
				this.getResources().getString(
					R.string.label_need_root),
				Toast.LENGTH_SHORT).show();

		    } else if (!selectedItem.hasParent()
			    || ServiceRegistry.getSettings()
				    .isServiceEnabled(
					    selectedItem.getParentId())) {
			if (selectedItem.getCurrentStatus() == ToggleState.NOT_FREE) {
			    // Reset so it matches item 0, which the dialog shows as checked.
			    dialogChoice = 0;
			    ToggleService s = ServiceRegistry
				    .getService(ServiceRegistry
					    .getLastServiceId());
			    CharSequence[] items = new CharSequence[2];
			    items[0] = s.getServiceExternalName() + " - "
				    + s.getPrice();
			    items[1] = Html.fromHtml(this.getResources()
				    .getString(R.string.label_demo_mode));
			    AlertDialog.Builder builder = new AlertDialog.Builder(
				    this);
			    builder.setTitle(R.string.app_name)
				    .setPositiveButton(
					    new String("OK"),
					    new ServiceChoiceConfirmListener(this,
						    result))
				    .setNegativeButton(
					    R.string.label_dialog_cancel,
					    new DialogDismissListener(this))
				    .setSingleChoiceItems(items, 0, new ServicesListChoiceListener(this));
			    builder.create();
			    builder.show();
			} else {
			    // Allowed services finish at once with their id as the result.
			    this.setResult(itemService.serviceId, this.getIntent());
			    this.finish();
			}
		    } else {
			// The parent service is disabled; the toast names it when it can be found.
			String s = this.getResources().getString(
				R.string.label_service_wallpapers_change_must_be_main);
			ToggleService p = ServiceRegistry.getService(selectedItem
				.getParentId());
			if (p != null) {
			    s = s + " [" + p.getServiceExternalName() + "]";
			}
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		    }
		}

		// Consumes the long press on service rows even when only a toast was shown.
		return true;
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: +[" + e.getMessage() + "]", e);
	}
	return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
	// With search closed, the expand/collapse and drop-down items come back.
	this.expandCollapseItem.setVisible(true);
	this.dropDownItem.setVisible(true);
	return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
	this.expandCollapseItem.setVisible(false);
	this.dropDownItem.setVisible(false);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	boolean result = false;
	try {
	    switch (item.getItemId()) {
	    case R.id.id_activity_services_list_menu_list_action_col_exp: {
		if (this.adapter != null) {
		    // Acts as a toggle: if any group is open all are collapsed, otherwise all expand; e.g.
		    // 1 of 5 open collapses that one.
		    if (this.countExpandedGroups() > 0) {
			item.setIcon(this.getResources().getDrawable(R.drawable.ics_expand));
			for (int i = 0; i < this.adapter.getGroupCount(); i++) {
			    this.groupList.collapseGroup(i);
			}
		    } else {
			item.setIcon(this.getResources().getDrawable(R.drawable.ics_collapse));
			for (int i = 0; i < this.adapter.getGroupCount(); i++) {
			    this.groupList.expandGroup(i);
			}
		    }
		}
		result = true;
		break;
	    }
	    case android.R.id.home:
		this.finish();
		result = true;
		break;
	    default:
		result = super.onOptionsItemSelected(item);
		break;
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: +[" + e.getMessage() + "]", e);
	}
	return result;
    }

    @Override
    protected void onPause() {
	try {
	    // The dialog fragment is removed and the back stack popped so it is gone when the activity
	    // returns.
	    if (this.settingsFragment != null) {
		final FragmentTransaction transaction = this
			.getFragmentManager().beginTransaction();
		transaction.hide(this.settingsFragment);
		transaction.detach(this.settingsFragment);
		transaction.remove(this.settingsFragment);
		transaction.commit();
		this.getFragmentManager().popBackStack();
		this.settingsFragment = null;
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: +[" + e.getMessage() + "]", e);
	}
	super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
	// Clearing the query removes the filter; non-empty text returns false, so filtering happens
	// only on submit.
	if (((null == newText) || "".equals(newText))) {
	    adapter.getFilter().filter("");
	    return true;
	}
	return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
	adapter.getFilter().filter(query);
	return true;
    }
}
