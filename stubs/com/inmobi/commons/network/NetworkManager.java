package com.inmobi.commons.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the ad SDK's network manager: the request queues by key; a network change or a
 * flush sends what waits.
 */
final class NetworkManager {

	static final Map<String, RequestQueue> requests = new ConcurrentHashMap<String, RequestQueue>();

	private NetworkManager() {
	}

	/** A response map is valid when it is not empty. */
	static boolean isValidMap(Map map) {
		return map != null && !map.isEmpty();
	}

	static void flush() {
		for (RequestQueue queue : requests.values())
			RequestQueue.sendRequests(queue);
	}

	static void handleBroadcast() {
		flush();
	}
}
