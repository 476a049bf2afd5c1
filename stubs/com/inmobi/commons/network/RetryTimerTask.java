package com.inmobi.commons.network;

import java.util.TimerTask;

/**
 * STAND-IN for the ad SDK's retry step: runs the task; when it fails, it schedules it again after
 * the interval until the scheduler's maximum of retries, then cancels it.
 */
final class RetryTimerTask extends TimerTask {

	private final RetryScheduler scheduler;
	private final Cancellable task;

	RetryTimerTask(RetryScheduler scheduler, Cancellable task) {
		this.scheduler = scheduler;
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} catch (Exception e) {
			scheduler.retryCount++;
			if (scheduler.retryCount <= scheduler.maxRetries)
				scheduler.schedule(task, scheduler.interval);
			else
				task.cancel();
		}
	}
}
