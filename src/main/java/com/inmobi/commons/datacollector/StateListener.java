package com.inmobi.commons.datacollector;

/**
 * Told when a collection round ends or its cell scan results arrive.
 */
public interface StateListener
{
    void onStateChanged();
}
