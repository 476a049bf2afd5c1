/*
 * An Android broadcast receiver that ignores the delivered context and intent and forwards every
 * broadcast to NetworkManager's handler.
 */
package com.inmobi.commons.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkManager.handleBroadcast();
    }

}
