/*
 * Application singleton holding app-wide state: the logged-in user and the current city channel
 * (both mirrored to SharedPreferences as JSON), the latest AMap location fix, a channel list and a
 * lazily built Volley queue. onCreate loads config and starts location updates only in the main
 * process, then sets up the image loader and restores the saved login. Location callbacks store
 * only error-free fixes, which getAMapLocation later returns. Other code reaches the instance
 * through getInstance.
 */
package com.zallevan.school;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zallevan.library.app.ui.BaseApplication;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.config.ConfigLoader;
import com.zallevan.school.net.HurlStack;
import com.zallevan.school.vo.ChannelVO;
import com.zallevan.school.vo.LoginVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class App extends BaseApplication implements AMapLocationListener {
    private LoginVO mLoginVO;
    private AMapLocation mAMapLocation;
    // 用于定位管理
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Cached current channel; null until setChannel runs or getChannel reads it back from
     * preferences.
     */
    private ChannelVO mChannel;
    private List<ChannelVO> mChannels;
    private RequestQueue mRequestQueue;


    public List<ChannelVO> getChannels() {
        return mChannels;
    }

    public void setChannels(List<ChannelVO> channels) {
        this.mChannels = channels;
    }

    /**
     * 得到当前的城市
     */
    public ChannelVO getChannel() {
        // Lazy restore: the first call reads the "Channel" preference JSON. If that is blank,
        // mChannel stays null and the read is retried on the next call.
        if (mChannel == null) {
            String channelStr = (String) Handler_SharedPreferences.getValueByName(
                    this, "Channel", "");
            if (!TextUtil.isBlank(channelStr)) {
                mChannel = JSON.parseObject(channelStr, ChannelVO.class);
            }
        }
        return mChannel;
    }

    public void setChannel(ChannelVO channel) {
        // A null channel is ignored, so this method never clears the stored value.
        if (channel != null) {
            this.mChannel = channel;
            Handler_SharedPreferences.WriteSharedPreferences(this,
                    "Channel", JSON.toJSONString(channel));
        }
    }

    /**
     * 得到用户登录信息
     */
    public LoginVO getLoginVO() {
        return mLoginVO;
    }

    /**
     * 设置用户登录信息
     */
    public void setLoginVO(LoginVO loginVO) {
        this.mLoginVO = loginVO;
        // Only a non-null user with userId above 0 is persisted. Anything else, including null or
        // userId 0, deletes the "LoginVO" key, yet mLoginVO still takes the passed value.
        if (null != this.mLoginVO && this.mLoginVO.userId > 0) {
            String loginVOStr = JSON.toJSONString(this.mLoginVO);
            Handler_SharedPreferences.WriteSharedPreferences(this,
                    "LoginVO", loginVOStr);
        } else {
            Handler_SharedPreferences.removeSharedPreferences(this,
                    "LoginVO");
        }
    }

    /**
     * 是否已经登录
     */
    public boolean isLogin() {
        // Checks only that a LoginVO is held, not its userId, so an in-memory value with userId 0
        // still counts as logged in.
        return this.mLoginVO != null;
    }

    public AMapLocation getAMapLocation() {
        return mAMapLocation;
    }

    public void setAMapLocation(AMapLocation aMapLocation) {
        this.mAMapLocation = aMapLocation;
    }

    private void loadInitData() {
        String loginVOStr = (String) Handler_SharedPreferences.getValueByName(
                this, "LoginVO", "");
        // An empty preference leaves mLoginVO null, so isLogin returns false after startup.
        if (!TextUtils.isEmpty(loginVOStr)) {
            mLoginVO = JSON.parseObject(loginVOStr, LoginVO.class);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String currentName = getCurProcessName(this);
        // Config loading and the location start run only in the process whose name equals the
        // package name; a null name also skips them. The image loader setup and login restore
        // below run in every process.
        if (currentName != null && currentName.equals(getPackageName())) {
            ConfigLoader.initConfig();
            activate();
        }


        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);

        ImageLoader.getInstance().init(configuration);

        loadInitData();
    }

    /**
     * 开始进行定位
     */
    public void activate() {
        // The guard makes repeated calls do nothing while a proxy exists. Because deactivate
        // resets the field to null, activate can start updates again afterwards.
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            //每隔固定时间发起一次定位请求
            mLocationManagerProxy.requestLocationData(
                    "lbs", 6000, 10, this);
        }
    }

    /**
     * 停止定位
     */

    public void deactivate() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        // Cleared even when already null, so the next activate always builds a fresh proxy.
        mLocationManagerProxy = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes with a nonzero error code are dropped, which leaves the previous location in
        // place.
        if (aMapLocation != null
                && aMapLocation.getAMapException().getErrorCode() == 0) {
            App.getInstance().setAMapLocation(aMapLocation);
        }
    }

    /**
     * This callback and the three provider callbacks below come from the listener interface and
     * are left empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Finds this process's name by matching its pid against the running app processes. Returns
     * null when no entry matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static App getInstance() {
        // Casts mApplication, held by the base application class, to App.
        return (App) mApplication;
    }

    public RequestQueue getRequestQueue() {
        // Built on the first call with this app's HurlStack; every later caller shares the same
        // queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack());
            mRequestQueue.start();
        }

        return mRequestQueue;
    }

    public int getResourceId(String variableName, String resourceName, String packageName) {
        try {
            // An empty or null packageName falls back to this app's package. getIdentifier gives 0
            // when nothing matches, while -1 comes back only if the lookup throws.
            return getResources().getIdentifier(variableName, resourceName,
                    TextUtils.isEmpty(packageName) ? getPackageName() : packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
