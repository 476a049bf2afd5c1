/*
 * Records phone calls while switched on. doJob flips the enabled setting and starts or stops a
 * CallWatcher, and init reattaches the watcher from the stored state. When a call goes off-hook,
 * shouldRecord checks the exclusion list, whether the number matches a loaded contact number, and
 * the setting for that kind of call. A match starts a VOICE_CALL recording through the
 * voice_record base; going idle stops it.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.media.MediaRecorder;

import evdedor.android.fasttoggles.billing.BillingHelper;
import evdedor.android.fasttoggles.core.PhoneNumberLoader;
import evdedor.android.fasttoggles.core.ServiceContext;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.calls_record.ActivitySettingsCallsRecord;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ItemPhoneNumbers;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Call recording: while on, a call is recorded to an MP3 file in calls_record_path when its kind
 * (a contact's or an unknown number, incoming or outgoing) is checked in the settings and its
 * number is not on calls_record_not_block_list; quality, maximum time and free-space limit as
 * for voice recording.
 */
public class calls_record extends voice_record {

	private final CallWatcher calls = new CallWatcher() {
		@Override
		protected void onRinging(String number) {
		}

		@Override
		protected void onOffHook(String number, boolean incoming) {
			if (shouldRecord(number, incoming))
				startRecording(MediaRecorder.AudioSource.VOICE_CALL, "call_" + (incoming ? "in_" : "out_")
						+ (number == null ? "" : number.replaceAll("[^0-9+]", "")) + "_" + System.currentTimeMillis());
		}

		@Override
		protected void onIdle() {
			stopRecording();
		}
	};

	public calls_record(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsCallsRecord.class;
	}

	@Override
	protected String prefix() {
		return "calls_record";
	}

	boolean shouldRecord(String number, boolean incoming) {
		ArrayList excluded = ServiceRegistry.getSettings().getStringList(serviceId, "calls_record_not_block_list");
		// An excluded number is never recorded, whatever its kind; a null number cannot be
		// excluded.
		if (number != null && excluded != null && excluded.contains(number))
			return false;
		boolean known = false;
		// A number counts as known only if it equals a loaded number exactly; formats are not
		// normalised.
		for (Object item : PhoneNumberLoader.loadNumbers(context, null))
			known |= number != null && number.equals(((ItemPhoneNumbers) item).phoneNumber);
		// E.g. an incoming call from a number outside the contacts reads
		// calls_record_unknown_incoming; a missing setting means record.
		String key = "calls_record_" + (known ? "known" : "unknown") + (incoming ? "_incoming" : "_outcoming");
		return ServiceRegistry.getSettings().getBoolean(serviceId, key, true);
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		boolean on = toggleEnabled();
		calls.watch(context, on);
		// Switching off also ends any recording in progress.
		if (!on)
			stopRecording();
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		return enabledSetting() ? ToggleState.ENABLED : ToggleState.DISABLED;
	}

	@Override
	public void init(ServiceContext serviceContext, BillingHelper billing) {
		super.init(serviceContext, billing);
		// Reattaches the watcher at start-up, so recording resumes without a press when the stored
		// state is on.
		calls.watch(context, getCurrentStatus() == ToggleState.ENABLED);
	}
}
