package com.inmobi.monetization.requeststate;

import com.inmobi.monetization.webview.PingEventList;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ad SDK's ping database: the pings waiting to be sent, oldest first, at most
 * maxDbSize of them (the oldest go first); a ping is known by its expiry time.
 */
public final class PingStore {

	private static final PingStore instance = new PingStore();
	private final List<RequestState> events = new ArrayList<RequestState>();
	private int maxDbSize = Integer.MAX_VALUE;

	public static PingStore getInstance() {
		return instance;
	}

	public synchronized void setMaxDbSize(int size) {
		maxDbSize = Math.max(0, size);
		while (events.size() > maxDbSize)
			events.remove(0);
	}

	public synchronized int getCount() {
		return events.size();
	}

	public synchronized void saveEvent(RequestState event) {
		events.add(event);
		setMaxDbSize(maxDbSize);
	}

	/** The oldest pings, at most count of them. */
	public synchronized PingEventList loadEvents(int count) {
		PingEventList list = new PingEventList();
		for (int i = 0; i < events.size() && i < count; i++)
			list.add(events.get(i));
		return list;
	}

	/** Removes the pings with these expiry times. */
	public synchronized void removeIds(List expiryTimes) {
		for (int i = events.size() - 1; i >= 0; i--)
			if (expiryTimes.contains(events.get(i).getExpiryTime()))
				events.remove(i);
	}
}
