/*
 * Shows the user's contact entries in an editable list and saves them. loadContacts reads the
 * stored list from settings or, when nothing is stored, builds a default list; onCreateView hands
 * that list to a ContactAdapter, which edits the items in place. onStop commits text from a field
 * that still has focus, clears blank entries and writes the whole list back under the same key.
 * serviceId is read in onCreate, before either settings call.
 */
package evdedor.android.fasttoggles.settings.services.my_contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.ArrayList;
import java.util.logging.Level;

public class FragmentSettingsMyContact 
	extends Fragment 
{
	/**
	 * Id of the service whose settings are edited, taken from the host activity's intent extras;
	 * every settings read and write is keyed by it.
	 */
	private int serviceId;	
	
	private ListView listView;
	private ArrayList contacts;
	private ContactAdapter adapter;
	private View view;
	
	private ArrayList loadContacts()
	{
		ArrayList result = null;
		
		try
		{
			// Defaults are built only when the lookup returns null; a stored empty list is kept as
			// is.
			result = ServiceRegistry.getSettings().getStringList(serviceId, "list_my_contact");
			if (result == null)
			{
				result = new ArrayList();
				// Counter giving each default item a rising order starting at 0, so order matches
				// list position.
				int index = 0; 
				
				ContactItem item1 = new ContactItem();
				item1.selected = false;
				item1.name = this.getResources().getString(R.string.label_service_my_contact_prefix);
				item1.url = "";
				item1.order = index++;
				item1.type = ContactType.FIO;
				result.add(item1);

				TelephonyManager telephonyManager = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

				ContactItem item2 = new ContactItem();
				item2.selected = false;
				item2.name = this.getResources().getString(R.string.label_service_my_contact_phone_primary);
				item2.url = telephonyManager.getLine1Number();
				item2.order = index++;
				item2.type = ContactType.PHONE;
				if ((item2.url != null) && !"".equals(item2.url.trim()))
				{
					item2.selected = true;
				}
				result.add(item2);

				ContactItem item3 = new ContactItem();
				item3.selected = false;
				item3.name = this.getResources().getString(R.string.label_service_my_contact_phone_second);
				item3.url = "";
				item3.order = index++;
				item3.type = ContactType.PHONE;
				result.add(item3);

				ContactItem item4 = new ContactItem();
				item4.selected = false;
				item4.name = this.getResources().getString(R.string.label_service_my_contact_email_primary);
				item4.url = "";
				item4.order = index++;
				item4.type = ContactType.EMAIL;
				result.add(item4);

				ContactItem item5 = new ContactItem();
				item5.selected = false;
				item5.name = this.getResources().getString(R.string.label_service_my_contact_email_second);
				item5.url = "";
				item5.order = index++;
				item5.type = ContactType.EMAIL;
				result.add(item5);

				// One ACCOUNT row is added per device account, with the account name as its value,
				// continuing the order sequence from 5.
				Account[] accounts = AccountManager.get(this.getActivity()).getAccounts();
		        for(Account account: accounts)
		        {
		        		ContactItem item = new ContactItem();
		        		item.selected = false;;
		        		item.url = account.name;
		        		item.order = index++;
		        		item.type = ContactType.ACCOUNT;
		        		
		        		String local_name = "";
		        		// The label suffix comes from the account type split on dots: a single
		        		// part is used whole, otherwise the second part, so type "a.b.c" gives
		        		// "b".
		        		String[] local_name_parts = account.type.split("\\.");
		        		// A type made only of dots, such as "..", splits to no parts, leaving the
		        		// label without a suffix.
		        		if (local_name_parts.length > 0)
		        		{
		        			if (local_name_parts.length == 1)
		        			{
		        				local_name = local_name_parts[0];
		        			}
		        			else
		        			{
		        				local_name = local_name_parts[1];
		        			}
		        			
		        			item.name = this.getResources().getString(R.string.label_service_my_contact_account)+": ";
		        			item.name = item.name + local_name;
		        		}
		        		else
		        		{
		        			item.name = this.getResources().getString(R.string.label_service_my_contact_account);
		        		}		        		
		        		result.add(item);
		        }				
			}			
		}
		catch (Exception e)
		{
			// Any exception yields an empty list, so the adapter still receives a non-null list.
			result = new ArrayList();
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
		}		
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		// getExtras() returns null when the activity was started without extras, and this line
		// then throws.
		serviceId = this.getActivity().getIntent().getExtras().getInt("intent_extra_service_id");
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.layout_fragment_settings_my_contact, container, false);
		// The adapter gets the same list object, so edits made in rows land in contacts, which
		// onStop saves.
		contacts = loadContacts();
		adapter = new ContactAdapter(this.getActivity(), contacts);

		listView = (ListView)view.findViewById(R.id.list_view_my_contact);
		listView.setAdapter(adapter);
		
		return view;
	}
	
	@Override
	public void onStop() 
	{
		// the focused field may not have lost focus yet, so save its text here
		View v = adapter.getFocusedView();
		if ((v != null) && (v instanceof EditText))
		{
			// The tag is the row position that the adapter's getView stored on the field.
			int pos = ((Integer)(v.getTag())).intValue();
			ContactItem item = (ContactItem)contacts.get(pos);
			item.url = ((EditText)v).getText().toString();
		}
		// Null or blank values are set to "" and unchecked, so a saved entry is only selected when
		// it has text.
		for (int i = 0; i < contacts.size(); i++)
		{
			ContactItem item = (ContactItem)contacts.get(i);
			if ((item.url == null) || ("").equals(item.url.trim().toString()))
			{
				item.url = "";
				item.selected = false;
			}
		}
		// The full list is written, unchecked rows included, so the next loadContacts finds a
		// stored list and skips the defaults.
		ServiceRegistry.getSettings().putStringList(serviceId, "list_my_contact", contacts);		
		super.onStop();
	}
	
}
