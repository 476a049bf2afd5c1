/*
 * Three goal outcomes, each exposing a fixed integer code through IntValueProvider: success 0,
 * failure 1, dumped 2.
 */
package com.inmobi.commons.analytics.config;

import com.inmobi.commons.metrics.IntValueProvider;

public enum GoalState implements IntValueProvider {

	GOAL_SUCCESS(0), GOAL_FAILURE(1), GOAL_DUMPED(2);

	private int value;

	private GoalState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
