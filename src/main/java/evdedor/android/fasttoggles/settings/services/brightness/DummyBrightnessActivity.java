/*
 * Applies the float extra "brightness value" (0 when absent) as this window's screen brightness,
 * then posts a what-1 message so BrightnessFinishHandler finishes the activity about 200 ms later.
 */
package evdedor.android.fasttoggles.settings.services.brightness;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class DummyBrightnessActivity extends Activity {
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new BrightnessFinishHandler(DummyBrightnessActivity.this);
		float brightness = getIntent().getFloatExtra("brightness value", 0.0F);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = brightness;
		getWindow().setAttributes(layout);
		Message finishMessage = handler.obtainMessage(1);
		handler.sendMessageDelayed(finishMessage, 200);
	}
}
