/*
 * Sets up the app-wide services once per process before any activity runs: the injection
 * framework, ToastUtil, the activity manager, Fresco with its own progressive JPEG policy, and the
 * cache directory. The instance is kept in a static field so that code without a Context can reach
 * it; getInstance() returns null until onCreate has run.
 */
package com.zallevan.library.app.ui;

import android.app.Application;

import com.android.pc.ioc.app.Ioc;
import com.zallevan.library.util.BWActivityManager;
import com.zallevan.library.util.CacheUtil;
import com.zallevan.library.util.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;

/**
 * 基础Application 初始化注入框架、Toast、界面管理器、Fresco 和缓存管理器
 * 
 */
public class BaseApplication extends Application
{
    protected static BaseApplication mApplication;
    protected CacheUtil              mCacheUtil;

    @Override
    public void onCreate()
    {
        Ioc.getIoc().init(this);
        mApplication = this;
        ToastUtil.init(this);
        BWActivityManager.newInstance();

        // 为Fresco配置
        ProgressiveJpegConfig pjpegConfig = new ProgressiveJpegConfig()
        {

            @Override
            public int getNextScanNumberToDecode(int scanNumber)
            {
                // Decodes every second scan, so the scans decoded go 1, 3, 5 and so on.
                return scanNumber + 2;
            }

            @Override
            public QualityInfo getQualityInfo(int scanNumber)
            {
                // Scans from number 5 on are marked good quality but never final; for example,
                // scan 3 is not good and scan 5 is.
                return ImmutableQualityInfo.of(scanNumber, scanNumber >= 5, false);
            }

        };

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(pjpegConfig)
                .build();

        Fresco.initialize(this, config);

        mCacheUtil = new CacheUtil(this);
        // super.onCreate is called only after every service above has been set up.
        super.onCreate();
    }

    public static BaseApplication getInstance()
    {
        return mApplication;
    }

    public CacheUtil getCacheUtil()
    {
        return mCacheUtil;
    }

    public void setCacheUtil(CacheUtil mCacheUtil)
    {
        this.mCacheUtil = mCacheUtil;
    }

}
