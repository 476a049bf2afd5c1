package com.inmobi.commons.datacollector;

import com.inmobi.commons.ice.scan.CellUtils;
import com.inmobi.commons.ice.scan.ResultCallback;

import java.util.List;

final class CellCallback
    implements ResultCallback
{
	private CollectTask collectTask;
    private boolean excludeCellIds;
    private boolean includeSignal;

    CellCallback(CollectTask collecttask, boolean excludeCellIds, boolean includeSignal)
    {
    	collectTask = collecttask;
        this.excludeCellIds = excludeCellIds;
        this.includeSignal = includeSignal;
    }

    /**
     * Results attach to whatever snapshot is latest when they arrive. After a flush, lastSnapshot
     * is null and the result is dropped without a notification.
     */
    @Override
    public final void onResult(List list)
    {
        List filtered = CellUtils.filterCells(list, excludeCellIds, includeSignal);
        synchronized(IceDataCollector.lock)
        {
            if(IceDataCollector.lastSnapshot != null)
            {
                IceDataCollector.lastSnapshot.cellRecords = filtered;
                CollectTask.notifyStateListener();
            }
        }
    }

    /**
     * On timeout the snapshot keeps no cell records and no notification is sent.
     */
    @Override
    public final void onTimeout()
    {
    }
}
