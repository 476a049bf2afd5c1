/*
 * Builds the WebView for a WebViewWrapper. WebViewWrapper's constructor posts this task to
 * PingQueue.handler, so it runs before any later-posted load or stop task.
 */
package com.inmobi.monetization.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.inmobi.commons.internal.Log;

import java.util.concurrent.atomic.AtomicBoolean;

final class InitWebViewTask implements Runnable {
    private WebViewWrapper wrapper;
    private Context context;

    InitWebViewTask(WebViewWrapper wvw, Context context) {
        this.wrapper = wvw;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            this.wrapper.webView = new WebView(this.context);
            // The static flag is replaced on every init and is shared by all wrappers; LoadUrlTask
            // and StopWebViewTask call set on it, so it must exist before they run.
            WebViewWrapper.loading = new AtomicBoolean(false);
            this.wrapper.webView.setWebViewClient(new PingWebViewClient());
            WebSettings webSettings = this.wrapper.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // Mode 2 is WebSettings.LOAD_NO_CACHE, so every ping is fetched from the network.
            webSettings.setCacheMode(2);
        } catch (Exception e) {
            // If this fails, webView may be left null, and later load tasks then fail inside their
            // own catch blocks.
            Log.error("[InMobi]-[Monetization]", "Exception init webview", e);
        }
    }
}
