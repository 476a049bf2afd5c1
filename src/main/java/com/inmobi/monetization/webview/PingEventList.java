/*
 * Moves ping events between PingQueue and the persistent PingStore. loadPendingPings takes a batch
 * from the store and deletes it there. savePingEvents writes the in-memory queue back to the
 * store.
 */
package com.inmobi.monetization.webview;

import com.inmobi.commons.internal.Log;
import com.inmobi.monetization.config.ConfigProvider;
import com.inmobi.monetization.requeststate.PingStore;
import com.inmobi.monetization.requeststate.RequestState;

import java.util.ArrayList;

public final class PingEventList extends ArrayList {
    private static final long serialVersionUID = -211778664111073467L;

    /**
     * Is synchronized on the class, so two callers cannot load and delete the same batch. It
     * returns an empty list when the store count is 0.
     */
    public static synchronized PingEventList loadPendingPings() {
        PingEventList loadedEvents = null;
        if (PingStore.getInstance().getCount() != 0) {
            int batchSize = ConfigProvider.getAdConfig().getImaiConfig().getEventBatchSize();
            // The store's size limit is reapplied from the current config before each load.
            PingStore.getInstance().setMaxDbSize(ConfigProvider.getAdConfig().getImaiConfig().getMaxDbSize());
            loadedEvents = PingStore.getInstance().loadEvents(batchSize);

            // Loaded events are removed from the store
            ArrayList idsToRemove = new ArrayList();
            for (RequestState event : (Iterable<RequestState>) loadedEvents) {
                // Each event's expiry time serves as its store key for removal.
                idsToRemove.add(event.getExpiryTime());
            }
            PingStore.getInstance().removeIds(idsToRemove);
        }
        return loadedEvents == null ? new PingEventList() : loadedEvents;
    }

    /**
     * Not synchronized, and it leaves PingQueue.pings untouched; a second call saves the same
     * events again.
     */
    public static void savePingEvents() {
        Log.debug("[InMobi]-[Monetization]", "Save ping events");
        if (PingQueue.pings != null && !PingQueue.pings.isEmpty()) {
            for (RequestState event : (Iterable<RequestState>) PingQueue.pings) {
                PingStore.getInstance().saveEvent(event);
            }
        }
    }
}
