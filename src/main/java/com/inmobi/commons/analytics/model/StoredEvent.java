/*
 * Serializable record of one stored analytics event, holding its payload text, timestamp, retry
 * count, priority and an uploaded flag.
 */
package com.inmobi.commons.analytics.model;

import java.io.Serializable;

public final class StoredEvent implements Serializable {
	private long timestamp;
	private String payload;
	private int retryCount;
	private int priority;
	private boolean uploaded;

	public StoredEvent() {
		this.priority = 0;
		this.payload = null;
		this.timestamp = 0;
		this.retryCount = 0;
		this.uploaded = false;
	}

	/**
	 * Negative priority, timestamp or retry values are clamped to zero, so a priority of -3 is
	 * stored as 0, while the payload and uploaded flag are kept exactly as given, including a null
	 * payload.
	 */
	public StoredEvent(String payload, int priority, long timestamp, int retry,
			boolean uploaded) {
		if (priority < 0)
			this.priority = 0;
		else
			this.priority = priority;
		if (timestamp < 0)
			this.timestamp = 0;
		else
			this.timestamp = timestamp;
		if (retry < 0)
			this.retryCount = 0;
		else
			this.retryCount = retry;
		this.payload = payload;
		this.uploaded = uploaded;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public String getPayload() {
		return payload;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Unlike the constructor, the setters store values as given, so a negative value set here is
	 * not clamped to zero.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setRetryCount(int retry) {
		this.retryCount = retry;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
