package com.inmobi.commons.http;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. How a request's parameters are sent: key=value pairs or JSON.
 */
public enum BodyType {
	KEY_VAL, JSON
}
