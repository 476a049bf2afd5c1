package com.inmobi.monetization.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
	public void transitionsSetUpTheirAnimationPairs() {
		AdContainer container = new AdContainer(RuntimeEnvironment.getApplication());
		container.layout(0, 0, 200, 100);
		ViewTransition transition = new ViewTransition(container, null);
		transition.playAnimation(AnimationType.ANIMATION_ALPHA);
		assertTrue(container.getFirstAnimation() instanceof AlphaAnimation);
		assertEquals(1000, container.getFirstAnimation().getDuration());
		assertSame(container.getFirstAnimation(), container.getAnimation());

		transition.playAnimation(AnimationType.ROTATE_VERTICAL_AXIS);
		RotateYAnimation second = (RotateYAnimation) container.getSecondAnimation();
		assertEquals(500, second.getDuration());
		assertTrue(container.getFirstAnimation() instanceof RotateYAnimation);
		assertTrue(container.getFirstAnimation().getInterpolator() instanceof android.view.animation.AccelerateInterpolator);
		assertSame(container.getFirstAnimation(), container.getAnimation());
		new ReloadTask(container).run();
		assertEquals(1, container.getReloads());
		assertNotEquals(null, container.getSecondAnimation());
	}
}
