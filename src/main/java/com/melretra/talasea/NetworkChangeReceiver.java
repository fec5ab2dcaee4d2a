package com.melretra.talasea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import v5.PriceRefreshTask;

/**
 * Refreshes prices on a background thread when a network change is broadcast.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive past onReceive, and the application context outlives
        // the receiver's context.
        Context appContext = context.getApplicationContext();
        PendingResult pendingResult = goAsync();
        new Thread(new PriceRefreshTask(appContext, pendingResult, 3)).start();
    }
}
