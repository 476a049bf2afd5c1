package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.settings.services.my_contact.ActivitySettingsMyContact;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** My contact: the button shares the contact details kept in its settings. */
public class my_contact extends ToggleServiceBase {

	public my_contact(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsMyContact.class;
	}
}
