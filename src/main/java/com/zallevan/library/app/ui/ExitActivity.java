/*
 * Makes the back key on a root screen need a second press: a press within two seconds of the last
 * one finishes every live activity, otherwise the time is recorded and a hint shown.
 */
package com.zallevan.library.app.ui;

import com.zallevan.library.util.BWActivityManager;

/**
 * 根界面基类：两秒内连按两次返回键退出应用
 */
public abstract class ExitActivity extends BaseActivity
{
    private static final long EXIT_INTERVAL = 2000;
    private long              mLastBackTime;

    @Override
    public void onBackPressed()
    {
        long now = System.currentTimeMillis();
        if(now - mLastBackTime < EXIT_INTERVAL)
        {
            BWActivityManager.getInstance().AppExit(this);
        }
        else
        {
            mLastBackTime = now;
            showToast("再按一次退出程序");
        }
    }
}
