/*
 * Answers whether the device is online by asking the system connectivity service on every call;
 * nothing is cached.
 */
package com.dalvolin.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class NetworkState {

    private final Context context;

    public NetworkState(Context context) {
        // Keeping the application context means holding this object does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Whether the system has an active network that is connected now.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
