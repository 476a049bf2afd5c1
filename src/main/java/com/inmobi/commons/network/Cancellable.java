package com.inmobi.commons.network;

/**
 * Work that RetryScheduler schedules; cancel() lets the owner abandon it.
 */
public interface Cancellable {

    /**
     * Cancels the execution.
     */
    void cancel();

    /**
     * The payload that is to be executed.
     */
    void run();

}
