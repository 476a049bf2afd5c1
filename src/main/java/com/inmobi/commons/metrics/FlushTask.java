package com.inmobi.commons.metrics;

/**
 * Runnable that issues a flush on a separate thread
 */
final class FlushTask implements Runnable {
	private MetricsBuffer owner;

	FlushTask(MetricsBuffer owner) {
		this.owner = owner;
	}

	/**
	 * Issue a flush
	 */
	@Override
	public final void run() {
		owner.sender.flush();
	}
}
