package com.inmobi.commons.datacollector;

import com.inmobi.commons.ice.scan.CellRecord;
import com.inmobi.commons.telephony.CellLocationInfo;
import com.inmobi.commons.telephony.OperatorInfo;

import java.util.List;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. What one collection saw: operator, cell location, neighbours, serving cell, Wi-Fi and scanned
 * cells.
 */
public final class CollectionSnapshot {

	public final long timestamp = System.currentTimeMillis();
	public OperatorInfo operatorInfo;
	public CellLocationInfo cellLocation;
	public List neighboringCells;
	public CellRecord cellRecord;
	public Object wifiInfo;
	public List cellRecords;
}
