package com.inmobi.commons.ice.scan;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. One cell seen: its id, signal and when.
 */
public final class CellRecord {

	public String id;
	public int signalDbm;
	public long timestamp;
}
