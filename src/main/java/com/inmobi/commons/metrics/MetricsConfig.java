package com.inmobi.commons.metrics;

import com.inmobi.commons.internal.SdkUtil;

import java.util.Map;

/**
 * Thresholds and target URL for metrics records. Can be updated from a map
 * of configuration values.
 */
public final class MetricsConfig {
	private String url = "https://sdkm.metrics.example/metrics/e.asm";
	private int maxAge = 60 * 60 * 24 * 5;
	private int flushCount = 1000;
	private int checkInterval = 1000;
	private int minEvents = 10;

	// Accessors

	/**
	 * Gets the age in seconds after which pending records are flushed.
	 * @return max age of records
	 */
	public final int getMaxAge() {
		return this.maxAge;
	}

	/**
	 * Gets the number of pending records that triggers a flush.
	 * @return number of pending records
	 */
	public final int getFlushCount() {
		return this.flushCount;
	}

	/**
	 * Gets the number of ticks between checks
	 * @return interval
	 */
	public final int getCheckInterval() {
		return this.checkInterval;
	}

	/**
	 * Gets the number of buffered records after which they are persisted
	 * @return min events to persist
	 */
	public final int getMinEvents() {
		return this.minEvents;
	}

	/**
	 * Updates configuration values with received values
	 * 
	 * @param map A set of configuration values keyed by parameter name
	 */
	public final void update(Map map) {
		checkInterval = SdkUtil.getIntInRange(map, "", 1,
				2147483647L);
		minEvents = SdkUtil.getIntInRange(map, "", 1,
				2147483647L);
		flushCount = SdkUtil.getIntInRange(map, "", 1,
				2147483647L);
		maxAge = SdkUtil.getIntInRange(map, "", 1,
				2147483647L);
		url = SdkUtil.getString(map, "url");
	}

	public final String getUrl() {
		return url;
	}
}
