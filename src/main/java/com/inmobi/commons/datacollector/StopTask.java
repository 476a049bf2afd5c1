package com.inmobi.commons.datacollector;

final class StopTask
    implements Runnable
{

    StopTask()
    {
    }

    @Override
    public final void run()
    {
        // Locks the same class monitor as start(), so a start either clears stopRequested first or
        // runs after this stop.
        synchronized(IceDataCollector.class)
        {
            if(IceDataCollector.stopRequested)
            {
                IceDataCollector.stopLooper();
                IceDataCollector.flush();
                IceDataCollector.appContext = null;
                IceDataCollector.activity = null;
                IceDataCollector.listener = null;
            }
        }
    }
}
