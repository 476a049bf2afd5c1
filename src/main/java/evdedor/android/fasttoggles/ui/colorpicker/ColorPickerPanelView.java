/*
 * Draws a padded rectangle in three layers: the border color fills the whole area, a checkerboard
 * fills an inner rectangle inset by one pixel, and the current color is painted over that inner
 * rectangle, so a translucent color shows the checkerboard through it. onSizeChanged builds the
 * rectangles and the checkerboard, and onDraw reads them, so drawing needs a size change to have
 * happened first. Both setters store the value and invalidate, so the next draw picks it up.
 */
package evdedor.android.fasttoggles.ui.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerPanelView extends View {
	private Paint borderPaint;
	private int borderColor;
	private CheckerboardDrawable checkerboard;
	private int color;
	private Paint colorPaint = new Paint();
	private float density;
	private RectF innerRect;
	private RectF outerRect;

	public ColorPickerPanelView(Context context) {
		this(context, null);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.density = 1.0f;
		this.borderColor = -9539986;
		this.color = Color.BLACK;
		this.borderPaint = new Paint();
		// Screen density replaces the default of 1.0 and is used only to scale the checkerboard
		// argument in onSizeChanged.
		this.density = getContext().getResources().getDisplayMetrics().density;
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public int getColor() {
		return this.color;
	}

	protected void onDraw(Canvas canvas) {
		RectF r = this.innerRect;
		this.borderPaint.setColor(this.borderColor);
		// The outer fill stays visible only as the one-pixel rim that the inner rectangle does not
		// cover, and that rim forms the border.
		canvas.drawRect(this.outerRect, this.borderPaint);
		if (this.checkerboard != null) {
			this.checkerboard.draw(canvas);
		}
		this.colorPaint.setColor(this.color);
		canvas.drawRect(r, this.colorPaint);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever their mode, so the view fills exactly the size its parent
		// offers.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.outerRect = new RectF();
		this.outerRect.left = (float) getPaddingLeft();
		this.outerRect.right = (float) (w - getPaddingRight());
		this.outerRect.top = (float) getPaddingTop();
		this.outerRect.bottom = (float) (h - getPaddingBottom());
		// Color area sits one pixel inside the border
		this.innerRect = new RectF(this.outerRect.left + 1.0f, this.outerRect.top + 1.0f, this.outerRect.right - 1.0f, this.outerRect.bottom - 1.0f);
		// A new checkerboard is built on each size change, with its argument 5 scaled by density
		// and truncated, for example 5 × 1.5 = 7.5 becomes 7.
		this.checkerboard = new CheckerboardDrawable((int) (5.0f * this.density));
		// Drawable bounds are integers, so the inner rectangle is rounded to match the area the
		// color covers.
		this.checkerboard.setBounds(Math.round(this.innerRect.left), Math.round(this.innerRect.top), Math.round(this.innerRect.right), Math.round(this.innerRect.bottom));
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
}
