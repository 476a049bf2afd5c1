/*
 * Draws each control button type into a 50x50 bitmap with native graphics and checks sample
 * pixels: the black and white parts of the close button, the back arrow, the inactive forward
 * arrow in dark grey, and the transparent close button.
 */
package com.inmobi.re.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlButtonViewTest {

	private static Bitmap draw(ButtonType type) {
		ControlButtonView view = new ControlButtonView(RuntimeEnvironment.getApplication(), 1.0f, type);
		// The view is laid out at 50x50 to match the bitmap it draws into.
		view.layout(0, 0, 50, 50);
		Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void buttonsDrawTheirShapes() {
		Bitmap close = draw(ButtonType.CLOSE_BUTTON);
		assertEquals(Color.BLACK, close.getPixel(25, 14));
		assertEquals(Color.WHITE, close.getPixel(25, 25));
		// A value of 0 means the corner pixel is left fully transparent.
		assertEquals(0, close.getPixel(1, 1));
		Bitmap back = draw(ButtonType.BACK);
		assertEquals(Color.BLACK, back.getPixel(28, 25));
		Bitmap inactive = draw(ButtonType.FORWARD_INACTIVE);
		assertEquals(Color.DKGRAY, inactive.getPixel(22, 25));
		assertEquals(0, draw(ButtonType.CLOSE_TRANSPARENT).getPixel(25, 25));
		ControlButtonView view = new ControlButtonView(RuntimeEnvironment.getApplication(), 1.0f, ButtonType.REFRESH);
		view.setInteractive(true);
		// Even after setInteractive(true), the refresh button is not clickable.
		assertFalse(view.isClickable());
	}
}
