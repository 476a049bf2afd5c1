/*
 * Lists load outcomes for metrics, each one reporting a fixed integer through IntValueProvider.
 */
package com.inmobi.monetization.config;

import com.inmobi.commons.metrics.IntValueProvider;

public enum LoadEvent
    implements IntValueProvider
{
    FETCH_COMPLETE(0),
    RENDER_COMPLETE(1),
    CONNECT_ERROR(2),
    RESPONSE_ERROR(3),
    RENDER_TIMEOUT(4);
    
    private int value;

    /**
     * Because the code is stored explicitly, getValue does not depend on declaration order.
     */
    private LoadEvent(int i)
    {
        value = i;
    }

    @Override
    public final int getValue()
    {
        return value;
    }
}
