/*
 * Fills its bounds with alternating opaque squares, so a colour drawn over it shows how
 * transparent it is.
 */
package evdedor.android.fasttoggles.ui.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Grey and white squares behind a colour, so that its transparency shows.
 */
public class CheckerboardDrawable extends Drawable {

	private final int squareSize;
	private final Paint white = new Paint();
	private final Paint grey = new Paint();

	public CheckerboardDrawable(int squareSize) {
		// Clamped to at least 1, because a size of 0 or less would keep the loops in draw from
		// ever advancing.
		this.squareSize = Math.max(1, squareSize);
		white.setColor(0xFFFFFFFF);
		grey.setColor(0xFFCBCBCB);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The colour follows the parity of row plus column, so the top-left square is always
		// white. The last row and column are cut at the bounds: bounds 0 to 25 with size 10 give
		// squares ending at 10, 20 and 25.
		for (int y = b.top, row = 0; y < b.bottom; y += squareSize, row++)
			for (int x = b.left, col = 0; x < b.right; x += squareSize, col++)
				canvas.drawRect(x, y, Math.min(x + squareSize, b.right), Math.min(y + squareSize, b.bottom),
						(row + col) % 2 == 0 ? white : grey);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		// Both paints are fully opaque and the squares cover the whole bounds, so nothing behind
		// shows through.
		return PixelFormat.OPAQUE;
	}
}
