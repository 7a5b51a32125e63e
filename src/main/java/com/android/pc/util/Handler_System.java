package com.android.pc.util;

import android.os.Build;

import com.android.pc.ioc.app.Ioc;

public class Handler_System {

    /** dp to pixels on the application's display. */
    public static int dip2px(float dp) {
        float density = Ioc.getIoc().getApplication().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The device: maker, model and Android version. */
    public static String getUA() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }
}
