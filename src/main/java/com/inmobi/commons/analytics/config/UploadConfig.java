/*
 * Holds upload limits, a maximum event count and an interval in seconds, with defaults of 1000
 * events and 15 minutes until loadConfig replaces both from a parameter map.
 */
package com.inmobi.commons.analytics.config;

import com.inmobi.commons.internal.ConfigUtils;

import java.util.Map;

public final class UploadConfig {
	private int maxEvents = 1000;
	private int intervalSeconds = 15 * 60;

	public int getIntervalMillis() {
		// Converts stored seconds to milliseconds, so the default 900 seconds gives 900000.
		return intervalSeconds * 1000;
	}

	public int getMaxEvents() {
		return maxEvents;
	}

	public void loadConfig(Map params) {
		String sectionName = "";
		maxEvents = ConfigUtils.getInt(params, sectionName, 0,
				2147483647L);
		intervalSeconds = ConfigUtils.getInt(params, sectionName, 0,
				2147483647L);
	}
}
