package com.inmobi.commons.metrics;

import org.json.JSONObject;

/**
 * Transforms a JSON payload.
 */
public interface PayloadProcessor {
	public JSONObject transform(JSONObject json);
}
