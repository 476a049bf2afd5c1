package com.inmobi.commons.http;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call.
 */
public enum RequestMethod {
	GET, POST
}
