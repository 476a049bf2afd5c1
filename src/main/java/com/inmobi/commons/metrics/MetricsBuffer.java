/*
 * Collects JsonLogRecords into a RecordBuffer and drives a MetricsSender that shares that buffer
 * and the current MetricsConfig. Each add prepares the sender and buffers the record. It persists
 * once the buffer holds minEvents records, and starts a FlushTask thread when pending records
 * reach flushCount or the sender's timestamp is maxAge seconds old.
 */
package com.inmobi.commons.metrics;

public final class MetricsBuffer {
	private RecordBuffer buffer;
	MetricsSender sender;
	private Integer counter;
	private MetricsConfig config;
	
	private com.google.android.gms.common.images.a imageCache = null;
	
	public MetricsBuffer(int sinkid, String configUrl) {
		config = new MetricsConfig();
		// The first tick raises this to 2147483647, which meets any int checkInterval, so that
		// tick returns true and resets the counter to 0.
		counter = 2147483646;
		buffer = new RecordBuffer();
		sender = new MetricsSender(sinkid, configUrl, buffer, config);
	}

	public MetricsBuffer(int sinkid, String configUrl, PayloadProcessor payloadProcessor) {
		config = new MetricsConfig();
		counter = 2147483646;
		buffer = new RecordBuffer();
		sender = new MetricsSender(sinkid, configUrl, buffer, config, payloadProcessor);
	}
	
	public final void add(JsonLogRecord record) {
		sender.prepare();
		buffer.add(record);
		if (buffer.size() >= config.getMinEvents()) {
			sender.persist();
		}

		if (sender.getPendingCount() >= config.getFlushCount()
				|| sender.getTimestamp() + config.getMaxAge() <= System
						.currentTimeMillis() / 1000) {
			Thread t = new Thread(new FlushTask(this));
			t.start();
		}
	}

	public final void setConfig(MetricsConfig newConfig) {
		if (newConfig != null) {
			config = newConfig;
			this.sender.config = newConfig;
		}
	}

	public final boolean tick() {
		synchronized (this) {
			this.counter++;
			if (this.counter >= config.getCheckInterval()) {
				this.counter = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Persist pending records on finalization
	 */
	@Override
	protected final void finalize() throws Throwable {
		sender.persist();
		super.finalize();
	}
}
