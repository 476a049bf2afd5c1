/*
 * A settings type with no state; AdConfig creates one at construction.
 */
package com.inmobi.monetization.config;

public final class PlayableConfig
{

    public PlayableConfig()
    {
    }
}
