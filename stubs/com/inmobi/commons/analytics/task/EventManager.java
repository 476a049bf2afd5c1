package com.inmobi.commons.analytics.task;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ad SDK's analytics event store: keeps the submitted events in order.
 */
public final class EventManager {

	private static final EventManager instance = new EventManager();
	private final List<PurchaseInfo> events = new ArrayList<PurchaseInfo>();

	public static EventManager getInstance() {
		return instance;
	}

	public synchronized void add(PurchaseInfo event) {
		if (event == null)
			throw new IllegalArgumentException("no event");
		events.add(event);
	}
}
