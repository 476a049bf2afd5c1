/*
 * Flushes NetworkManager whenever a commit is signalled, keeping no state.
 */
package com.inmobi.commons.network;

final class FlushOnCommit implements CommitListener {

    @Override
    public final void onCommit() {
        NetworkManager.flush();
    }

}
