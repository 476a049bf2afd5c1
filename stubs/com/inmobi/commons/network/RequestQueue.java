package com.inmobi.commons.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * STAND-IN for the ad SDK's request queue: requests waiting for the network. Sending hands each
 * one to the queue's sender; no server is called here, a sender is the caller's.
 */
final class RequestQueue {

	/** Sends one request; false when it has to wait. */
	interface Sender {
		boolean send(NetworkRequest request);
	}

	final String key;
	final AtomicBoolean inProgress = new AtomicBoolean(false);
	final List<NetworkRequest> pending = new ArrayList<NetworkRequest>();
	private final Sender sender;

	RequestQueue(String key, Sender sender) {
		this.key = key;
		this.sender = sender;
	}

	/** Sends the waiting requests in order, stopping at the first that has to wait. */
	static void sendRequests(RequestQueue queue) {
		synchronized (queue.pending) {
			while (!queue.pending.isEmpty() && queue.sender.send(queue.pending.get(0)))
				queue.pending.remove(0);
		}
		queue.inProgress.set(false);
	}

	String toJson() throws JSONException {
		JSONArray requests = new JSONArray();
		synchronized (pending) {
			for (NetworkRequest r : pending)
				requests.put(new JSONObject().put("url", r.getUrl()).put("data", r.getData()));
		}
		return new JSONObject().put("key", key).put("requests", requests).toString();
	}
}
