package com.zallevan.library.app.config;

import android.widget.Toast;

/**
 * Toast 默认设置
 */
public class ToastConfig
{
    /** 默认显示时长 */
    public static int TOAST_DURATION = Toast.LENGTH_SHORT;
}
