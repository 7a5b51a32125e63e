/*
 * Sends the library's messages to the Android log under one fixed tag. Each message passes through
 * String.valueOf, so a null message is logged as "null"; e(Throwable) also logs the stack trace.
 */
package com.android.pc.ioc.app;

import android.util.Log;

/**
 * The library's logger, over android.util.Log.
 */
public class IocLogger {

    private static final String TAG = "Ioc";

    public void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
