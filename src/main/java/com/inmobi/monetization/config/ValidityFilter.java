/*
 * Adapts ConfigValidator.validate to the MapValidator interface so it can be handed to
 * map-checking code.
 */
package com.inmobi.monetization.config;

import com.inmobi.commons.network.MapValidator;

import java.util.Map;

final class ValidityFilter
    implements MapValidator
{

    ValidityFilter()
    {
    }

    @Override
    public final boolean validate(Map map)
    {
        return ConfigValidator.validate(map);
    }
}
