package com.inmobi.commons.telephony;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. The serving cell: its id (mcc-mnc-area-cell in hex) and signal.
 */
public final class CellLocationInfo {

	public String id;
	public int signalDbm;
}
