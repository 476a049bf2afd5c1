/*
 * Supplies ActivityFastContact as the popup that PopupServiceBase opens for this button; all other
 * behaviour comes from that base class.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.settings.services.fast_contact.ActivityFastContact;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Fast contact: the button opens the popup that adds a contact. */
public class fast_contact extends PopupServiceBase {

	public fast_contact(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class popup() {
		return ActivityFastContact.class;
	}
}
