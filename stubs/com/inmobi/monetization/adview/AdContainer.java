package com.inmobi.monetization.adview;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * STAND-IN for the ad SDK's banner container: plays the first animation of a transition on a
 * view; a reload has no ad to fetch here.
 */
public class AdContainer extends FrameLayout {

	private Animation firstAnimation;

	public AdContainer(Context context) {
		super(context);
	}

	void reload() {
	}

	void setFirstAnimation(Animation a) {
		firstAnimation = a;
	}

	void setSecondAnimation(Animation a) {
	}

	int getContainerWidth() {
		return getWidth();
	}

	int getContainerHeight() {
		return getHeight();
	}

	View getTransitionTarget() {
		return this;
	}

	/** Plays the first animation on the target. */
	void applyTransition(View target) {
		if (firstAnimation != null)
			target.startAnimation(firstAnimation);
	}
}
