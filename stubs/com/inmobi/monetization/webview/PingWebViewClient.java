package com.inmobi.monetization.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * STAND-IN for the ad SDK's ping page client: a finished page ends the loading.
 */
final class PingWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		if (WebViewWrapper.loading != null)
			WebViewWrapper.loading.set(false);
	}
}
