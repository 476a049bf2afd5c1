package com.inmobi.commons.c;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call.
 * A loaded settings object.
 */
public final class b {
}
