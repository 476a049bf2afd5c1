/*
 * Holds the mutable bookkeeping for one request: when it was stamped, how often it was retried,
 * whether it is ready or cancelled, its URL and an expiry time. Each field is read and written
 * through a plain accessor that stores or returns the value as given. Nothing is checked, so
 * callers own every rule that links the fields.
 */
package com.inmobi.monetization.requeststate;

public final class RequestState {
    private long timestamp;
    private int retryCount;
    private boolean ready;
    private boolean cancelled;
    private String url;
    private long expiryTime;

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final long getExpiryTime() {
        return this.expiryTime;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    // setters
    public final void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setRetryCount(final int value) {
        this.retryCount = value;
    }

}
