package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.util.SparseArray;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.SettingsAction;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * A group service: each press steps to the next member checked in its settings dialog and applies
 * it; the widget shows the member's icon.
 */
abstract class GroupServiceBase extends ToggleServiceBase {

	/** member id to its icon */
	private final SparseArray<Integer> memberIcons = new SparseArray<Integer>();

	GroupServiceBase(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam, int[] members, int[] icons) {
		super(context, id, name, timeout, type, groupList, serviceParam);
		for (int i = 0; i < members.length; i++)
			memberIcons.put(members[i], icons[i]);
	}

	/** The key of the checked members in the settings. */
	protected abstract String groupKey();

	/** Applies the member; true when done. */
	protected abstract boolean apply(int member);

	/** The member now in force. */
	protected abstract int currentMember();

	@Override
	public SettingsAction getSettingsType() {
		return SettingsAction.SETTINGS_CUSTOM;
	}

	@Override
	public SparseArray<Integer> getBitmapsByParams() {
		return memberIcons;
	}

	/** The checked members; all of them while none is stored. */
	protected TreeSet<Integer> members() {
		TreeSet<Integer> checked = ServiceRegistry.getSettings().getGroupSet(serviceId, groupKey());
		if (checked == null || checked.isEmpty()) {
			checked = new TreeSet<Integer>();
			for (int i = 0; i < memberIcons.size(); i++)
				checked.add(memberIcons.keyAt(i));
		}
		return checked;
	}

	/** The checked member after the current one, wrapping round. */
	int nextMember() {
		TreeSet<Integer> checked = members();
		Integer next = checked.higher(currentMember());
		return next != null ? next : checked.first();
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		return apply(nextMember());
	}

	@Override
	public ToggleState recalcCurrentStatus(android.content.Intent widgetIntent) {
		currentParam = currentMember();
		return super.recalcCurrentStatus(widgetIntent);
	}

	@Override
	protected ToggleState readStatus() {
		return ToggleState.ENABLED;
	}
}
