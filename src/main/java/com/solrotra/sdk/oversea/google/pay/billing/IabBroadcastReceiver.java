/*
 * Passes every broadcast it receives to one listener without reading the intent. Which broadcasts
 * arrive depends on the filter it is registered with.
 */
package com.solrotra.sdk.oversea.google.pay.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Play's "purchases updated" broadcast and tells the listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface BroadcastListener {
        void onReceived();
    }

    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener every broadcast is ignored.
        if (listener != null) {
            listener.onReceived();
        }
    }
}
