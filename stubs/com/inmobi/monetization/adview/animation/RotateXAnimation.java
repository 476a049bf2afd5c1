package com.inmobi.monetization.adview.animation;

import android.graphics.Camera;

/**
 * STAND-IN for the ad SDK's flip about the X axis (see FlipAnimation).
 */
public class RotateXAnimation extends FlipAnimation {

	public RotateXAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
	}

	@Override
	void rotate(Camera camera, float degrees) {
		camera.rotateX(degrees);
	}
}
