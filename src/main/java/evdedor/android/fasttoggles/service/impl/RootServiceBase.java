/*
 * Gates a service's action behind root. execAction refuses with a short toast unless the
 * root_enabled setting is on and the registry holds a root helper; after that the base class
 * queues the job. doJob hands run the opposite of the stored enabled state. Only a NORMAL_LOCK
 * service flips that stored state after a successful run, and only it reports the stored state;
 * any other type shows ENABLED whenever root is present.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.widget.Toast;

import evdedor.android.fasttoggles.R;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.HashMap;

/**
 * A service that acts through the root helper: without root its status is NULL and a press is
 * refused; with root, a press runs its action and, for a switch, keeps the state it set.
 */
abstract class RootServiceBase extends ToggleServiceBase {

	RootServiceBase(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	/** Runs the action; on is the state asked for. */
	protected abstract boolean run(RootAccess root, boolean on, int param);

	@Override
	public boolean isNeedRoot() {
		return true;
	}

	private boolean rooted() {
		// Both checks are needed: the setting alone does not ensure a helper exists, and doJob
		// passes the helper fetched here straight to run without testing it for null.
		return ServiceRegistry.getSettings().get("root_enabled", false) && ServiceRegistry.getRootAccess() != null;
	}

	/** Without root, says so and refuses. */
	@Override
	public boolean execAction(int param, boolean visible, int widgetId) {
		if (!rooted()) {
			Toast.makeText(context, R.string.label_need_root, Toast.LENGTH_SHORT).show();
			return false;
		}
		return super.execAction(param, visible, widgetId);
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		if (!run(ServiceRegistry.getRootAccess(), !enabledSetting(), param))
			return false;
		if (serviceType == ButtonType.NORMAL_LOCK)
			toggleEnabled();
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		if (!rooted())
			return ToggleState.NULL;
		return serviceType == ButtonType.NORMAL_LOCK ? super.readStatus() : ToggleState.ENABLED;
	}
}
