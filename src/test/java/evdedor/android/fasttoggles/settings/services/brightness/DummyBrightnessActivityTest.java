/*
 * Starts DummyBrightnessActivity with a "brightness value" extra of 0.4 and checks that setup
 * alone applies it as the window's screenBrightness, with the activity still open. Running the
 * main looper 200 ms ahead then shows the activity finishing by itself, so its close is posted
 * with a delay rather than run at once.
 */
package evdedor.android.fasttoggles.settings.services.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class DummyBrightnessActivityTest {

	@Test
	public void appliesBrightnessToItsWindowThenFinishes() {
		Intent intent = new Intent().putExtra("brightness value", 0.4F);
		ActivityController<DummyBrightnessActivity> controller =
				Robolectric.buildActivity(DummyBrightnessActivity.class, intent).setup();
		DummyBrightnessActivity activity = controller.get();
		assertEquals(0.4F, activity.getWindow().getAttributes().screenBrightness, 0.0001F);
		assertFalse(activity.isFinishing());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(activity.isFinishing());
	}
}
