package evdedor.android.fasttoggles.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import evdedor.android.fasttoggles.utils.ItemPhoneNumbers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

/**
 * Reads phone numbers for the number lists: the contacts' numbers, or the numbers of the last
 * incoming calls. A number in checked comes back checked and enabled.
 */
public final class PhoneNumberLoader {

	private PhoneNumberLoader() {
	}

	/** The contacts' numbers by name; priority holds the contact id. */
	public static ArrayList loadNumbers(Context context, ArrayList checked) {
		ArrayList<ItemPhoneNumbers> items = new ArrayList<ItemPhoneNumbers>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NORMALIZED_NUMBER }, null, null,
					Phone.DISPLAY_NAME + " ASC");
			while (c != null && c.moveToNext())
				items.add(item(c.getString(2), c.getString(1), c.getString(3), c.getInt(0), items.size(), checked));
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
		} finally {
			if (c != null)
				c.close();
		}
		return items;
	}

	/** The numbers of the last incoming calls, newest first, each once, at most limit of them. */
	public static ArrayList loadNumbers(Context context, ArrayList checked, int limit) {
		ArrayList<ItemPhoneNumbers> items = new ArrayList<ItemPhoneNumbers>();
		HashSet<String> seen = new HashSet<String>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME }, CallLog.Calls.TYPE + " = ?",
					new String[] { String.valueOf(CallLog.Calls.INCOMING_TYPE) }, CallLog.Calls.DATE + " DESC");
			while (c != null && c.moveToNext() && items.size() < limit) {
				String number = c.getString(0);
				if (number != null && seen.add(number))
					items.add(item(number, c.getString(1) != null ? c.getString(1) : number, null, -1, items.size(), checked));
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
		} finally {
			if (c != null)
				c.close();
		}
		return items;
	}

	private static ItemPhoneNumbers item(String number, String name, String normalized, int contactId, int position,
			ArrayList checked) {
		ItemPhoneNumbers item = new ItemPhoneNumbers();
		item.phoneNumber = number;
		item.name = name != null ? name : number;
		item.normalizedNumber = normalized != null ? normalized : number;
		item.priority = contactId;
		item.position = position;
		item.checked = checked != null && checked.contains(number);
		item.enabled = item.checked;
		return item;
	}
}
