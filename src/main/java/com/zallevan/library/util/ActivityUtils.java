package com.zallevan.library.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 界面跳转
 */
public class ActivityUtils
{
    /**
     * Starts the screen with no extras; the current one stays.
     */
    public static void showActivity(Activity from, Class<? extends Activity> to)
    {
        from.startActivity(new Intent(from, to));
    }

    /**
     * Starts the screen and finishes the current one (splash, guide and hand-offs).
     */
    public static void skipActivity(Activity from, Class<? extends Activity> to)
    {
        showActivity(from, to);
        from.finish();
    }
}
