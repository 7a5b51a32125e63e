package com.android.pc.util;

import android.text.TextUtils;

public class Handler_String {

    /** The values joined with "," (no spaces); "" for none. */
    public static String commaInt(Object[] values) {
        return TextUtils.join(",", values);
    }
}
