/*
 * Tells whether the device currently has a connected active network by asking ConnectivityManager.
 * A missing service or no active network gives false.
 */
package com.android.pc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Handler_Network {

    /** Whether the active network is connected (needs ACCESS_NETWORK_STATE). */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
