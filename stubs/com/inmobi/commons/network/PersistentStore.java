package com.inmobi.commons.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the ad SDK's persistent store: the queues' JSON by key, kept in memory.
 */
final class PersistentStore {

	static final Map<String, String> values = new ConcurrentHashMap<String, String>();

	private PersistentStore() {
	}

	static void put(String key, String json) {
		values.put(key, json);
	}

	/** Drops entries whose queue is gone. */
	static void sync() {
		values.keySet().retainAll(NetworkManager.requests.keySet());
	}
}
