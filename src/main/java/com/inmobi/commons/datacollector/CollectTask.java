package com.inmobi.commons.datacollector;

import android.content.Context;
import android.os.Build;

import evdedor.android.fasttoggles.util.ToggleUtils;

import com.inmobi.commons.ice.scan.CellScanner;
import com.inmobi.commons.ice.scan.CellUtils;
import com.inmobi.commons.telephony.CellInfoCollector;
import com.inmobi.commons.telephony.OperatorInfo;

import java.util.LinkedList;

final class CollectTask
    implements Runnable
{

    CollectTask()
    {
    }

    @Override
    public final void run()
    {
        // A run that arrives after stopLooper sees no looper and does nothing.
        if(IceDataCollector.looper == null)
            return;
        // Below API 14, losing window focus ends collection and hands the pending snapshots to the
        // listener.
        if(Build.VERSION.SDK_INT < 14 && !IceDataCollector.activity.hasWindowFocus())
        {
            IceDataCollector.stopLooper();
            // Keep the list before flush replaces it, so it can be passed to the listener.
            LinkedList list = IceDataCollector.snapshots;
            IceDataCollector.flush();
            IceDataCollector.appContext = null;
            IceDataCollector.activity = null;
            if(IceDataCollector.listener != null)
                IceDataCollector.listener.onSnapshotsReady(list);
            IceDataCollector.listener = null;
            return;
        }
        // The next run is scheduled first, so failures below do not break the cycle.
        IceDataCollector.handler.postDelayed(IceDataCollector.collectTask, IceDataCollector.config.getIntervalMillis());
        CollectionSnapshot snapshot = new CollectionSnapshot();
        int cellFlags = IceDataCollector.config.getCellFlags();
        // Same flag meaning as in IceDataCollector.collectSnapshot.
        boolean excludeCellIds = !CollectorConfig.hasFlag(cellFlags, 2);
        boolean includeSignal = CollectorConfig.hasFlag(cellFlags, 1);
        int simFlags = IceDataCollector.config.getSimFlags();
        // SIM flag 1 hides the SIM codes and flag 2 the current network codes, by setting them to
        // -1.
        boolean hideSim = CollectorConfig.hasFlag(simFlags, 1);
        boolean hideCurrent = CollectorConfig.hasFlag(simFlags, 2);
        if(IceDataCollector.config.isOperatorEnabled())
            try
            {
                OperatorInfo operatorInfo = CellInfoCollector.collectOperatorInfo(IceDataCollector.appContext);
                if(hideSim)
                {
                    operatorInfo.simMcc = -1;
                    operatorInfo.simMnc = -1;
                }
                if(hideCurrent)
                {
                    operatorInfo.currentMcc = -1;
                    operatorInfo.currentMnc = -1;
                }
                snapshot.operatorInfo = operatorInfo;
            }
            catch(Exception e) { }
        if(IceDataCollector.config.isCellLocationEnabled())
            try
            {
                if(CellInfoCollector.hasLocationPermission(IceDataCollector.appContext))
                    snapshot.cellLocation = CellInfoCollector.collectCellLocation(IceDataCollector.appContext);
            }
            catch(Exception e) { }
        if(IceDataCollector.config.isNeighborEnabled())
            try
            {
                if(CellInfoCollector.hasCoarseLocationPermission(IceDataCollector.appContext))
                    snapshot.neighboringCells = CellInfoCollector.getNeighboringCells(IceDataCollector.appContext);
            }
            catch(Exception e) { }
        snapshot.cellRecord = IceDataCollector.collectSnapshot(IceDataCollector.appContext);
        if(IceDataCollector.config.isWifiEnabled())
            try
            {
                Context context = IceDataCollector.appContext;
                boolean radioOn = ToggleUtils.isWifiOn(context);
                if(radioOn)
                    snapshot.wifiInfo = ToggleUtils.getWifiInfo(IceDataCollector.appContext);
            }
            catch(Exception e) { }
        // Published under lock because CellCallback later fills lastSnapshot.cellRecords from the
        // scan.
        synchronized(IceDataCollector.lock)
        {
            IceDataCollector.lastSnapshot = snapshot;
            if(IceDataCollector.snapshots != null)
            {
                IceDataCollector.snapshots.add(snapshot);
                // Drop the oldest snapshots beyond the configured maximum
                for(; IceDataCollector.snapshots.size() > IceDataCollector.config.getMaxSnapshots(); IceDataCollector.snapshots.removeFirst());
            }
        }
        // The state listener is notified here only when no scan starts; a started scan notifies
        // from CellCallback. An exception skips notification.
        if(IceDataCollector.config.isCellRecordEnabled())
            try
            {
                if(CellUtils.hasCellPermission(IceDataCollector.appContext, false))
                {
                    CellCallback callback = new CellCallback(this, excludeCellIds, includeSignal);
                    if(!CellScanner.startScan(IceDataCollector.appContext, callback))
                        notifyStateListener();
                } else
                {
                    notifyStateListener();
                }
            }
            catch(Exception e) { }
        else
            notifyStateListener();
    }

    static void notifyStateListener()
    {
        if(IceDataCollector.stateListener != null)
            IceDataCollector.stateListener.onStateChanged();
    }
}
