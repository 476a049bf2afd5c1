/*
 * Runs one WebView load on the handler thread, marking the shared flag as busy first.
 */
package com.inmobi.monetization.webview;

import com.inmobi.commons.internal.Log;

import java.util.HashMap;

final class LoadUrlTask implements Runnable {
    private WebViewWrapper webViewWrapper;
    private String url;
    private HashMap params;

    LoadUrlTask(WebViewWrapper webViewWrapper, String url, HashMap params) {
        this.webViewWrapper = webViewWrapper;
        this.url = url;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            // The flag is set before loadUrl, so it stays true even if the load throws.
            WebViewWrapper.loading.set(true);
            // The map is passed to WebView.loadUrl as extra HTTP request headers.
            this.webViewWrapper.webView.loadUrl(url, params);
        } catch (Exception e) {
            Log.error("[InMobi]-[Monetization]", "Exception load in webview", e);
        }
    }
}
