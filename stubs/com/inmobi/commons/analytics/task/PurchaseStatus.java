package com.inmobi.commons.analytics.task;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. A purchase's state, with the store's codes (0 purchased, 1 failed or cancelled, 2 refunded).
 */
public enum PurchaseStatus {
	INVALID(-1), PURCHASED(0), FAILED(1), REFUNDED(2);

	private final int value;

	PurchaseStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
