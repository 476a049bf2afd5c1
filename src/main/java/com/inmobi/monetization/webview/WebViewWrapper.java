/*
 * Front end for a background WebView. Each call only posts a task to PingQueue.handler, so
 * creation, loading and teardown run on that handler's thread in post order. Methods return before
 * the work is done.
 */
package com.inmobi.monetization.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WebViewWrapper {
    WebView webView = null;
    /**
     * Shared by all instances and created by InitWebViewTask, so it stays null until the first
     * init task has run.
     */
    static AtomicBoolean loading = null;

    @SuppressLint({"SetJavaScriptEnabled"})
    public WebViewWrapper(Context context) {
        PingQueue.handler.post(new InitWebViewTask(this, context));
    }

    public final void loadUrl(String url, HashMap headers) {
        PingQueue.handler.post(new LoadUrlTask(this, url, headers));
    }

    public final void stopAfterDelay(int millisecondDelay) {
        // The delay is in milliseconds; 5000 destroys the WebView about five seconds after
        // posting.
        PingQueue.handler.postDelayed(new StopWebViewTask(this), millisecondDelay);
    }
}
