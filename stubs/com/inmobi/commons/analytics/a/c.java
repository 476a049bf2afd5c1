package com.inmobi.commons.analytics.a;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. The analytics settings holder; Y() tells whether ad tracking is limited: it is not.
 */
public final class c {

	private static final c instance = new c();

	public static c a() {
		return instance;
	}

	public c a_3() {
		return this;
	}

	public boolean Y() {
		return false;
	}
}
