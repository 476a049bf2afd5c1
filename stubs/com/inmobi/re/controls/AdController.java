package com.inmobi.re.controls;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. The rich ad's controller.
 */
public class AdController {
}
