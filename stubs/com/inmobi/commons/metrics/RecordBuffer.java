package com.inmobi.commons.metrics;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ad SDK's in-memory metrics records.
 */
final class RecordBuffer {

	private final List<JsonLogRecord> records = new ArrayList<JsonLogRecord>();

	synchronized void add(JsonLogRecord record) {
		records.add(record);
	}

	synchronized int size() {
		return records.size();
	}

	/** Takes every record out. */
	synchronized List<JsonLogRecord> drain() {
		List<JsonLogRecord> out = new ArrayList<JsonLogRecord>(records);
		records.clear();
		return out;
	}
}
