package com.inmobi.monetization.adview.animation;

import android.graphics.Camera;

/**
 * STAND-IN for the ad SDK's flip about the Y axis (see FlipAnimation).
 */
public class RotateYAnimation extends FlipAnimation {

	public RotateYAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
	}

	@Override
	void rotate(Camera camera, float degrees) {
		camera.rotateY(degrees);
	}
}
