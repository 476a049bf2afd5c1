/*
 * Smoke test that creates the main activity through its whole lifecycle and waits for the service
 * registry to finish loading. It then draws the window's decor view into a bitmap and saves it as
 * a PNG for a person to look at. Its one assertion is that the registry initialized.
 */
package evdedor.android.fasttoggles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: builds ActivityMain with the real classes under Robolectric, lets the services
 * load, and writes its screen to target/activity_main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Polls at most 200 times at 20 ms, about four seconds, and drains the main looper each
		// round, so results that the loading posts to the main thread are delivered while it
		// waits.
		for (int i = 0; i < 200 && !ServiceRegistry.isInitialized(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/activity_main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(ServiceRegistry.isInitialized());
	}
}
