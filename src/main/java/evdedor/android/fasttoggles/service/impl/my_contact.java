/*
 * Builds text from the selected, non-empty entries of list_my_contact and hands it to an
 * ACTION_SEND chooser titled with the service's shown name; the button always shows as enabled.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.content.Intent;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.my_contact.ActivitySettingsMyContact;
import evdedor.android.fasttoggles.settings.services.my_contact.ContactItem;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.ArrayList;
import java.util.HashMap;

/** My contact: the button shares the contact details checked in its settings, a line each. */
public class my_contact extends ToggleServiceBase {

	public my_contact(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsMyContact.class;
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		ArrayList items = ServiceRegistry.getSettings().getStringList(serviceId, "list_my_contact");
		StringBuilder text = new StringBuilder();
		// A missing list is treated as empty.
		for (Object o : items == null ? new ArrayList() : items) {
			ContactItem item = (ContactItem) o;
			if (item.selected && item.url != null && !item.url.isEmpty())
				text.append(item.url).append('\n');
		}
		// With nothing selected, the job reports failure and opens no chooser.
		if (text.length() == 0)
			return false;
		// trim drops the last newline, so e.g. two entries are sent separated by a single newline.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString().trim());
		// The chooser needs FLAG_ACTIVITY_NEW_TASK because it is started from a Context that need
		// not be an activity.
		context.startActivity(Intent.createChooser(share, getServiceExternalName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		return ToggleState.ENABLED;
	}
}
