/*
 * Holds ad-serving settings whose defaults are set in the constructor and overwritten by
 * applyConfig from a server config map, read key by key. Timeouts are kept in seconds and returned
 * in milliseconds. ImaiConfig fields are written directly through package access, while metric
 * settings and ids are handed to MetricsConfig and IdManager. getIds reads back through that same
 * IdManager. applyConfig needs a non-null map, because config.get is called on it directly.
 */
package com.inmobi.monetization.config;

import com.inmobi.commons.ids.IdManager;
import com.inmobi.commons.internal.ConfigUtils;
import com.inmobi.commons.metrics.MetricsConfig;

import java.util.Map;

public final class AdConfig
{
    private ImaiConfig imaiConfig;
    private MetricsConfig metricConfig;
    private IdManager idManager;
    private NativeConfig nativeConfig;
    private PlayableConfig playableConfig;
    private int maxRetryRate;
    private int discardRetryRate;
    private int fetchTimeout;
    private int renderTimeout;

    public final ImaiConfig getImaiConfig()
    {
        return imaiConfig;
    }

    public final Map getIds()
    {
        return idManager.getIds();
    }

    public final int getMaxRetryRate()
    {
        return maxRetryRate;
    }

    public final int getDiscardRetryRate()
    {
        return discardRetryRate;
    }

    /**
     * Converts seconds to milliseconds, so the default 60 becomes 60000; the product fits an int
     * only for stored values up to 2147483.
     */
    public final int getFetchTimeout()
    {
        return fetchTimeout * 1000;
    }

    public final int getRenderTimeout()
    {
        return renderTimeout * 1000;
    }

    public final void applyConfig(Map config)
    {
        maxRetryRate = ConfigUtils.getInt(config, "mrr", 1, Integer.MAX_VALUE);
        // drr is the only top-level key read with -1 as its first numeric argument where the
        // others pass 1.
        discardRetryRate = ConfigUtils.getInt(config, "drr", -1, Integer.MAX_VALUE);
        fetchTimeout = ConfigUtils.getInt(config, "fto", 1, Integer.MAX_VALUE);
        renderTimeout = ConfigUtils.getInt(config, "rto", 1, Integer.MAX_VALUE);
        // The sub-map is cast from Object, so a non-Map value under imai throws ClassCastException
        // before any ImaiConfig field is changed.
        Map imai = (Map) config.get("imai");
        imaiConfig.minRetries = ConfigUtils.getInt(imai, "mr", 0, Integer.MAX_VALUE);
        imaiConfig.pingInterval = ConfigUtils.getInt(imai, "pint", 1, Integer.MAX_VALUE);
        imaiConfig.pingTimeout = ConfigUtils.getInt(imai, "pto", 1, Integer.MAX_VALUE);
        imaiConfig.eventBatchSize = ConfigUtils.getInt(imai, "eb", 1, Integer.MAX_VALUE);
        imaiConfig.maxDbSize = ConfigUtils.getInt(imai, "mdb", 1, Integer.MAX_VALUE);
        metricConfig.update((Map) config.get("metric"));
        idManager.setIds(ConfigUtils.getMap(config, "ids"));
        // Native and playable values are read but not kept
        Map nativeSettings = (Map) config.get("native");
        ConfigUtils.getInt(nativeSettings, "mcl", 1, Integer.MAX_VALUE);
        ConfigUtils.getInt(nativeSettings, "mt", 1, Integer.MAX_VALUE);
        ConfigUtils.getInt(nativeSettings, "fl", 1, Integer.MAX_VALUE);
        ConfigUtils.getLong(nativeSettings, "ttl", 1L, Long.MAX_VALUE);
        Map playable = (Map) config.get("playable");
        ConfigUtils.getStringArray(playable, "st");
        ConfigUtils.getStringArray(playable, "sk");
    }

    /**
     * These values apply until applyConfig runs: retry rates 20 and 60, and both timeouts 60
     * seconds.
     */
    public AdConfig()
    {
        maxRetryRate = 20;
        discardRetryRate = 60;
        fetchTimeout = 60;
        renderTimeout = 60;
        imaiConfig = new ImaiConfig();
        metricConfig = new MetricsConfig();
        idManager = new IdManager();
        nativeConfig = new NativeConfig();
        playableConfig = new PlayableConfig();
    }
}
