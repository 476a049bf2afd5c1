package com.inmobi.monetization.adview;

import java.util.HashMap;

/**
 * Holds an Ad content ID together with its params and timing values
 */
public final class AdData
{
	/**
	 * The times and timestamp read 0 until set; nothing checks that endTime follows startTime.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Content and params stay null until their setters are called.
	 */
	private String content;
	/**
	 * The map is stored and returned by reference, so all holders see each other's changes.
	 */
	private HashMap params;
	private long timeStamp;

/**
 * Returns the start time
 */
	public final long getStartTime()
	{
		return startTime;
	}

/**
 * Returns the end time
 */
	public final long getEndTime()
	{
		return endTime;
	}
/**
 * Sets the Ad content ID to which the params belong
 * @param content
 */
	public final void setContent(String content)
	{
		this.content = content;
	}
/**
 * Stores the params content
 * @param params
 */
	public final void setParams(HashMap params)
	{
		this.params = params;
	}

/**
 * Returns the Ad content to which the params belong
 */
	public final String getContent()
	{
		return content;
	}

/**
 * Returns the stored params content
 */
	public final HashMap getParams()
	{
		return params;
	}

/**
 * Returns the stored timestamp
 */
	public final long getTimeStamp()
	{
		return timeStamp;
	}
/**
 * Sets the timestamp of the current object to the provided timestamp
 * @param timeStamp
 */
	public final void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

/**
 * Sets the start time
 * @param startTime
 */
	public final void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

/**
 * Sets the end time
 * @param endTime
 */
	public final void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}
}
