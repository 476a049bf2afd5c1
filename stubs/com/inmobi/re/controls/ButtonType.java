package com.inmobi.re.controls;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. The control buttons a rich ad draws.
 */
public enum ButtonType {
	CLOSE_ICON, REFRESH, BACK, FORWARD_ACTIVE, FORWARD_INACTIVE, CLOSE_BUTTON, CLOSE_TRANSPARENT
}
