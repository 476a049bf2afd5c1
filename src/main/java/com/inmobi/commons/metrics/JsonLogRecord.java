package com.inmobi.commons.metrics;

import com.inmobi.commons.internal.Logger;

import org.json.JSONObject;

/**
 * Provides JSON-formatted logging of a single record.
 */
public final class JsonLogRecord {
	private IntValueProvider valueSource;
	private JSONObject extras;

	/**
	 * Constructs a JsonLogRecord.
	 * 
	 * @param valueSource Source of the record's value.
	 * @param extras Additional JSON data of the record
	 */
	public JsonLogRecord(IntValueProvider valueSource, JSONObject extras) {
		this.valueSource = valueSource;
		this.extras = extras;
	}

	/**
	 * Serializes JsonLogRecord as JSON
	 */
	@Override
	public final String toString() {
		JSONObject emitJson = new JSONObject();
		try {
			emitJson.put("", valueSource.getValue());
			emitJson.put("", extras);
		} catch (Exception e) {
			Logger.debug("[AdSdk]-4.5.1", "Unable to log json.", e);
		}
		return emitJson.toString();
	}
}
