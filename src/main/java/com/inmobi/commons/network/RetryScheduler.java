/*
 * Runs cancellable tasks on a caller-supplied Timer by wrapping each one in a RetryTimerTask that
 * also receives this scheduler. start resets the retry count and schedules the task with no delay.
 */
package com.inmobi.commons.network;

import java.util.Timer;

public final class RetryScheduler {

    int retryCount;

    int maxRetries;

    int interval;

    private Timer timer;

    public RetryScheduler(int maxRetry, int interval, Timer timer) {
        retryCount = 0;
        maxRetries = 0;
        this.interval = 1000;
        maxRetries = maxRetry;
        this.interval = interval;
        this.timer = timer;
    }

    /**
     * Timer.schedule treats retryTime as a delay in milliseconds.
     */
    final void schedule(Cancellable r, int retryTime) {
        timer.schedule(new RetryTimerTask(this, r), retryTime);
    }

    public final void start(Cancellable retryTask) {
        retryCount = 0;

        schedule(retryTask, 0);
    }

}
