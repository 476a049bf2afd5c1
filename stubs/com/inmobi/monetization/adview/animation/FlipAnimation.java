package com.inmobi.monetization.adview.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * STAND-IN for the ad SDK's 3D flip: turns the view about an axis through its centre from one
 * angle to another, pushed back by depth (more as it starts when reverse is false, as it ends when
 * true), with android.graphics.Camera.
 */
abstract class FlipAnimation extends Animation {

	private final float fromDegrees, toDegrees, centerX, centerY, depthZ;
	private final boolean reverse;

	FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	/** Turns the camera by the degrees about the axis. */
	abstract void rotate(Camera camera, float degrees);

	@Override
	protected void applyTransformation(float time, Transformation t) {
		Camera camera = new Camera();
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depthZ * (reverse ? time : 1.0f - time));
		rotate(camera, fromDegrees + (toDegrees - fromDegrees) * time);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
