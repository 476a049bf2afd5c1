/*
 * Builds a two-part animation for the requested type and installs it on the owning AdContainer as
 * its first and second animations, then asks the owner to apply the transition to its transition
 * target. Every animation built here reports to the one listener passed to the constructor. For a
 * type not matched below, no new animations are set, but applyTransition still runs.
 */
package com.inmobi.monetization.adview;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.inmobi.monetization.adview.animation.RotateXAnimation;
import com.inmobi.monetization.adview.animation.RotateYAnimation;

/**
 * Class to encapsulate various animation types used by the AdContainer view
 */
final class ViewTransition
{
	private AdContainer owner;
	private Animation.AnimationListener animationListener;

/**
 * Setup the views and the animation listener
 * @param owner
 * @param listener
 */
	public ViewTransition(AdContainer owner, Animation.AnimationListener listener)
	{
		this.owner = owner;
		this.animationListener = listener;
	}

	/**
	 * Play the animation based on the provided type and the AnimationListener provided in 
	 * the constructor
	 * @param type
	 */
	public final void playAnimation(com.inmobi.commons.AnimationType type)
	{
		// First part goes from alpha 0 to 0.5 over 1000 ms, second from 0.5 to 1 over 500 ms;
		// setFillAfter(false) keeps neither part at its end value once it finishes.
		if(type == com.inmobi.commons.AnimationType.ANIMATION_ALPHA)
		{
			AlphaAnimation fadeInAnimation=new AlphaAnimation(0.0f,0.5f);
			AlphaAnimation fadeOutAnimation=new AlphaAnimation(0.5f,1.0f);
			fadeInAnimation.setDuration(1000);
			fadeInAnimation.setFillAfter(false);
			fadeInAnimation.setAnimationListener(animationListener);
			fadeInAnimation.setInterpolator(new DecelerateInterpolator());

			fadeOutAnimation.setDuration(500);
			fadeOutAnimation.setFillAfter(false);
			fadeOutAnimation.setAnimationListener(animationListener);
			fadeOutAnimation.setInterpolator(new DecelerateInterpolator());

			owner.setFirstAnimation(fadeInAnimation);
			owner.setSecondAnimation(fadeOutAnimation);
		}
		else if(type == com.inmobi.commons.AnimationType.ROTATE_HORIZONTAL_AXIS)
		{
			// Both halves pivot on the container centre, so a 320x50 container turns about (160,
			// 25); the first half turns 0 to 90 degrees, leaving the view edge-on, and the second
			// turns 270 to 360, ending face-on again.
			RotateXAnimation firstAnim = new RotateXAnimation(0.0f, 90.0f,
				owner.getContainerWidth() / 2.0f,
				owner.getContainerHeight() / 2.0f,
				0.0f, true);
			RotateXAnimation secondAnim = new RotateXAnimation(270.0f, 360.0f,
				owner.getContainerWidth() / 2.0f,
				owner.getContainerHeight() / 2.0f, 0.0f,
				true);
			firstAnim.setDuration(500);
			firstAnim.setFillAfter(false);
			firstAnim.setAnimationListener(animationListener);
			// Accelerating into the edge-on point and decelerating out of it makes the two 500 ms
			// halves read as one turn.
			firstAnim.setInterpolator(new AccelerateInterpolator());

			secondAnim.setDuration(500);
			secondAnim.setFillAfter(false);
			secondAnim.setAnimationListener(animationListener);
			secondAnim.setInterpolator(new DecelerateInterpolator());

			owner.setFirstAnimation(firstAnim);
			owner.setSecondAnimation(secondAnim);

		}
		else if(type == com.inmobi.commons.AnimationType.ROTATE_VERTICAL_AXIS)
		{
			// Same split and timing as the horizontal case, turning about the Y axis instead.
			RotateYAnimation firstAnim = new RotateYAnimation(0.0f, 90.0f,
				owner.getContainerWidth() / 2.0f,
				owner.getContainerHeight() / 2.0f,
				0.0f, true);
			RotateYAnimation secondAnim = new RotateYAnimation(270.0f, 360.0f,
				owner.getContainerWidth() / 2.0f,
				owner.getContainerHeight() / 2.0f, 0.0f,
				true);
			firstAnim.setDuration(500);
			firstAnim.setFillAfter(false);
			firstAnim.setAnimationListener(animationListener);
			firstAnim.setInterpolator(new AccelerateInterpolator());

			secondAnim.setDuration(500);
			secondAnim.setFillAfter(false);
			secondAnim.setAnimationListener(animationListener);
			secondAnim.setInterpolator(new DecelerateInterpolator());

			owner.setFirstAnimation(firstAnim);
			owner.setSecondAnimation(secondAnim);
		}
		owner.applyTransition(owner.getTransitionTarget());
	}
}
