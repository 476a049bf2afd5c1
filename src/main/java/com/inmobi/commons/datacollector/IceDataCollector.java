package com.inmobi.commons.datacollector;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.inmobi.commons.ice.scan.CellRecord;
import com.inmobi.commons.ice.scan.CellUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class for collecting cell, WiFi and other environmental information
 * about the external environment of an Android device.
 */
public final class IceDataCollector
{
	static Context appContext = null;
	static CollectorConfig config = new CollectorConfig();
	static Looper looper = null;
	static Handler handler = null;
	static boolean stopRequested = false;
	static Activity activity = null;
	/**
	 * Guarded by lock. Holds at most config.getMaxSnapshots() entries, oldest first.
	 */
	static LinkedList snapshots = new LinkedList();
	static CollectionSnapshot lastSnapshot = null;
	static final Object lock = new Object();
	static SnapshotListener listener = null;
	static StateListener stateListener = null;
	private static Runnable stopTask = new StopTask();
	static Runnable collectTask = new CollectTask();

	/**
	 * Returns null when cell collection is disabled, unsupported or fails.
	 */
	public static CellRecord collectSnapshot(Context context)
	{
		CellRecord result = null;
		int flags = IceDataCollector.config.getCellFlags();
		// Cell ids are excluded unless flag 2 is set; signal is included when flag 1 is set.
		boolean excludeCellIds = !CollectorConfig.hasFlag(flags, 2);
		boolean includeSignal = CollectorConfig.hasFlag(flags, 1);
		if (IceDataCollector.config.isCellEnabled())
		{
			try
			{
				if( CellUtils.isCellSupported(context)){
				result = CellUtils.readCells(context, excludeCellIds, includeSignal);
				}
			}
			catch (Exception e)
			{
			}
		}
		
		return result;
	}

	public static void setStateListener(StateListener listener)
	{
		stateListener = listener;
	}

	public static synchronized void setConfig(CollectorConfig config)
	{
		if (config != null)
		{
			CollectorConfig old = IceDataCollector.config;
			IceDataCollector.config = config;
			int oldMax = old.getMaxSnapshots();
			int newMax = IceDataCollector.config.getMaxSnapshots();
			// Shrinking the maximum drops the oldest extras at once: 10 held with a new max of 4
			// removes the first 6. Growing it keeps everything.
			if (newMax < oldMax)
			{
				synchronized (lock)
				{
					if (snapshots.size() > newMax)
					{
						snapshots.subList(0, snapshots.size() - newMax).clear();
					}
				}
			}
			if (looper != null)
			{
				// A running thread is restarted only when the enabled state or interval changes.
				// Other changes reach the next run, since CollectTask rereads config.
				boolean recreate = old.isEnabled() != IceDataCollector.config.isEnabled()
						|| old.getIntervalMillis() != IceDataCollector.config.getIntervalMillis();
				if (recreate)
				{
					stopLooper();
					if (IceDataCollector.config.isEnabled())
					{
						startLooper();
						// The quit looper dropped a pending stop; the new one carries it on.
						if (stopRequested)
						{
							handler.postDelayed(stopTask, config.getStopDelayMillis());
						}
					}
					else
					{
						flush();
						appContext = null;
						activity = null;
						listener = null;
					}
				}
			}
		}
	}

	public static void setListener(SnapshotListener l)
	{
		listener = l;
	}
	
	private static void startLooper()
	{
		if (looper == null)
		{
			HandlerThread thread = new HandlerThread("IDC");
			thread.start();
			looper = thread.getLooper();
			handler = new Handler(looper);
			// The first collection runs after half an interval, e.g. 30 s for a 60 s interval.
			handler.postDelayed(collectTask, config.getIntervalMillis() / 2);
		}
	}

	static void stopLooper()
	{
		if (looper != null)
		{
			// Quitting the looper also discards any pending stopTask.
			handler.removeCallbacks(collectTask);
			handler = null;
			looper.quit();
			looper = null;
		}
	}

	public static synchronized void flush()
	{
		synchronized (lock)
		{
			lastSnapshot = null;
			snapshots = new LinkedList();
		}
	}

	public static synchronized void start(Context context)
	{
		if (context != null && config.isEnabled())
		{
			// Below API 14 collection needs an Activity, whose window focus CollectTask polls;
			// other contexts are ignored.
			if (Build.VERSION.SDK_INT < 14)
			{
				if (!(context instanceof Activity))
				{
					return;
				}
				activity = (Activity)context;
			}
			appContext = context.getApplicationContext();
			startLooper();
			// A start that comes before the delayed stop fires cancels that stop.
			if (stopRequested)
			{
				stopRequested = false;
				handler.removeCallbacks(stopTask);
			}
		}
	}

	public static synchronized void stop()
	{
		if (looper == null)
		{
			Log.d("IceDataCollector", "ignoring, not currently running");
		}
		else if (stopRequested)
		{
			Log.d("IceDataCollector", "ignoring, stop already requested");
		}
		else
		{
			stopRequested = true;
			// The stop is delayed so that a prompt start() can cancel it.
			handler.postDelayed(stopTask, config.getStopDelayMillis());
		}
	}

	public static synchronized List drainSnapshots()
	{
		// The class monitor is taken before lock, in the order setConfig and flush take them.
		synchronized (lock)
		{
			// The old list is returned while flush installs a new one, so later snapshots never
			// land in the result.
			LinkedList result = snapshots;
			flush();
			return result;
		}
	}

	public static List getSnapshotTimestamps()
	{
		List result;
		result = null;
		try
		{
			
			// Returns null when cell records are disabled, there is no snapshot, or it has no
			// records.
			if (config.isCellRecordEnabled() && lastSnapshot != null)
			{
				List records = lastSnapshot.cellRecords;
				if (records != null && records.size() != 0)
				{
					result = new ArrayList();
					for (int i = 0; i < records.size(); i++)
					{
						result.add(Long.valueOf(((CellRecord)records.get(i)).timestamp));
					}
				}
			}
		}
		catch (Exception e)
		{                                    
		}
		return result;
	}

}
