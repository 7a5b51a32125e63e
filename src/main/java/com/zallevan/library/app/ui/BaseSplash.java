/*
 * Full-screen splash that shows one stretched image and plays the welcome_alpha animation on it.
 * When the animation starts, it calls the checkVersion and requestLocation hooks, and when it ends
 * it calls redirectTo, so the animation's length sets how long the splash stays. The back key is
 * ignored, and isFirstInstall reads and then clears a stored first-run flag.
 */
package com.zallevan.library.app.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.util.Handler_SharedPreferences;
import com.zallevan.library.R;

@InjectLayer(isTitle = false, isFull = true)
public abstract class BaseSplash extends BaseActivity
{

    protected ImageView mImageView;

    /**
     * The layout is built in code: one ImageView whose background is set from the subclass's
     * resource.
     */
    private void setContentView()
    {
        mImageView = new ImageView(this);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setBackgroundResource(setRootBackground());
        setContentView(mImageView);
    }

    @InjectInit
    private void init()
    {
        setContentView();
        // The animation is set up in the injection init step, after the layout has been created.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Both hooks run at the start, so the work they do overlaps the animation.
                checkVersion();
                requestLocation();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                BaseSplash.this.redirectTo();
            }
        });
        // setAnimation does not start it right away; an animation loaded this way begins when the
        // view is next drawn.
        mImageView.setAnimation(animation);
    }

    @Override
    public void onBackPressed()
    {
        // 屏蔽back点击
    }

    /**
     * 是否首次安装
     * 
     * @return boolean
     */

    protected boolean isFirstInstall()
    {
        // The first call ever returns true and saves false, so every later call returns false; a
        // caller should call it once and keep the result.
        boolean isFirst = (Boolean)Handler_SharedPreferences.getValueByName(this, "isFirst", true);
        if(isFirst)
        {
            Handler_SharedPreferences.WriteSharedPreferences(this, "isFirst", false);
        }
        return isFirst;
    }

    /**
     * 获取定位
     */
    protected void requestLocation()
    {

    }

    /**
     * 检查更新版本
     */
    protected void checkVersion()
    {

    }


    /***
     * 跳转
     */
    protected abstract void redirectTo();

    /**
     * 设置跟布局的背景
     */
    protected abstract int setRootBackground();
}
