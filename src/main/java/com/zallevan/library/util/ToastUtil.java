/*
 * Keeps one toast on screen at a time. Every show overload builds its toast from the context saved
 * by init and passes it to replace, which cancels the previous toast before showing the new one.
 * init must run before any show, because sContext is null until then.
 */
package com.zallevan.library.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * 全局 Toast：绑定 init 传入的 Application context，新的提示替换仍在显示的旧提示
 */
public class ToastUtil
{
    private static Context sContext;
    private static Toast   sToast;

    public static void init(Context context)
    {
        // The application context lives as long as the process, so keeping it in a static field
        // does not hold any screen in memory.
        sContext = context.getApplicationContext();
    }

    public static void show(CharSequence text)
    {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text, int duration)
    {
        replace(Toast.makeText(sContext, text, duration));
    }

    public static void show(int resId)
    {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration)
    {
        show(sContext.getText(resId), duration);
    }

    public static void show(View view)
    {
        show(view, Toast.LENGTH_SHORT);
    }

    @SuppressWarnings("deprecation")
    public static void show(View view, int duration)
    {
        Toast toast = new Toast(sContext);
        toast.setView(view);
        toast.setDuration(duration);
        // View toasts also go through replace, so a text toast and a view toast never stack.
        replace(toast);
    }

    private static void replace(Toast toast)
    {
        if(sToast != null)
        {
            sToast.cancel();
        }
        sToast = toast;
        toast.show();
    }
}
