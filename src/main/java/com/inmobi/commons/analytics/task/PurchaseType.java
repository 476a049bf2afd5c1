/*
 * Purchase kinds with fixed int codes; INVALID (-1) marks unrecognised input.
 */
package com.inmobi.commons.analytics.task;

public enum PurchaseType {
	INVALID(-1),
	INAPP(1),
	SUBSCRIPTION(2)
	;

	private final int value;

	PurchaseType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
