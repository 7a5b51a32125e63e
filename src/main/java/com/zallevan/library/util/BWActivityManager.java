package com.zallevan.library.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 界面管理器：记录存活的 Activity（BaseActivity 注册与注销），按类关闭、取栈顶、退出应用
 */
public class BWActivityManager
{
    private static BWActivityManager sInstance;
    /** Synchronized: WelcomeActivity finishes itself from a background thread. */
    private final Stack<Activity>    mActivities = new Stack<Activity>();

    /**
     * Starts a fresh, empty manager (called once by the application).
     */
    public static BWActivityManager newInstance()
    {
        sInstance = new BWActivityManager();
        return sInstance;
    }

    public static BWActivityManager getInstance()
    {
        if(sInstance == null)
        {
            newInstance();
        }
        return sInstance;
    }

    public void addActivity(Activity activity)
    {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity)
    {
        mActivities.remove(activity);
    }

    /**
     * The last registered activity still alive, or null when none is.
     */
    public Activity topActivity()
    {
        synchronized(mActivities)
        {
            return mActivities.isEmpty() ? null : mActivities.peek();
        }
    }

    /**
     * Finishes every live instance of the class.
     */
    public void finishActivity(Class<?> cls)
    {
        // Works on a copy: finish() removes the activity from the stack.
        for(Activity activity : snapshot())
        {
            if(activity.getClass().equals(cls))
            {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every live activity that is not of the class.
     */
    public void finishOthersActivity(Class<?> cls)
    {
        for(Activity activity : snapshot())
        {
            if(!activity.getClass().equals(cls))
            {
                activity.finish();
            }
        }
    }

    /**
     * Leaves the app by finishing every live activity.
     */
    public void AppExit(Context context)
    {
        for(Activity activity : snapshot())
        {
            activity.finish();
        }
    }

    private List<Activity> snapshot()
    {
        synchronized(mActivities)
        {
            return new ArrayList<Activity>(mActivities);
        }
    }
}
