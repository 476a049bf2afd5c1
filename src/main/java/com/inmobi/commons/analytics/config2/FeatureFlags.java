/*
 * Holds the session and location switches, which start as true and are then overwritten together
 * by load from a settings map through ConfigUtils.getBoolean.
 */
package com.inmobi.commons.analytics.config2;

import com.inmobi.commons.internal.ConfigUtils;

import java.util.Map;

public final class FeatureFlags {
    private boolean isLocationEnabled;
    private boolean isSessionEnabled;

    public FeatureFlags()
    {
        this.isSessionEnabled = true;
        this.isLocationEnabled = true;
    }

    public boolean isSessionEnabled()
    {
        return this.isSessionEnabled;
    }

    public boolean isLocationEnabled()
    {
        return this.isLocationEnabled;
    }

    /**
     * Both kept fields are always assigned, so whatever getBoolean gives for an absent key
     * replaces the true defaults.
     */
    public void load(Map settings)
    {
        this.isSessionEnabled = ConfigUtils.getBoolean(settings, "session");
        // the purchase flag is read but not kept
        ConfigUtils.getBoolean(settings, "purchase");
        this.isLocationEnabled = ConfigUtils.getBoolean(settings, "location");
    }
}
