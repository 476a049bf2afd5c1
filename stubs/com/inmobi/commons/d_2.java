package com.inmobi.commons;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. A device-info value type.
 */
public final class d_2 {
}
