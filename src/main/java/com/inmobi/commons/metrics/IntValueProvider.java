package com.inmobi.commons.metrics;

/**
 * Callback for JsonLogRecord to fetch its value
 */
public interface IntValueProvider {
	/**
	 * @return the record's value
	 */
	int getValue();
}
