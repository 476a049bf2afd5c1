/*
 * Silences incoming calls from numbers outside an allow list while switched on. doJob flips the
 * enabled setting and starts or stops a CallWatcher, and init reattaches the watcher from the
 * stored state. On ringing, the ringer mode is saved and set to silent. Going off-hook or idle
 * puts the saved mode back once.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.media.AudioManager;

import evdedor.android.fasttoggles.billing.BillingHelper;
import evdedor.android.fasttoggles.core.ServiceContext;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.block_rings.ActivitySettingsBlockRings;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ring blocking: while on, an incoming call from a number not on its list
 * (inc_block_ring_block_numbers, the numbers that may ring) is silenced; the ringer comes back
 * when the call ends or is taken.
 */
public class inc_block_ring extends ToggleServiceBase {

	/**
	 * -1 means nothing is saved. restore resets it to -1, so a second off-hook or idle event does
	 * not reapply an old mode.
	 */
	private int savedRingerMode = -1;

	private final CallWatcher calls = new CallWatcher() {
		@Override
		protected void onRinging(String number) {
			ArrayList allowed = ServiceRegistry.getSettings().getStringList(serviceId, "inc_block_ring_block_numbers");
			// A null number is always silenced, as is any call when the list is missing.
			if (allowed != null && number != null && allowed.contains(number))
				return;
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Saved before silencing, so the user's own mode is put back rather than silent.
			savedRingerMode = audio.getRingerMode();
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}

		@Override
		protected void onOffHook(String number, boolean incoming) {
			restore();
		}

		@Override
		protected void onIdle() {
			restore();
		}
	};

	public inc_block_ring(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	private void restore() {
		if (savedRingerMode != -1)
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(savedRingerMode);
		savedRingerMode = -1;
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsBlockRings.class;
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		calls.watch(context, toggleEnabled());
		return true;
	}

	@Override
	public void init(ServiceContext serviceContext, BillingHelper billing) {
		super.init(serviceContext, billing);
		calls.watch(context, getCurrentStatus() == ToggleState.ENABLED);
	}
}
