/*
 * An empty settings type; AdConfig builds one but gives it no data.
 */
package com.inmobi.monetization.config;

public final class NativeConfig
{
}
