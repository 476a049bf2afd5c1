/*
 * Checks that ViewTransition starts the animation of the chosen type on the container: alpha for
 * 1000 ms, and rotation about the vertical axis for 500 ms with an accelerating interpolator.
 */
package com.inmobi.monetization.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.inmobi.commons.AnimationType;
import com.inmobi.monetization.adview.animation.RotateYAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransitionTest {

	@Test
	public void transitionsPlayTheFirstAnimationOfTheirType() {
		AdContainer container = new AdContainer(RuntimeEnvironment.getApplication());
		// Gives the container a 200x100 size before any animation is built for it.
		container.layout(0, 0, 200, 100);
		ViewTransition transition = new ViewTransition(container, null);
		transition.playAnimation(AnimationType.ANIMATION_ALPHA);
		assertTrue(container.getAnimation() instanceof AlphaAnimation);
		assertEquals(1000, container.getAnimation().getDuration());

		// A second call replaces the container's current animation.
		transition.playAnimation(AnimationType.ROTATE_VERTICAL_AXIS);
		assertTrue(container.getAnimation() instanceof RotateYAnimation);
		assertEquals(500, container.getAnimation().getDuration());
		assertTrue(container.getAnimation().getInterpolator() instanceof AccelerateInterpolator);
	}
}
