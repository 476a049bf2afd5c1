package com.inmobi.commons.network;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. Hears a request queue's changes committed.
 */
interface CommitListener {

	void onCommit();
}
