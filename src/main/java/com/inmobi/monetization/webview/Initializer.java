/*
 * Starts the ping pipeline: it builds and initialises a PingQueue, then sizes PingStore from the
 * configured limit, 1000 by default.
 */
package com.inmobi.monetization.webview;

import com.inmobi.monetization.config.ConfigProvider;
import com.inmobi.monetization.requeststate.PingStore;

import java.util.Random;

public final class Initializer {
    private static Random r = new Random();

    public static void initMonetization()
    {
        // A fresh queue is created on each call, and WebViewHelper calls this once per
        // construction.
        PingQueue pq = new PingQueue();
        pq.init();
        PingStore.getInstance().setMaxDbSize(ConfigProvider.getAdConfig().getImaiConfig().getMaxDbSize());
    }
}
