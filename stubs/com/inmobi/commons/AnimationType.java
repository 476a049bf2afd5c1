package com.inmobi.commons;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. The transitions between two ads.
 */
public enum AnimationType {
	ANIMATION_OFF, ANIMATION_ALPHA, ROTATE_HORIZONTAL_AXIS, ROTATE_VERTICAL_AXIS
}
