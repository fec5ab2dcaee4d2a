package com.melretra.talasea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import handlers.NetworkListener;

/**
 * Tells the main screen of each connectivity change.
 */
public class WifiReceiver extends BroadcastReceiver {
    public static NetworkListener listener;

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (listener != null) {
            listener.onNetworkChanged(info != null && info.isConnected());
        }
    }
}
