/*
 * Answers whether the device has a usable network by asking Handler_Network.
 */
package com.zallevan.school.utils;

import android.content.Context;

import com.android.pc.util.Handler_Network;

/**
 * Network state.
 */
public class NetWorkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return Handler_Network.isNetworkAvailable(context);
    }
}
