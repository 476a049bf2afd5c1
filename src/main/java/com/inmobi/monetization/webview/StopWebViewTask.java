/*
 * Tears down a wrapper's WebView on the handler thread and resets the shared loading flag.
 */
package com.inmobi.monetization.webview;

import com.inmobi.commons.internal.Log;

final class StopWebViewTask implements Runnable {
    private WebViewWrapper wrapper;

    StopWebViewTask(WebViewWrapper wvw) {
        this.wrapper = wvw;
    }

    @Override
    public final void run() {
        try {
            // The null check makes a second stop on the same wrapper do nothing.
            if (this.wrapper.webView != null) {
                this.wrapper.webView.stopLoading();
                this.wrapper.webView.destroy();
                // After this, a later LoadUrlTask for this wrapper fails inside its catch block.
                this.wrapper.webView = null;
                WebViewWrapper.loading.set(false);
            }
        } catch (Exception e) {
            Log.error("[InMobi]-[Monetization]", "Exception deinit webview ", e);
        }
    }
}
