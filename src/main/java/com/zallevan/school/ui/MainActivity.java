/*
 * Hosts four tab fragments (home, dynamic, message, account) driven by a radio group through
 * FragmentTabAdapter, and reuses fragments the fragment manager has restored. Switching to the
 * message tab requires a login; otherwise the login screen opens and the switch is refused. It
 * also receives location updates once activate is called and stores successful fixes in App, where
 * other screens read them. onResume repeats the fragment lookup, readies the current fragment and
 * refreshes the message fragment's user state.
 */
package com.zallevan.school.ui;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.FragmentTabAdapter;
import com.zallevan.library.app.ui.BaseFragment;
import com.zallevan.library.app.ui.ExitActivity;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.ui.fragment.AccountFragment;
import com.zallevan.school.ui.fragment.DynamicFragment;
import com.zallevan.school.ui.fragment.HomeFragment;
import com.zallevan.school.ui.fragment.MessageFragment;

import java.util.List;

@InjectLayer(R.layout.activity_main)
public class MainActivity extends ExitActivity implements
        FragmentTabAdapter.OnRgsExtraCheckedChangedListener, AMapLocationListener {
    public FragmentTabAdapter mTabAdapter;
    /**
     * Titles follow tab order, matching the fragment keys 0 to 3.
     */
    private final String[] mTabTitle = new String[]{"首页", "动态", "消息", "我的"};
    @InjectView
    private View message;
    private int index;
    private SparseArray<BaseFragment> fragments;
    @InjectView
    public RadioGroup radio;
    private MessageFragment messageFragment;

    /**
     * Starts a new map and fills it from fragments already attached, so restored instances are
     * reused instead of duplicated. A tab with none gets a new fragment.
     */
    @InjectBefore
    private void beforeInit() {
        fragments = new SparseArray<BaseFragment>();
        List<Fragment> attached = getSupportFragmentManager().getFragments();
        if (attached != null && attached.size() > 0) {
            for (Fragment fragment : attached) {
                if (fragment instanceof HomeFragment) {
                    fragments.put(0, (HomeFragment) fragment);
                } else if (fragment instanceof DynamicFragment) {
                    fragments.put(1, (DynamicFragment) fragment);
                } else if (fragment instanceof MessageFragment) {
                    messageFragment = (MessageFragment) fragment;
                    fragments.put(2, messageFragment);
                } else if (fragment instanceof AccountFragment) {
                    fragments.put(3, (AccountFragment) fragment);
                }
            }
        }
        if (fragments.get(0) == null) {
            fragments.put(0, new HomeFragment());
        }
        if (fragments.get(1) == null) {
            fragments.put(1, new DynamicFragment());
        }
        if (fragments.get(2) == null) {
            // onResume runs this again; until the tab is first shown the tabs hold this instance.
            if (messageFragment == null) {
                messageFragment = new MessageFragment();
            }
            fragments.put(2, messageFragment);
        }
        if (fragments.get(3) == null) {
            fragments.put(3, new AccountFragment());
        }
        App.getInstance().getChannel();
    }

    @InjectInit
    private void init() {
        // Tab content is placed in realtabcontent, and changes on radio are checked with
        // OnRgsExtraCheckedChanged first.
        mTabAdapter = new FragmentTabAdapter(this, fragments, mTabTitle,
                R.id.realtabcontent, radio, this);
        mTabAdapter.setOnRgsExtraCheckedChangedListener(this);
        checkVersion();
    }

    /**
     * A positive count marks the message view selected; zero or less clears it.
     */
    public void showDot(int count) {
        message.setSelected(count > 0);
    }

    protected void checkVersion() {
    }

    /**
     * Returning false refuses the switch. For example, a logged-out user tapping tab 2 gets the
     * login screen while the current tab stays; accepted switches record the new index.
     */
    @Override
    public boolean OnRgsExtraCheckedChanged(RadioGroup radioGroup,
                                            int checkedId, int index) {
        if ((index == 2) && !App.getInstance().isLogin()) {
            ActivityUtils.showActivity(this, LoginActivity.class);
            return false;
        }
        this.index = index;
        return true;
    }

    /**
     * Requests updates only when no proxy exists, so repeated calls do not register twice.
     */
    public void activate() {
        if (null == mLocationManagerProxy) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            mLocationManagerProxy.requestLocationData("lbs", -1, 10, this);
        }
    }

    /**
     * Resets the proxy to null so a later activate starts over.
     */
    public void deactivate() {
        if (null != mLocationManagerProxy) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

    private LocationManagerProxy mLocationManagerProxy;

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Only fixes with error code 0 reach App, where the job list reads them.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getAMapException().getErrorCode() == 0) {
            App.getInstance().setAMapLocation(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Needs init to have created mTabAdapter before the first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        beforeInit();
        mTabAdapter.getCurrentFragment().onReady();
        if (messageFragment != null) {
            messageFragment.forUserStates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls App's deactivate, not this class's method.
        App.getInstance().deactivate();
    }

    /**
     * Selects a tab by checking the radio button at that child index.
     */
    public void skip(int index) {
        ((RadioButton) radio.getChildAt(index)).setChecked(true);
    }

}
