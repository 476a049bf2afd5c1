/*
 * Shows the user's phone numbers in an expandable list grouped by contact group and keeps track of
 * which ones are checked for blocking. On a fresh start, onCreate builds the adapter on empty
 * lists and launches LoadDataTask. That task fills items and groups off the UI thread, then calls
 * refreshList to hand them to the adapter and swap the progress bar for the list. On a restore,
 * the saved lists are used and onCreateView refreshes at once. Search text arrives through
 * applyQuery and goes to the adapter's filter, and onStop writes the enabled numbers back to the
 * settings.
 */
package evdedor.android.fasttoggles.settings.services.block_rings;

import android.app.Fragment;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.PhoneNumberLoader;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbers;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbersGroups;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Fragment containing a simple view with the list of contacts in an expandable listview.
 * 
 */
public class FragmentSettingsBlockRings extends Fragment implements SearchQueryListener {

	/**
	 * The phone numbers saved as blocked. Filled by LoadDataTask or by a restore, and rebuilt from
	 * items in onStop.
	 */
	ArrayList checkedNumbers;
	ArrayList items;
	SparseArray groups;
	/**
	 * Scopes the settings key for the blocked list; taken from the intent extra, or -1 when
	 * absent.
	 */
	int serviceId;
	private BlockRingsAdapter adapter;
	private ExpandableListView listView;
	private ProgressBar loadingBar;

	/**
	 * Retrieve all contact groups along with their members and create a group category to hold all numbers from groups that are not synced. Return an indexed map of
	 * group objects, indexed by group id.
	 */
	final SparseArray buildGroups() {
		SparseArray groupList = new SparseArray();
		try {
			// Reading from the summary URI makes SUMMARY_WITH_PHONES available, so the selection
			// can keep only groups that have contacts with phone numbers.
			String[] projection = new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.SUMMARY_WITH_PHONES};

			// hidden groups that still hold contacts with phone numbers
			String selection = ContactsContract.Groups.GROUP_VISIBLE + " = 0 and " + projection[2] + " > 0";
			Cursor qryGroups = getActivity().getContentResolver()
					.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection, selection, null, ContactsContract.Groups.TITLE + " ASC");
			while (qryGroups.moveToNext()) {
				// get group basic data
				long groupId = qryGroups.getLong(qryGroups.getColumnIndex(projection[0]));
				String groupTitle = qryGroups.getString(qryGroups.getColumnIndex(projection[1]));
				// Group ids are narrowed to int because SparseArray keys are ints.
				ItemPhoneNumbersGroups grp = new ItemPhoneNumbersGroups((int)groupId, groupTitle);
				grp.memberIds = new ArrayList();
				groupList.put((int)groupId, grp);
			}
			qryGroups.close();

			String groupColContactId = ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID;
			String groupColId = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID;
			String groupColName = ContactsContract.Contacts.DISPLAY_NAME;
			String[] strProjection = {groupColContactId, groupColId, groupColName};
			// The ? is bound to the group membership MIME type, so only membership rows of
			// contacts that have a phone number come back.
			String strSelection = ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
			String strSortOrder = groupColName + " ASC";
			String[] strSortArgs = {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE};

			qryGroups = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
																 strProjection,
																 strSelection,
																 strSortArgs,
																 strSortOrder);
			while (qryGroups.moveToNext()) {
				// link member contact to their group using contact id
				int groupMemberId = qryGroups.getInt(qryGroups.getColumnIndex(strProjection[0]));
				// GROUP_ROW_ID is read as a string and parsed. Rows whose group is not in
				// groupList are skipped below.
				int grpId = Integer.valueOf(qryGroups.getString(qryGroups.getColumnIndex(strProjection[1])));
				ItemPhoneNumbersGroups groupReference = (ItemPhoneNumbersGroups)groupList.get(grpId);
				if (groupReference != null) {
					// Linear search for the first item whose priority equals the contact id. Only
					// that one item is linked, because the loop breaks on the first match.
					for (int i = 0; i < this.items.size(); i++) {
						if (((ItemPhoneNumbers)this.items.get(i)).priority == groupMemberId) {
							((ItemPhoneNumbers)this.items.get(i)).groupId = grpId;
							// Stores the index into items, which is the form the adapter's
							// memberIds expect.
							groupReference.memberIds.add(i);
							break;
						}
					}
				}
			}
			qryGroups.close();

			// populate group list for non-synced
			ItemPhoneNumbersGroups grp = new ItemPhoneNumbersGroups(-1, this.getResources().getString(R.string.label_service_block_rings_no_group));
			grp.memberIds = new ArrayList();
			for (int i = 0; i < this.items.size(); i++) {
				if (((ItemPhoneNumbers)this.items.get(i)).groupId == -1) grp.memberIds.add(i);
			}
			groupList.put(-1, grp);

			// populate group list for incoming
			grp = new ItemPhoneNumbersGroups(-2, this.getResources().getString(R.string.label_service_block_rings_incoming));
			grp.memberIds = new ArrayList();
			// These numbers are appended after the existing items, and each new member index is
			// items.size() before the add. For example, with 40 items already loaded, the first
			// one gets index 40.
			ArrayList callLogNumbers = PhoneNumberLoader.loadNumbers(getActivity(), this.checkedNumbers, 1000);
			ItemPhoneNumbers number = null;
			for (int i = 0; i < callLogNumbers.size(); i++) {
				number = (ItemPhoneNumbers)callLogNumbers.get(i);
				number.groupId = -2;
				grp.memberIds.add(this.items.size());
				this.items.add(number);
			}
			groupList.put(-2, grp);
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return groupList;
	}

	@Override
	public final void applyQuery(String query) {
		try {
			// Filtering runs asynchronously; the adapter's lists change only when the filter
			// publishes its results.
			if (adapter != null) adapter.getFilter().filter(query);
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}

	public final void refreshList() {
		try {
			if (adapter != null) {
				// Needs the list view from onCreateView; loadingBar is assigned alongside it
				// there.
				if (listView != null) {
					adapter.setData(this.items, this.groups);
					listView.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		try {
			Bundle extraParams = null;
			// Intent extras supply the service id, and missing extras leave it at -1.
			if ((getActivity().getIntent() != null) && (getActivity().getIntent().getExtras() != null)) {
				extraParams = getActivity().getIntent().getExtras();
			}
			if ((extraParams != null) && (extraParams.containsKey("intent_extra_service_id"))) {
				this.serviceId = extraParams.getInt("intent_extra_service_id");
			}
			else {
				this.serviceId = -1;
			}

			// A fresh start gets empty lists, while a restore takes back the lists written in
			// onSaveInstanceState.
			if (savedInstanceState == null) {
				this.items = new ArrayList();
				this.groups = new SparseArray();
			}
			else {
				this.checkedNumbers = savedInstanceState.getStringArrayList("param_block_rings_checked_list");
				this.serviceId = savedInstanceState.getInt("param_block_rings_service_id");
				this.items = savedInstanceState.getParcelableArrayList("param_block_rings_data_list");
				this.groups = savedInstanceState.getSparseParcelableArray("param_block_rings_group_list");
			}

			// The adapter starts on these lists. Loaded data replaces them later through
			// refreshList and setData.
			this.adapter = new BlockRingsAdapter(getActivity(), this.items, this.groups);
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		finally {
			// load the data only on a fresh start, restored state already holds it
			if (savedInstanceState == null) {
				// Sits in finally, so the load still starts when setup above throws. It runs on
				// the thread pool executor rather than the default serial one.
				new LoadDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_fragment_settings_inc_block_ring, container, false);
		try {
			this.listView = (ExpandableListView)rootView.findViewById(R.id.id_layout_fragment_settings_block_rings_adapter);
			this.loadingBar = (ProgressBar)rootView.findViewById(R.id.id_layout_fragment_settings_block_rings_loading);

			this.listView.setAdapter(this.adapter);
			this.listView.setGroupIndicator(null);
			// Stays hidden until refreshList shows it and hides the progress bar.
			this.listView.setVisibility(View.GONE);
			this.listView.setDividerHeight(2);
			// Restored state already holds the data, and no load runs to show it.
			if (savedInstanceState != null) {
				refreshList();
			}
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// onCreate reads the same keys back on restore.
			outState.putStringArrayList("param_block_rings_checked_list", this.checkedNumbers);
			outState.putInt("param_block_rings_service_id", this.serviceId);
			outState.putParcelableArrayList("param_block_rings_data_list", this.items);
			outState.putSparseParcelableArray("param_block_rings_group_list", this.groups);
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		finally {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStop() {
		try {
			// checkedNumbers stays null until LoadDataTask or a restore sets it, and in that case
			// nothing is saved.
			if (checkedNumbers != null) {
				checkedNumbers.clear();
				// Walks the fragment's full items list, so numbers hidden by an active filter keep
				// their state. The filter replaces only the adapter's list, and both lists share
				// the same item objects.
				for (ItemPhoneNumbers number : (ArrayList<ItemPhoneNumbers>)this.items) {
					if (number.enabled) checkedNumbers.add(number.phoneNumber);
				}
				// Stored per serviceId under the key LoadDataTask reads.
				ServiceRegistry.getSettings().putStringList(serviceId, "inc_block_ring_block_numbers", checkedNumbers);
			}
		}
		catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		finally {
			super.onStop();
		}
	}
}
