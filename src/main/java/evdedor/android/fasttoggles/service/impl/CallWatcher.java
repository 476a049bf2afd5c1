package evdedor.android.fasttoggles.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's calls for a service while it is on: ringing (with the caller's number), an
 * outgoing call (with the number dialled), the call taken, and the line idle again.
 */
abstract class CallWatcher extends BroadcastReceiver {

	private boolean registered;
	protected String number;
	protected boolean incoming;

	protected abstract void onRinging(String number);

	protected abstract void onOffHook(String number, boolean incoming);

	protected abstract void onIdle();

	synchronized void watch(Context context, boolean on) {
		if (on && !registered) {
			IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			context.getApplicationContext().registerReceiver(this, filter);
			registered = true;
		} else if (!on && registered) {
			context.getApplicationContext().unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			incoming = false;
			return;
		}
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			incoming = true;
			onRinging(number);
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			onOffHook(number, incoming);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			onIdle();
			number = null;
			incoming = false;
		}
	}
}
