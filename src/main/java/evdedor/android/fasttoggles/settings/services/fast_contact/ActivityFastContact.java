/*
 * Lets the user add a contact with a name, phone number and optional group to the device contacts,
 * through a small form that closes on its own. onCreate fills the group spinner from the contacts
 * provider and restores the draft saved under this serviceId. The TextWatcher methods gate the
 * Save button, and text edits and spinner selections refresh lastTouchTime. onStart starts a timer
 * thread (run) that calls finish once the form has been open ten seconds and idle for four. Save
 * sends one batch of inserts and then wipes the draft, Clear empties the form but keeps it open,
 * and finish persists whatever the form holds.
 */
package evdedor.android.fasttoggles.settings.services.fast_contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.SyncState;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbersGroups;

import java.util.ArrayList;

public class ActivityFastContact extends Activity implements TextWatcher,
	View.OnClickListener, AdapterView.OnItemSelectedListener, Runnable {
    private EditText nameField = null;
    private EditText phoneField = null;
    private Spinner groupSpinner = null;
    private Button saveButton = null;
    private Button clearButton = null;
    private int serviceId;
    /**
     * Contacts group row id for the new contact, or -1 for none; the group-membership insert in
     * onClick is skipped while it is negative.
     */
    private int selectedGroupId = -1;
    private ArrayList groups;
    /**
     * Time in milliseconds of the latest text change, spinner selection or onStart; run keeps the
     * form open while this is under four seconds old.
     */
    private Long lastTouchTime;
    /**
     * Timer thread running run(); replaced on every onStart.
     */
    private Thread refreshThread;

    @Override
    public void afterTextChanged(Editable s) {
	// Save is enabled only when both fields hold something besides whitespace; e.g. name "Ann"
	// with phone "  " leaves it disabled.
	if ((this.nameField.getText().toString() != null)
		&& !("".equals(this.nameField.getText().toString().trim()))
		&& (this.phoneField.getText().toString() != null)
		&& !("".equals(this.phoneField.getText().toString().trim()))) {
	    this.saveButton.setEnabled(true);
	} else {
	    this.saveButton.setEnabled(false);
	}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
    }

    /**
     * Every close path goes through here, including the timer thread and touches. It stores the
     * trimmed fields, empty ones too, so onCreate restores what the form last held. Storage errors
     * are logged and do not stop the close.
     */
    @Override
    public void finish() {
	try {
	    ServiceRegistry.getSettings().putString(
		    this.serviceId,
		    "fast_contact_name",
		    this.nameField.getText().toString().trim());
	    ServiceRegistry.getSettings().putString(
		    this.serviceId,
		    "fast_contact_phone",
		    this.phoneField.getText().toString().trim());
	    // The spinner position is stored, not the group id. onCreate restores it as a position in
	    // the freshly queried, title-sorted list; -1 stands for no group.
	    ServiceRegistry.getSettings().putInt(
		    this.serviceId,
		    "fast_contact_group",
		    groupSpinner.getSelectedItemPosition());
	} catch (Exception e) {
	    // A storage failure is only logged; the activity still closes below.
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: [" + e.getMessage() + "]", e);
	}
	super.finish();
    }

    @Override
    public void onClick(View v) {
	// Stays 0 unless applyBatch returns without throwing; only then is the saved draft wiped.
	int result = 0;
	// Only the Save button takes this branch; any other click, i.e. the Clear button, resets the
	// form instead.
	if (v.getId() == R.id.id_fragment_settings_fast_contact_b_save) {
	    try {
		String name = this.nameField.getText().toString().trim();
		String phone = this.phoneField.getText().toString().trim();
		{
		    // Create a list for holding the insert operations for the
		    // commit
		    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		    // Create the first operation to apply for adding a contact
		    ContentProviderOperation.Builder newContactOp = ContentProviderOperation
			    .newInsert(RawContacts.CONTENT_URI);
		    // Set the account name and account type
		    newContactOp
			    .withValue(SyncState.ACCOUNT_TYPE, null /* accountType */)
			    .withValue(SyncState.ACCOUNT_NAME, null /* accountName */);
		    // Validate the building and Add the operation to the list
		    ops.add(newContactOp.build());
		    // Create the Second operation to apply for adding a name
		    if (name != null) {
			// The back reference to index 0 fills RAW_CONTACT_ID with the id produced by the
			// raw-contact insert, so that insert must stay first in ops.
			ops.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(
					Data.MIMETYPE,
					StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name)
				.build());
		    }
		    // Create the third operation to apply for setting a number
		    if (phone != null) {
			// The number is always stored with the mobile phone type.
			ops.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phone)
				.withValue(
					Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				.build());
		    }
		    // set group id
		    if (this.selectedGroupId >= 0) {
			// Adds the contact to the chosen group by its row id.
			ops.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(
					Data.MIMETYPE,
					GroupMembership.CONTENT_ITEM_TYPE)
				.withValue(GroupMembership.GROUP_ROW_ID,
					this.selectedGroupId).build());
		    }

		    // Apply the list of insert operations to the content provider
		    this.getContentResolver().applyBatch(
			    ContactsContract.AUTHORITY, ops);
		}

		// Reached only when every insert in the batch was applied.
		result = 1;
	    } catch (Exception e) {
		ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
			"Error: [" + e.getMessage() + "]", e);

	    }
	    // On failure the draft is kept, so finish stores the current fields and the next open
	    // shows them again.
	    if (result == 1) {
		try {
		    ServiceRegistry
			    .getSettings()
			    .putString(
				    this.serviceId,
				    "fast_contact_name",
				    "");
		    ServiceRegistry
			    .getSettings()
			    .putString(
				    this.serviceId,
				    "fast_contact_phone",
				    "");
		    ServiceRegistry
			    .getSettings()
			    .putInt(this.serviceId,
				    "fast_contact_group",
				    -1);
		    // With the fields emptied, the finish() below stores them empty as well.
		    this.nameField.setText("");
		    this.phoneField.setText("");
		    this.groupSpinner.setSelection(-1);
		} catch (Exception e) {
		}
	    }
	    // Save closes the form whether or not the insert succeeded.
	    this.finish();
	} else {
	    // Clear keeps the form open, resets the group choice so a later Save adds no membership,
	    // and puts the cursor back in the name field.
	    this.nameField.setText("");
	    this.phoneField.setText("");
	    this.groupSpinner.setSelection(-1);
	    this.selectedGroupId = -1;
	    this.nameField.requestFocus();
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	try {
	    this.setContentView(R.layout.layout_fragment_settings_fast_contact);
	    this.getWindow().addFlags(0x00040000);
	    // Key under which the draft is stored and read; -1 when the intent carries no service_id
	    // extra.
	    this.serviceId = this.getIntent().getIntExtra(
		    "service_id", -1);
	    this.nameField = (EditText) this
		    .findViewById(R.id.id_fragment_settings_fast_contact_name);
	    this.nameField.addTextChangedListener(this);
	    this.phoneField = (EditText) this
		    .findViewById(R.id.id_fragment_settings_fast_contact_phone);
	    this.phoneField.addTextChangedListener(this);

	    this.groupSpinner = (Spinner) this
		    .findViewById(R.id.id_fragment_settings_fast_contact_group);

	    this.saveButton = (Button) this
		    .findViewById(R.id.id_fragment_settings_fast_contact_b_save);
	    this.saveButton.setOnClickListener(this);
	    // Starts disabled; restoring the draft below goes through setText, which runs
	    // afterTextChanged and enables it if both values are present.
	    this.saveButton.setEnabled(false);
	    this.clearButton = (Button) this
		    .findViewById(R.id.id_fragment_settings_fast_contact_b_clear);
	    this.clearButton.setOnClickListener(this);

	    // The groups are queried through the registry's context, not this activity.
	    Context c = ServiceRegistry.getContext();

	    final ArrayList groups = new ArrayList();

	    String[] projection = { ContactsContract.Groups._ID,
		    ContactsContract.Groups.TITLE,
		    ContactsContract.Groups.SUMMARY_WITH_PHONES };
	    ContentResolver cResolver = c.getContentResolver();
	    Cursor cursor = null;
	    // Only groups whose GROUP_VISIBLE column is 0 and that have at least one member with a
	    // phone, sorted by title; the stored spinner position is an index into this order.
	    cursor = cResolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
		    projection, ContactsContract.Groups.GROUP_VISIBLE
			    + " = 0 and "
			    + ContactsContract.Groups.SUMMARY_WITH_PHONES + " > 0",
		    null, ContactsContract.Groups.TITLE + " ASC");

	    while (cursor.moveToNext()) {
		// The long row id is narrowed to int to fit ItemPhoneNumbersGroups.
		int groupId = (int) cursor.getLong(cursor
			.getColumnIndex(ContactsContract.Groups._ID));
		String groupName = cursor.getString(cursor
			.getColumnIndex(ContactsContract.Groups.TITLE));

		ItemPhoneNumbersGroups cisn = new ItemPhoneNumbersGroups(
			groupId, groupName);
		// Members are not loaded here; the list stays empty.
		cisn.memberIds = new ArrayList();
		groups.add(cisn);
	    }
	    cursor.close();
	    this.groups = groups;

	    // The adapter shows each group through its toString in the given text view.
	    ArrayAdapter adapter = new ArrayAdapter(
		    ServiceRegistry.getContext(),
		    R.layout.layout_fragment_settings_fast_contact_group_item,
		    R.id.id_fragment_settings_fast_contact_item_group_id, this.groups);
	    groupSpinner.setAdapter(adapter);
	    groupSpinner.setOnItemSelectedListener(this);

	    String n = ServiceRegistry.getSettings().getString(
		    this.serviceId,
		    "fast_contact_name");
	    String p = ServiceRegistry.getSettings().getString(
		    this.serviceId,
		    "fast_contact_phone");
	    Integer g = (Integer) ServiceRegistry.getSettings().getInt(
		    this.serviceId,
		    "fast_contact_group", -1);
	    // Empty stored values leave the fields as laid out, so the Save button stays disabled.
	    if ((n != null) && !("".equals(n))) {
		this.nameField.setText(n);
	    }
	    if ((p != null) && !("".equals(p))) {
		this.phoneField.setText(p);
	    }
	    Integer id = -1;
	    // A stored position past the end of a now shorter group list makes getItem throw; the
	    // catch below logs it.
	    if ((g != null) && (g >= 0)) {
		groupSpinner.setSelection(g);
		id = ((ItemPhoneNumbersGroups) adapter.getItem(g)).groupId;
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(java.util.logging.Level.SEVERE,
		    "Error: [" + e.getMessage() + "]", e);
	}
    }

    @Override
    public void onItemSelected(AdapterView parent, View view,
	    int position, long id) {
	// A selection counts as activity and restarts the four-second idle window.
	this.lastTouchTime = System.currentTimeMillis();
	this.selectedGroupId = ((ItemPhoneNumbersGroups) parent
		.getItemAtPosition(position)).groupId;
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {
    }

    @Override
    protected void onStart() {
	// Only one timer may count down; an interrupted run returns without calling finish.
	if (this.refreshThread != null && this.refreshThread.isAlive()) {
	    this.refreshThread.interrupt();
	}
	// Set before the thread starts so the idle check after the first ten seconds measures from
	// now.
	this.lastTouchTime = System.currentTimeMillis();
	this.refreshThread = new Thread(this);
	this.refreshThread.start();
	super.onStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
	    int count) {
	// Each keystroke extends the idle window.
	this.lastTouchTime = System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// Touches that no view consumes, such as taps outside the fields, close the form and save its
	// contents through finish.
	this.finish();

	return super.onTouchEvent(event);
    }

    // Closes the activity after ten seconds, or later once there has been
    // no input for four seconds
    @Override
    public void run() {
	try {
	    Thread.sleep(1000 * 10);
	    // Example: last input at 9.5 s; checks at 10, 11, 12 and 13 s find under 4 s elapsed, the
	    // check at 14 s finds 4.5 s, so the form closes at about 14 s.
	    while (System.currentTimeMillis() - this.lastTouchTime < 1000 * 4) {
		Thread.sleep(1000);
	    }
	} catch (Exception e) {
	    // Interrupted by onStart, whose new timer takes over: the form stays open.
	    return;
	}
	// Called on the timer thread, not the UI thread.
	this.finish();
    }
}
