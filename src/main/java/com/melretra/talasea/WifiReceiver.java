/*
 * A broadcast receiver that, on each connectivity broadcast, passes the static listener whether
 * the device is online, taken as the inverse of PriceHelper.isOffline.
 */
package com.melretra.talasea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import handlers.NetworkListener;

import v5.PriceHelper;

/**
 * Tells the main screen of each connectivity change.
 */
public class WifiReceiver extends BroadcastReceiver {
    public static NetworkListener listener;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // While no listener is set, broadcasts are ignored.
        if (listener != null) {
            listener.onNetworkChanged(!PriceHelper.isOffline(context));
        }
    }
}
