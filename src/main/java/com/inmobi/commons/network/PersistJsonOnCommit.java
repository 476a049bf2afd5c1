/*
 * On commit, looks up the RequestQueue that NetworkManager holds under this key and writes that
 * queue's JSON form to PersistentStore under the same key.
 */
package com.inmobi.commons.network;

import com.inmobi.commons.internal.Logger;

import org.json.JSONException;

final class PersistJsonOnCommit implements CommitListener {

    private String key;

    PersistJsonOnCommit(String key) {
        this.key = key;
    }

    @Override
    public final void onCommit() {
        RequestQueue info;
        try {
            info = NetworkManager.requests.get(key);
            // A key with no queue writes nothing, and a JSON failure is only logged.
            if (info != null) {
                PersistentStore.put(key, info.toJson());
            }
        } catch (JSONException e) {
            Logger.log("[InMobi]-4.5.1", "Unable to add json to persistent memory", e);
        }
    }

}
