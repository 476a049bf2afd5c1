/*
 * A single shared Vector holds queued purchase work, with a flag that stops startDrain from
 * creating a second QueueWorker while one drain is marked active. startDrain sets the flag and
 * starts a worker given this queue, and isEmpty clears the flag when it finds the queue empty,
 * letting a later startDrain start a new worker.
 */
package com.inmobi.commons.analytics.task;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PurchaseQueue extends Vector {
	private static PurchaseQueue instance;
	private static final long serialVersionUID = -1291938489149189478L;
	/**
	 * True from startDrain until an isEmpty call sees an empty queue.
	 */
	private AtomicBoolean draining = new AtomicBoolean(false);

	/**
	 * Lazily creates the one instance; the synchronized method keeps two callers from each
	 * creating one.
	 */
	public static synchronized PurchaseQueue getInstance() {
		if (null == instance) {
			instance = new PurchaseQueue();
		}
		return instance;
	}

	/**
	 * The check and set run under the queue's lock, so two concurrent calls cannot both start a
	 * worker.
	 */
	public synchronized void startDrain() {
		if (!draining.get()) {
			draining.set(true);
			new QueueWorker(this).start();
		}
	}

	// an empty queue ends the current drain
	@Override
	public synchronized boolean isEmpty() {
		boolean isEmpty = super.isEmpty();

		if (isEmpty) {
			draining.set(false);
		}

		return isEmpty;
	}

}
