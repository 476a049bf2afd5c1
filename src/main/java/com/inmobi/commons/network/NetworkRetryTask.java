/*
 * Wraps a RequestQueue as a cancellable retry job. Running it sends the queue's requests when the
 * device reports an available network. Otherwise it throws an IOException that reaches the caller
 * undeclared. Cancelling clears the queue's inProgress flag.
 */
package com.inmobi.commons.network;

import com.inmobi.commons.internal.SdkUtil;

import java.io.IOException;

final class NetworkRetryTask implements Cancellable {

    private RequestQueue request;

    NetworkRetryTask(RequestQueue request) {
        this.request = request;
    }

    @Override
    public final void cancel() {
        request.inProgress.set(false);
    }

    @Override
    public final void run() {
        if (SdkUtil.isNetworkAvailable(SdkUtil.getContext())) {
            RequestQueue.sendRequests(request);
        } else {
            throw sneakyThrow(new IOException("Network unavailable"));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
