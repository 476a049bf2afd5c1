/*
 * A LinearLayout that shows every touch event to an optional gesture detector before dispatching
 * it as usual.
 */
package evdedor.android.fasttoggles.utils;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LLTouch extends LinearLayout {

	private GestureDetectorCompat gestureDetector;

	public LLTouch(final Context c) {
		super(c);
	}

	public LLTouch(final Context c, final AttributeSet attrs) {
		this(c, attrs, 0);
	}

	public LLTouch(final Context c, final AttributeSet attrs, final int defStyle) {
		super(c, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// The detector sees events even when children consume them, and its result is ignored, so
		// dispatch to the children is unchanged. With no detector set, the layout acts as a plain
		// LinearLayout.
		if (this.gestureDetector != null) {
			this.gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent( ev );
	}

	/**
	 * @param gestureDetector the gestureDetector to set
	 */
	public void setGestureDetector(final GestureDetectorCompat gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
}
