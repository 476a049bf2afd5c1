/*
 * Finishes the given DummyBrightnessActivity when a message with what 1 arrives; every message is
 * then passed on to the base Handler.
 */
package evdedor.android.fasttoggles.settings.services.brightness;

import android.os.Handler;
import android.os.Message;

final class BrightnessFinishHandler extends Handler {
	private DummyBrightnessActivity activity;

	BrightnessFinishHandler(DummyBrightnessActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.finish();
		}
		super.handleMessage(msg);
	}
}
