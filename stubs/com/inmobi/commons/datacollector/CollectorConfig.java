package com.inmobi.commons.datacollector;

/**
 * STAND-IN for the ad SDK's data collection settings: what is collected (all of it),
 * how often, how many snapshots are kept, and the cell and SIM flag bits.
 */
public final class CollectorConfig {

	private boolean enabled = true;
	private int intervalMillis = 60000;
	private int stopDelayMillis = 3000;
	private int maxSnapshots = 10;
	private int cellFlags = 0;
	private int simFlags = 0;
	private boolean operator = true, cellLocation = true, neighbor = true, wifi = true, cellRecord = true, cell = true;

	/** True when bit flag is set in flags. */
	public static boolean hasFlag(int flags, int flag) {
		return (flags & flag) == flag;
	}

	public boolean isEnabled() { return enabled; }
	public int getIntervalMillis() { return intervalMillis; }
	public int getStopDelayMillis() { return stopDelayMillis; }
	public int getMaxSnapshots() { return maxSnapshots; }
	public int getCellFlags() { return cellFlags; }
	public int getSimFlags() { return simFlags; }
	public boolean isOperatorEnabled() { return operator; }
	public boolean isCellLocationEnabled() { return cellLocation; }
	public boolean isNeighborEnabled() { return neighbor; }
	public boolean isWifiEnabled() { return wifi; }
	public boolean isCellRecordEnabled() { return cellRecord; }
	public boolean isCellEnabled() { return cell; }
}
