package com.inmobi.commons.http;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. How a request ended when no response came.
 */
public enum RequestOutcome {
	TIMEOUT, NETWORK_ERROR, CANCELLED
}
