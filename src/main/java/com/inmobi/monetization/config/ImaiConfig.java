/*
 * Holds ping and event-store settings whose fields AdConfig.applyConfig writes through package
 * access. The interval and timeout are stored in seconds and returned in milliseconds.
 */
package com.inmobi.monetization.config;

public final class ImaiConfig
{
    int minRetries;
    int pingInterval;
    int pingTimeout;
    int eventBatchSize;
    int maxDbSize;

    public final int getMinRetries()
    {
        return minRetries;
    }

    public final int getPingInterval()
    {
        // The default 10 seconds is returned as 10000; the default timeout of 120 is likewise
        // returned as 120000.
        return pingInterval * 1000;
    }

    public final int getEventBatchSize()
    {
        return eventBatchSize;
    }

    public final int getMaxDbSize()
    {
        return maxDbSize;
    }

    public final int getPingTimeout()
    {
        return pingTimeout * 1000;
    }

    public ImaiConfig()
    {
        minRetries = 3;
        pingInterval = 10;
        pingTimeout = 120;
        eventBatchSize = 10;
        maxDbSize = 1000;
    }
}
