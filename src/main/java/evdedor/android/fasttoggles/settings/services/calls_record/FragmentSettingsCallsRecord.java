/*
 * Fragment with two tabs for the call-recording service: a settings tab (quality, storage folder
 * with its total and free space, a free-space limit, a maximum time as "h:m", and four checkboxes
 * for known or unknown incoming and outgoing calls) and a tab listing phone numbers grouped by
 * contact group. loadData builds dataList and groupList, and refreshList hands both to the adapter
 * and replaces the loading view with the list. Settings are read from ServiceRegistry under
 * serviceId in onCreateView and written back in onStop, which then calls the service's
 * onSettingsChanging. The host activity opens the folder chooser and relays tab changes; it calls
 * setPath, setRootPath and applyQuery back.
 */
package evdedor.android.fasttoggles.settings.services.calls_record;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.PhoneNumberLoader;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.services.block_rings.BlockRingsAdapter;
import evdedor.android.fasttoggles.settings.services.block_rings.SearchQueryListener;
import evdedor.android.fasttoggles.utils.AppConstants;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbers;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbersGroups;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class FragmentSettingsCallsRecord extends Fragment implements View.OnClickListener, TabHost.OnTabChangeListener, SearchQueryListener {

	/**
	 * Flat list of ItemPhoneNumbers; each group in groupList refers to its members by their index
	 * in this list, so entries must not be reordered or removed once the groups are built.
	 */
	ArrayList dataList;
	/**
	 * Keyed by group id: contact groups use their row id, -1 collects numbers with no group, and
	 * -2 holds the incoming numbers.
	 */
	SparseArray groupList;

	private Spinner qualitySpinner;
	private TextView freeSpaceView;
	private EditText freeSpaceLimitField;
	private TextView totalSpaceView;
	private TextView pathView;
	private ImageButton pathButton;
	private CheckBox knownIncomingCheck;
	private CheckBox knownOutgoingCheck;
	private CheckBox unknownIncomingCheck;
	private CheckBox unknownOutgoingCheck;

	private String path;
	private String rootPath;
	/**
	 * Package-visible so TimePickerListener can write to it; its text must stay in "h:m" form
	 * because onClick and onStop split it on ':'.
	 */
	Button maxTimeButton;

	/**
	 * Stays null when the attached activity does not implement CallsRecordCallbacks; onClick, and
	 * therefore the chooser and picker, depend on it.
	 */
	private CallsRecordCallbacks host;

	/**
	 * Phone numbers of enabled items, stored under "calls_record_not_block_list" and passed to
	 * PhoneNumberLoader when the list is loaded.
	 */
	ArrayList checkedList;
	/**
	 * -1 when the launching intent carries no "intent_extra_service_id"; every settings read and
	 * write uses it as the key.
	 */
	int serviceId;

	private ExpandableListView expandableList;
	private View loadingView;
	private BlockRingsAdapter adapter;
	private View view;
	private TabHost tabHost;

	/**
	 * Works on a copy of the stored list, so clearing checkedList in onStop does not change the
	 * list held by the settings. dataList must be filled before loadGroups runs because the groups
	 * refer to its indexes; an exception is logged and leaves whatever had been assigned so far.
	 */
	final void loadData() {
		try {
			checkedList = new ArrayList();
			if (ServiceRegistry.getSettings().getStringList(serviceId, "calls_record_not_block_list") != null) {
				checkedList = (ArrayList) ServiceRegistry.getSettings().getStringList(serviceId, "calls_record_not_block_list").clone();
			}
			dataList = PhoneNumberLoader.loadNumbers(getActivity(), checkedList);
			groupList = loadGroups();
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}

	/**
	 * Builds the groups in three passes: contact groups with their members, the -1 group for
	 * numbers left ungrouped, and the -2 group of incoming numbers appended to dataList.
	 */
	final SparseArray loadGroups() {
		SparseArray groups = new SparseArray();
		try {

			String[] projection = new String[] { Groups._ID, Groups.TITLE, Groups.SUMMARY_WITH_PHONES };
			// Only groups with GROUP_VISIBLE equal to 0 and at least one member that has a phone
			// number are loaded.
			String where = Groups.GROUP_VISIBLE + " = 0 and " + Groups.SUMMARY_WITH_PHONES + " > 0";
			Cursor cursor = getActivity().getContentResolver().query(Groups.CONTENT_SUMMARY_URI, projection, where, null,
					Groups.TITLE + " ASC");

			// Every group starts with an empty member list so the membership pass can add to it
			// without null checks.
			while (cursor.moveToNext()) {
				long groupId = cursor.getLong(cursor.getColumnIndex(Groups._ID));
				String groupName = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
				ItemPhoneNumbersGroups group = new ItemPhoneNumbersGroups((int) groupId, groupName);
				group.memberIds = new ArrayList<Integer>();
				groups.put((int) groupId, group);
			}
			cursor.close();

			Cursor contacts = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { Data.CONTACT_ID, CommonDataKinds.GroupMembership.GROUP_ROW_ID, Data.DISPLAY_NAME },
					ContactsContract.Data.MIMETYPE + "=? and " + Data.HAS_PHONE_NUMBER + "=1",
					new String[] { CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE },
					ContactsContract.Contacts.DISPLAY_NAME + " ASC");

			// For each membership row, the first dataList item whose priority equals the contact
			// id is tagged with the group and its index is added. For example, contact 42 at index
			// 3 in group 7 gives memberIds of group 7 the entry 3 and sets that item's groupId to
			// 7. Rows for groups not loaded above are skipped.
			while (contacts.moveToNext()) {
				int contactId = contacts.getInt(contacts.getColumnIndex(Data.CONTACT_ID));
				int groupId = Integer.valueOf(contacts.getString(contacts.getColumnIndex(CommonDataKinds.GroupMembership.GROUP_ROW_ID)));
				ItemPhoneNumbersGroups groupAux = (ItemPhoneNumbersGroups) groups.get(groupId);
				if (groupAux != null) {
					for (int i = 0; i < dataList.size(); i++) {
						ItemPhoneNumbers phoneNumber = (ItemPhoneNumbers) dataList.get(i);
						if (phoneNumber.priority == contactId) {
							phoneNumber.groupId = groupId;
							groupAux.memberIds.add(Integer.valueOf(i));
							break;
						}
					}
				}
			}

			contacts.close();

			ItemPhoneNumbersGroups groupNumbers = new ItemPhoneNumbersGroups(-1, getResources().getString(
					R.string.label_service_block_rings_no_group));
			groupNumbers.memberIds = new ArrayList<Integer>();

			// Items still carrying groupId -1 after the membership pass form the "no group" entry.
			for (int i = 0; i < dataList.size(); i++) {
				ItemPhoneNumbers phoneNumber = (ItemPhoneNumbers) dataList.get(i);
				if (phoneNumber.groupId == -1) {
					groupNumbers.memberIds.add(Integer.valueOf(i));
				}
			}

			groups.put(-1, groupNumbers);

			ItemPhoneNumbersGroups groupIncoming = new ItemPhoneNumbersGroups(-2, getResources().getString(
					R.string.label_service_block_rings_incoming));
			groupIncoming.memberIds = new ArrayList<Integer>();

			// Incoming numbers are appended after the contact numbers, and each index is recorded
			// before the add, so it equals the item's new position: with 10 items already present,
			// the first incoming number gets index 10.
			ArrayList incoming = PhoneNumberLoader.loadNumbers(getActivity(), checkedList, 1000);

			for (int i = 0; i < incoming.size(); i++) {
				ItemPhoneNumbers phone = (ItemPhoneNumbers) incoming.get(i);
				phone.groupId = -2;
				groupIncoming.memberIds.add(Integer.valueOf(dataList.size()));
				dataList.add(phone);
			}

			groups.put(-2, groupIncoming);
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		// On an exception the groups built up to that point are still returned.
		return groups;
	}

	@Override
	public final void applyQuery(String query) {
		if (adapter != null) {
			adapter.getFilter().filter(query);
		}
	}

	/**
	 * Only stored here; it is saved in onStop and passed to the chooser on the next path-button
	 * click.
	 */
	public final void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Must run after onCreateView, since it uses the list and loading views; before that the
	 * exception is logged and nothing changes.
	 */
	public final void refreshList() {
		try {
			adapter.setData(dataList, groupList);
			loadingView.setVisibility(View.GONE);
			expandableList.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof CallsRecordCallbacks) {
			this.host = (CallsRecordCallbacks) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		try {
			// The chooser is opened by the host; the folder picked there comes back to setPath
			// through the host's onActivityResult.
			if (v.getId() == R.id.id_settings_calls_record_path_button) {
				if (host != null) {
					host.putValue(path, rootPath);
				}
			} else if (v.getId() == R.id.id_settings_calls_record_max_time_field) {
				// Text such as "0:20" splits into hour 0 and minute 20, which open the picker in
				// 24-hour mode.
				String phoneTime[] = maxTimeButton.getText().toString().split(":");
				final TimePickerDialog time = new TimePickerDialog(host.getContext(), new TimePickerListener(this), Integer.valueOf(phoneTime[0]),
						Integer.valueOf(phoneTime[1]), true);
				time.setTitle(R.string.label_service_voice_record_time_hours_minutes);
				time.show();
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		try {
			Bundle param = null;
			// serviceId comes from the launching intent; on recreation it is replaced just below
			// by the saved value.
			if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
				param = getActivity().getIntent().getExtras();
			}
			if (param != null && param.containsKey("intent_extra_service_id")) {
				serviceId = param.getInt("intent_extra_service_id");
			} else {
				serviceId = -1;
			}

			// On a fresh start the lists begin empty and are filled by the task; on recreation the
			// lists saved in onSaveInstanceState are restored and no reload happens.
			if (savedInstanceState == null) {
				dataList = new ArrayList();
				groupList = new SparseArray();
			} else {
				checkedList = savedInstanceState.getStringArrayList("param_block_rings_checked_list");
				serviceId = savedInstanceState.getInt("param_block_rings_service_id");
				dataList = savedInstanceState.getParcelableArrayList("param_block_rings_data_list");
				groupList = savedInstanceState.getSparseParcelableArray("param_block_rings_group_list");
			}
			adapter = new BlockRingsAdapter(getActivity(), dataList, groupList);
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		} finally {
			// Placed in finally so the first-time load starts even if the setup above threw.
			if (savedInstanceState == null) {
				CallsRecordTask task = new CallsRecordTask(this);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_fragment_settings_service_calls_record, container, false);
		try {

			qualitySpinner = (Spinner) view.findViewById(R.id.id_settings_calls_record_quality_field);
			// Default selection, replaced below by the stored quality, which itself defaults to 1.
			qualitySpinner.setSelection(1);
			totalSpaceView = (TextView) view.findViewById(R.id.id_settings_calls_record_total_space);
			freeSpaceView = (TextView) view.findViewById(R.id.id_settings_calls_record_free_space);
			freeSpaceLimitField = (EditText) view.findViewById(R.id.id_settings_calls_record_free_space_limit);
			pathView = (TextView) view.findViewById(R.id.id_settings_calls_record_path_field);
			maxTimeButton = (Button) view.findViewById(R.id.id_settings_calls_record_max_time_field);
			// Default maximum time, overwritten below by the stored hour and minute (defaults 0
			// and 20).
			maxTimeButton.setText(String.valueOf(0) + ":" + String.valueOf(20));
			maxTimeButton.setOnClickListener(this);
			knownIncomingCheck = (CheckBox) view.findViewById(R.id.id_settings_calls_record_known_incoming);
			knownOutgoingCheck = (CheckBox) view.findViewById(R.id.id_settings_calls_record_known_outcoming);
			unknownIncomingCheck = (CheckBox) view.findViewById(R.id.id_settings_calls_record_unknown_incoming);
			unknownOutgoingCheck = (CheckBox) view.findViewById(R.id.id_settings_calls_record_unknown_outcoming);
			pathButton = (ImageButton) view.findViewById(R.id.id_settings_calls_record_path_button);
			pathButton.setOnClickListener(this);

			// hide the child view with this framework-internal id, if the button has one
			View child = maxTimeButton.findViewById(16909085);
			if (child != null) {
				child.setVisibility(View.GONE);
			}

			tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
			tabHost.setup();
			tabHost.setOnTabChangedListener(this);
			TabHost.TabSpec spec = tabHost.newTabSpec("calls_record_tab_main");
			spec.setContent(R.id.id_calls_record_tab_settings);
			spec.setIndicator(getResources().getString(R.string.label_dialog_settings));
			tabHost.addTab(spec);
			spec = tabHost.newTabSpec("calls_record_tab_list");
			spec.setContent(R.id.id_calls_record_tab_detail);
			spec.setIndicator(getResources().getString(R.string.label_service_calls_record_tab_do_not_block));

			tabHost.addTab(spec);
			tabHost.setCurrentTab(0);

			rootPath = ServiceRegistry.getSettings().getString(serviceId, "calls_record_root_path");
			path = ServiceRegistry.getSettings().getString(serviceId, "calls_record_path");
			int qualityValue = ServiceRegistry.getSettings().getInt(serviceId, "calls_record_quality", 1);
			qualitySpinner.setSelection(qualityValue);
			int h = ServiceRegistry.getSettings().getInt(serviceId, "calls_record_hour", 0);
			int m = ServiceRegistry.getSettings().getInt(serviceId, "calls_record_minute", 20);

			if (maxTimeButton != null) {
				maxTimeButton.setText(String.valueOf(h) + ":" + String.valueOf(m));
			}

			String selectedPath = ServiceRegistry.getSettings().getString(serviceId, "calls_record_selected_path");
			// If any of the three stored paths is missing, all three fall back to
			// FAST_SERVICES/CALLS_RECORD under external storage. mkdir creates a single level, so
			// the parent folder is made before its child.
			if (rootPath == null || path == null || selectedPath == null) {
				rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

				File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.fileSeparator + "FAST_SERVICES");
				if (!folder.exists()) {
					folder.mkdir();
				}

				this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.fileSeparator + "FAST_SERVICES"
						+ AppConstants.fileSeparator + "CALLS_RECORD";

				folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.fileSeparator + "FAST_SERVICES"
						+ AppConstants.fileSeparator + "CALLS_RECORD");
				if (!folder.exists()) {
					folder.mkdir();
				}

				selectedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.fileSeparator + "FAST_SERVICES"
						+ AppConstants.fileSeparator + "CALLS_RECORD";

			}

			// Defaults to 100 when nothing has been stored for this service.
			int limit = ServiceRegistry.getSettings().getInt(serviceId, "calls_record_free_space_limit", 100);
			freeSpaceLimitField.setText(String.valueOf(limit));

			// Fills the path label and the space figures for the chosen folder.
			setPath(path);
			boolean knownIncomingCheckValue = ServiceRegistry.getSettings().getBoolean(serviceId, "calls_record_known_incoming", true);
			boolean knownOutcomingCheckValue = ServiceRegistry.getSettings().getBoolean(serviceId, "calls_record_known_outcoming",
					true);
			boolean unknownIncomingCheckValue = ServiceRegistry.getSettings().getBoolean(serviceId, "calls_record_unknown_incoming",
					true);
			boolean unknownOutcomingCheckValue = ServiceRegistry.getSettings().getBoolean(serviceId, "calls_record_unknown_outcoming",
					true);

			knownIncomingCheck.setChecked(knownIncomingCheckValue);
			knownOutgoingCheck.setChecked(knownOutcomingCheckValue);
			unknownIncomingCheck.setChecked(unknownIncomingCheckValue);
			unknownOutgoingCheck.setChecked(unknownOutcomingCheckValue);

			// The list stays hidden behind the loading view until refreshList swaps them.
			loadingView = view.findViewById(R.id.id_calls_record_list_loading);
			loadingView.setVisibility(View.VISIBLE);
			expandableList = (ExpandableListView) view.findViewById(R.id.id_calls_record_list);
			expandableList.setAdapter(adapter);
			expandableList.setGroupIndicator(null);
			expandableList.setVisibility(View.GONE);

		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// The keys here must match the ones read back in onCreate.
			outState.putStringArrayList("param_block_rings_checked_list", checkedList);
			outState.putInt("param_block_rings_service_id", serviceId);
			outState.putParcelableArrayList("param_block_rings_data_list", dataList);
			outState.putSparseParcelableArray("param_block_rings_group_list", groupList);
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		} finally {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStop() {
		try {
			// Rebuilds checkedList from the current enabled flags, so what is stored reflects the
			// user's edits to the list.
			if (checkedList != null) {
				checkedList.clear();
				Iterator<ItemPhoneNumbers> numbers = dataList.iterator();
				while (numbers.hasNext()) {
					ItemPhoneNumbers item = numbers.next();
					if (item.enabled) {
						checkedList.add(item.phoneNumber);
					}
				}
				ServiceRegistry.getSettings().putStringList(serviceId, "calls_record_not_block_list", checkedList);
			}
			// The same path is written to both the path key and the selected-path key.
			ServiceRegistry.getSettings().putString(serviceId, "calls_record_path", path);
			ServiceRegistry.getSettings().putString(serviceId, "calls_record_selected_path", path);
			ServiceRegistry.getSettings().putString(serviceId, "calls_record_root_path", rootPath);
			ServiceRegistry.getSettings().putInt(serviceId, "calls_record_hour",
					maxTimeButton != null ? Integer.valueOf(maxTimeButton.getText().toString().split(":")[0]) : 0);
			// A time of 0:0 is stored as minute 20, so "0:0" saves hour 0 and minute 20, while
			// "1:0" saves minute 0.
			ServiceRegistry.getSettings().putInt(serviceId, "calls_record_minute",
					maxTimeButton != null ? Integer.valueOf(maxTimeButton.getText().toString().split(":")[1]) == 0
							&& Integer.valueOf(maxTimeButton.getText().toString().split(":")[0]) == 0 ? 20 : Integer.valueOf(maxTimeButton.getText()
							.toString().split(":")[1]) : 20);
			ServiceRegistry.getSettings().putInt(serviceId, "calls_record_quality", qualitySpinner.getSelectedItemPosition());
			// An empty field is saved as 0 instead of being parsed.
			ServiceRegistry.getSettings().putInt(serviceId, "calls_record_free_space_limit",
					freeSpaceLimitField.getEditableText().length() == 0 ? 0 : Integer.valueOf(freeSpaceLimitField.getEditableText().toString()));

			ServiceRegistry.getSettings().putBoolean(serviceId, "calls_record_known_incoming", knownIncomingCheck.isChecked());
			ServiceRegistry.getSettings().putBoolean(serviceId, "calls_record_known_outcoming", knownOutgoingCheck.isChecked());
			ServiceRegistry.getSettings().putBoolean(serviceId, "calls_record_unknown_incoming", unknownIncomingCheck.isChecked());
			ServiceRegistry.getSettings().putBoolean(serviceId, "calls_record_unknown_outcoming", unknownOutgoingCheck.isChecked());

			// Notified only after every setting above has been written, so the service reads the
			// new values.
			ToggleService service = ServiceRegistry.getService(serviceId);
			if (service != null) {
				service.onSettingsChanging(null);
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		} finally {
			// Runs even when saving failed, as the framework requires the super call.
			super.onStop();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Forwards the change so the activity can show or hide its search item.
		if (host != null) {
			host.onTabChanged(tabId);
		}
	}

	/**
	 * Needs the views from onCreateView; the space labels show the values returned for the new
	 * path at the moment it is set.
	 */
	public final void setPath(String path) {
		this.path = path;
		pathView.setText(path);
		totalSpaceView.setText(String.valueOf(ToggleIcons.getTotalSpaceKb(path)));
		freeSpaceView.setText(String.valueOf(ToggleIcons.getFreeSpaceKb(path)));
	}
}
