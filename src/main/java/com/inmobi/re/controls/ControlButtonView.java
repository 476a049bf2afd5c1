/*
 * Draws one of several small vector icons straight onto its canvas: a cross, a refresh arrow, back
 * and forward triangles, a round close button or an invisible close area, picked by the ButtonType
 * it holds. The constructor fixes the scale factor and the close-button geometry. On every draw,
 * onDraw resets one shared Paint and Path and builds the shape for the current type. Most icons
 * are centred on the view's current width and height and span size times density, while the two
 * close-button shapes use the fixed centre and radius from construction.
 */
package com.inmobi.re.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public final class ControlButtonView extends View {

    /**
     * Reused oval for the refresh arc, kept as a field so onDraw does not allocate one on every
     * draw.
     */
    private RectF bounds;
    private float density;
    private float center;
    /**
     * Icon side length before scaling; at density 2 each icon reaches 15 pixels either side of the
     * view centre, 30 in all.
     */
    private int size = 15;
    private float radius;
    private float innerMin;
    private float innerMax;
    private ButtonType buttonType;
    private Path path;
    private Paint paint;

    @SuppressWarnings("unused")
    private ControlButtonView (final Context context) {
        super(context);
    }

    public ControlButtonView (final Context context, final float density,
            final ButtonType buttonType) {
        this(context);
        this.buttonType = buttonType;
        this.density = density;
        // Centre and radius are fixed here, not taken from the view size: at density 2 center is
        // 50 and radius 30, so the close circle spans 20 to 80 on both axes from the view's
        // top-left corner.
        this.center = 50.0f * density / 2.0f;
        this.radius = 30.0f * density / 2.0f;
        // The inner cross reaches a third of the radius each way from the centre: at density 2
        // that is 40 to 60.
        this.innerMin = this.center - this.radius / 3;
        this.innerMax = this.center + this.radius / 3;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bounds = new RectF();
        this.path = new Path();
    }

    // true disables the button, false enables it
    public final void setInteractive(final boolean flag) {
        if (flag) {
            this.setClickable(false);
            this.setEnabled(false);
        } else {
            this.setClickable(true);
            this.setEnabled(true);
        }
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Clearing the shared paint first stops a colour, width or style left by an earlier type
        // from carrying into this one.
        paint.reset();
        switch (buttonType) {
        case CLOSE_ICON:
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(5.0f);
            paint.setStyle(Paint.Style.STROKE);
            // Two diagonals of a square centred on the view form the X; getWidth() / 2 is integer
            // division, so on an odd width the centre is truncated by half a pixel before the
            // float offset is added.
            canvas.drawLine(getWidth() / 2 - size * density / 2, getHeight() / 2
                    - size * density / 2, getWidth() / 2 + size * density / 2,
                    getHeight() / 2 + size * density / 2, paint);
            canvas.drawLine(getWidth() / 2 - size * density / 2, getHeight() / 2
                    + size * density / 2, getWidth() / 2 + size * density / 2,
                    getHeight() / 2 - size * density / 2, paint);
            break;

        case REFRESH:

            // Draw the arc
            path.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(5.0f);
            paint.setStyle(Paint.Style.STROKE);
            bounds.set(getWidth() / 2 - size * density / 2, getHeight() / 2
                    - size * density / 2, getWidth() / 2 + size * density / 2,
                    getHeight() / 2 + size * density / 2);
            // Android measures angles clockwise from three o'clock, so this sweep runs from the
            // right edge through the bottom and left to the top, leaving the top-right quarter
            // open.
            canvas.drawArc(bounds, 0.0f,
                    270.0f,
                    false, paint);

            // Draw the arrow-head
            path.setFillType(Path.FillType.EVEN_ODD);
            // A small upward-pointing triangle, 4 × density wide and 2 × density tall, placed on
            // the arc's start point at the circle's right edge.
            path.moveTo(getWidth() / 2 + size * density / 2, getHeight() / 2
                    - 2 * density);
            path.lineTo(getWidth() / 2 + size * density / 2 - 2 * density,
                    getHeight() / 2);
            path.lineTo(getWidth() / 2 + size * density / 2 + 2 * density,
                    getHeight() / 2);
            path.lineTo(getWidth() / 2 + size * density / 2, getHeight() / 2
                    - 2 * density);
            path.close();
            // Switching to fill only now makes the arrowhead solid, while the arc, already drawn,
            // stays a plain outline.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            break;

        case BACK:

            // Draw the Triangle
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            // Apex at the left middle and base along the right edge, so the triangle points left.
            path.moveTo(getWidth() / 2 - size * density / 2, getHeight() / 2);
            path.lineTo(getWidth() / 2 + size * density / 2, getHeight() / 2
                    - size * density / 2);
            path.lineTo(getWidth() / 2 + size * density / 2, getHeight() / 2
                    + size * density / 2);
            path.lineTo(getWidth() / 2 - size * density / 2, getHeight() / 2);
            path.close();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            break;

        case FORWARD_ACTIVE:

            // Draw the Triangle
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            // Base along the left edge and apex at the right middle, so the triangle points right;
            // the inactive case below draws the same shape in dark gray.
            path.moveTo(getWidth() / 2 - size * density / 2, getHeight() / 2
                    - size * density / 2);
            path.lineTo(getWidth() / 2 + size * density / 2, getHeight() / 2);
            path.lineTo(getWidth() / 2 - size * density / 2, getHeight() / 2
                    + size * density / 2);
            path.lineTo(getWidth() / 2 - size * density / 2, getHeight() / 2
                    - size * density / 2);
            path.close();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            break;

        case FORWARD_INACTIVE:

            // Draw the Triangle
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(getWidth() / 2 - size * density / 2, getHeight() / 2
                    - size * density / 2);
            path.lineTo(getWidth() / 2 + size * density / 2, getHeight() / 2);
            path.lineTo(getWidth() / 2 - size * density / 2, getHeight() / 2
                    + size * density / 2);
            path.lineTo(getWidth() / 2 - size * density / 2, getHeight() / 2
                    - size * density / 2);
            path.close();
            paint.setAntiAlias(true);
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            break;

        case CLOSE_BUTTON:

            // Draw the circle
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Uses the fixed constructor geometry, so the circle lands in the same spot whatever
            // size the view is given.
            canvas.drawCircle(center, center, radius, paint);

            // Draw the cross inside the circle.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(innerMin, innerMin, innerMax, innerMax, paint);
            canvas.drawLine(innerMin, innerMax, innerMax, innerMin, paint);
            canvas.drawCircle(center, center, radius, paint);
            break;

        case CLOSE_TRANSPARENT:

            paint.setAntiAlias(true);
            paint.setColor(Color.TRANSPARENT);
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Fully transparent paint under the default blend mode leaves the canvas unchanged, so
            // this type shows nothing.
            canvas.drawCircle(center, center, center, paint);
            break;

        default:
            break;
        }
    }

    public final void setSwitchInt(final ButtonType type) {
        // Only stores the new type; the method requests no redraw, so the change appears at the
        // next draw.
        this.buttonType = type;
    }
}
