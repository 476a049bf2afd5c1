/*
 * Adapts ConfigProvider.check to the MapValidator interface so it can be passed wherever a map
 * check is expected.
 */
package com.inmobi.monetization.config;

import com.inmobi.commons.network.MapValidator;

import java.util.Map;

final class ConfigCheckFilter
    implements MapValidator
{

    ConfigCheckFilter()
    {
    }

    @Override
    public final boolean validate(Map map)
    {
        return ConfigProvider.check(map);
    }
}
