/*
 * Adapts AnalyticsConfig.isValid to the MapValidator interface, so a config map can be checked
 * through that interface.
 */
package com.inmobi.commons.analytics.config;

import com.inmobi.commons.network.MapValidator;

import java.util.Map;

final class EventFilter implements MapValidator {

    public boolean validate(Map m) {
        return AnalyticsConfig.isValid(m);
    }
}
