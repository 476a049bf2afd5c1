package com.inmobi.commons.ice.scan;

import java.util.List;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. Hears the cells a scan found.
 */
public interface ResultCallback {

	void onResult(List cells);

	void onTimeout();
}
