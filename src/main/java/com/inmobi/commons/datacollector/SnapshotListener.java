package com.inmobi.commons.datacollector;

import java.util.List;

public interface SnapshotListener
{

    /**
     * Receives the pending snapshots when collection stops on lost window focus.
     */
    public abstract void onSnapshotsReady(List list);
}
