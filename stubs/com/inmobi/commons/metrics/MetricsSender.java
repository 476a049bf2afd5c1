package com.inmobi.commons.metrics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ad SDK's metrics uploader: records persisted from the buffer wait as pending;
 * a flush builds the payload (through the processor, if any) and empties the pending list. No
 * server is called.
 */
final class MetricsSender {

	final int sinkId;
	private final RecordBuffer buffer;
	MetricsConfig config;
	private final PayloadProcessor processor;
	private final List<String> pending = new ArrayList<String>();
	private long timestamp;

	MetricsSender(int sinkId, String url, RecordBuffer buffer, MetricsConfig config) {
		this(sinkId, url, buffer, config, null);
	}

	MetricsSender(int sinkId, String url, RecordBuffer buffer, MetricsConfig config, PayloadProcessor processor) {
		this.sinkId = sinkId;
		this.buffer = buffer;
		this.config = config;
		this.processor = processor;
		this.timestamp = System.currentTimeMillis() / 1000;
	}

	/** Starts the age of a new batch. */
	synchronized void prepare() {
		if (pending.isEmpty() && buffer.size() == 0)
			timestamp = System.currentTimeMillis() / 1000;
	}

	synchronized void persist() {
		for (JsonLogRecord record : buffer.drain())
			pending.add(record.toString());
	}

	synchronized int getPendingCount() {
		return pending.size();
	}

	synchronized long getTimestamp() {
		return timestamp;
	}

	synchronized void flush() {
		persist();
		if (pending.isEmpty())
			return;
		try {
			JSONObject payload = new JSONObject();
			payload.put("sink", sinkId);
			JSONArray records = new JSONArray();
			for (String p : pending)
				records.put(new JSONObject(p));
			payload.put("records", records);
			if (processor != null)
				processor.transform(payload);
			pending.clear();
			timestamp = System.currentTimeMillis() / 1000;
		} catch (Exception e) {
			android.util.Log.w("MetricsSender", "flush failed", e);
		}
	}
}
