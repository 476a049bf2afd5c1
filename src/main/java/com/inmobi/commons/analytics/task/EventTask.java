/*
 * Base for tasks that build a PurchaseInfo event. Its submit hands an event to the EventManager
 * singleton and logs any exception instead of rethrowing it.
 */
package com.inmobi.commons.analytics.task;

import android.util.Log;

public abstract class EventTask {
	protected static void submit(PurchaseInfo event) {
		try {
			EventManager.getInstance().add(event);
		} catch (Exception exception)
		{
			Log.w("[InMobi]-[Analytics]-4.5.1", exception);
		}
	}
	
	public abstract PurchaseInfo createEvent();
}
