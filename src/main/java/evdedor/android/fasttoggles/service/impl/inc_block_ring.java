package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.settings.services.block_rings.ActivitySettingsBlockRings;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Ring blocking: while on, incoming calls from numbers not on its list do not ring. */
public class inc_block_ring extends ToggleServiceBase {

	public inc_block_ring(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsBlockRings.class;
	}
}
