/*
 * On each connectivity broadcast, reports whether an active network is connected to the single
 * listener held in a static field; the no-argument isConnected runs the same check on demand,
 * using the application instance as its context.
 */
package com.mellarel.grdandroid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mellarel.grdandroid.application.MyApplication;

/**
 * Tells the registered listener whether the device is online whenever connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Holds one listener at a time: assigning a new one replaces the old, and null makes onReceive
     * do nothing.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected(context));
        }
    }

    public static boolean isConnected() {
        return isConnected(MyApplication.getInstance());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, for example in airplane mode, and that
        // gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
