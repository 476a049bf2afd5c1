/*
 * A runnable whose only job is to sync PersistentStore when it runs.
 */
package com.inmobi.commons.network;

final class StartupTask implements Runnable {

    @Override
    public final void run() {
        PersistentStore.sync();
    }

}
