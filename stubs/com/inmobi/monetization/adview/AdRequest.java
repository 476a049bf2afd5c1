package com.inmobi.monetization.adview;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. A loaded ad's request.
 */
public final class AdRequest {
}
