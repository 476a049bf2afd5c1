package com.inmobi.monetization.adview;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * STAND-IN for the ad SDK's banner container: holds the two animations of a transition and plays
 * them on a view; reload counts the reloads.
 */
public class AdContainer extends FrameLayout {

	private Animation firstAnimation;
	private Animation secondAnimation;
	private int reloads;

	public AdContainer(Context context) {
		super(context);
	}

	void reload() {
		reloads++;
	}

	int getReloads() {
		return reloads;
	}

	void setFirstAnimation(Animation a) {
		firstAnimation = a;
	}

	void setSecondAnimation(Animation a) {
		secondAnimation = a;
	}

	Animation getFirstAnimation() {
		return firstAnimation;
	}

	Animation getSecondAnimation() {
		return secondAnimation;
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
