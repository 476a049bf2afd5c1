/*
 * Applies a battery-saving profile to group services and undoes it. Switching on records each
 * checked member's current level under restore_<memberId>, then applies the level its group entry
 * names. Switching off reapplies the recorded level, but only for members marked restore. Each
 * touched member's status is recomputed and announced, and the enabled setting is written last.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.GroupMember;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.services.BatterySaveDialog;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.SettingsAction;

import java.util.HashMap;

/**
 * Battery save: switched on, each checked member of its group (from the services file) is set to
 * its parameter, e.g. brightness to its lowest level; switched off, the members marked restore get
 * back what they had.
 */
public class battery_save extends ToggleServiceBase {

	public battery_save(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	public SettingsAction getSettingsType() {
		return SettingsAction.SETTINGS_CUSTOM;
	}

	@Override
	protected Object createSettingsDialog() {
		return new BatterySaveDialog(serviceId, R.string.service_name_battery_save);
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		// The new state is computed without writing it, so the members change before the setting
		// flips.
		boolean on = !enabledSetting();
		for (Integer memberId : checkedMembers()) {
			ToggleService member = ServiceRegistry.getService(memberId);
			GroupMember what = groupList.get(memberId);
			// Members that are not group services, or that have no entry in this group list, are
			// skipped.
			if (!(member instanceof GroupServiceBase) || what == null)
				continue;
			GroupServiceBase group = (GroupServiceBase) member;
			if (on) {
				ServiceRegistry.getSettings().putInt(serviceId, "restore_" + memberId, group.currentMember());
				group.apply(what.service_exec_param);
			} else if (what.restore) {
				// With nothing recorded, the member's current level is the default, so applying it
				// changes nothing.
				group.apply(ServiceRegistry.getSettings().getInt(serviceId, "restore_" + memberId, group.currentMember()));
			}
			member.setCurrentStatus(member.recalcCurrentStatus(null), member.getCurrentParam(), false, widgetId);
		}
		ServiceRegistry.getSettings().putBoolean(serviceId, "enabled", on);
		return true;
	}
}
