/*
 * Background thread that empties a PurchaseQueue, taking tasks from the front one at a time and
 * running each task's createEvent.
 */
package com.inmobi.commons.analytics.task;

import com.inmobi.commons.internal.InternalLogger;

final class QueueWorker extends Thread{
	private PurchaseQueue queue;
	
	QueueWorker(PurchaseQueue queue){
		this.queue = queue;
	}
	
	public void run() {
		try 
		{
			// Drain the queue, running each task's createEvent
			EventTask event = null;
			while (!queue.isEmpty())
			{
				// The cast assumes every queued item is an EventTask; any exception, including a
				// failed cast, ends the loop and leaves the remaining items in the queue.
				event = (EventTask) queue.remove(0);
				event.createEvent();
			}
		} 
		catch (Exception exception)
		{
			InternalLogger.log("[InMobi]-[Analytics]-4.5.1","Exception processing function",exception);
		}
	}
}
