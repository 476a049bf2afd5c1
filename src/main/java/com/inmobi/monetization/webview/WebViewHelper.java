/*
 * Starts the monetization pipeline and keeps a reference to an AdController.
 */
package com.inmobi.monetization.webview;

import com.inmobi.re.controls.AdController;

import java.lang.ref.WeakReference;

public class WebViewHelper {

    private WeakReference controller;
    public WebViewHelper(AdController controller) {
        Initializer.initMonetization();// init and start things like ping queue
        // Held weakly, so this helper does not keep the controller from being garbage-collected.
        this.controller = new WeakReference(controller);
    }
}
