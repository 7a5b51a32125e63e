/*
 * Shows a list of missions fetched for the device's current location, above a single text line
 * that cycles through global notices every 5 seconds. load() starts two requests, the notices
 * through getDemands() and the mission list, and each callback counts down threadSignal once.
 * onRefresh waits on that latch in a background thread before hiding the pull-to-refresh spinner.
 * The notice callback and a Timer task share data and index: the callback swaps in new notices and
 * starts the timer, and onPause cancels it.
 */
package com.zallevan.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.AssignmentAdapter;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.ui.UserInfoActivity;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.widget.WaveSwipeRefreshListView;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

public class FragmentMainAll extends ExtraFragment implements WaveSwipeRefreshLayout.OnRefreshListener {

    /**
     * Has one count per response that load() waits for. Counting down an already-open latch does
     * nothing, so responses from earlier loads cannot push it below zero.
     */
    private CountDownLatch threadSignal;

    /* 首页任务滚动 */
    private Timer timer;
    /**
     * Position in data of the notice now shown. The timer task advances it, and each new non-empty
     * notice list sets it back to 0.
     */
    private int index = 0;
    /**
     * Latest non-empty notice list. A failed or empty response keeps the previous one.
     */
    private List<IndexDemand> data;
    @InjectView
    private TextView assignment;
    @InjectView
    private ListView listview;
    @InjectView
    private WaveSwipeRefreshListView wave_swipe;
    private AssignmentAdapter adapter;

    /**
     * Puts id and title in the arguments bundle, so they are restored when the system re-creates
     * the fragment.
     */
    public static FragmentMainAll newInstance(int id, String title) {
        FragmentMainAll f = new FragmentMainAll();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_main_all;
    }

    @InjectInit
    private void init() {
        // The count of 2 matches the two requests that load() issues.
        threadSignal = new CountDownLatch(2);
        wave_swipe.setOnRefreshListener(this);
        adapter = new AssignmentAdapter(getActivity());
        listview.setAdapter(adapter);
        // The adapter has just been set, so the guard in onReady passes and this first load runs.
        onReady();
    }

    @Override public void onReady() {
        super.onReady();
        if (adapter != null) {
            load();
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the fragment becomes visible, but only after init has injected the
        // views and created the adapter.
        if (getUserVisibleHint() && adapter != null) {
            load();
        }
    }

    private void load() {
        getDemands();

        // Coordinates stay 0,0 until a location fix is available.
        double selfLocLon = 0;
        double selfLocLat = 0;
        if (App.getInstance().getAMapLocation() != null) {
            selfLocLat = App.getInstance().getAMapLocation().getLatitude();
            selfLocLon = App.getInstance().getAMapLocation().getLongitude();
        }
        // Passes null where FragmentMainTab passes its tab id.
        NetApi.Mission.forIndexSkillList(selfLocLon, selfLocLat, "02", null,
                new ResponseListener<ResponseList<MissionVo>>() {

                    @Override
                    public void onResponse(ResponseList<MissionVo> response) {
                        if (response.isSuccess()) {
                            List<MissionVo> data = response.getList();
                            if (data != null) {
                                // A null list leaves the rows already shown.
                                adapter.setData(data);
                            }
                        }
                        // Counts down whether or not the request succeeded, so a waiting refresh
                        // still ends.
                        threadSignal.countDown();
                    }
                });
    }

    private void getDemands() {
        NetApi.Mission.forIndexDemandScoller(new ResponseListener<ResponseList<IndexDemand>>() {
            @Override public void onResponse(ResponseList<IndexDemand> responseList) {
                if (responseList.isSuccess()) {
                    List<IndexDemand> list = responseList.getList();
                    if (list != null && list.size() > 0) {
                        data = list;
                        index = 0;
                        // One timer runs at a time. Later non-empty responses replace data and reset
                        // index, and the running task reads the new list on its next tick; an empty
                        // one leaves the notices as they are. It starts only while resumed.
                        if (timer == null && isResumed()) {
                            timer = new Timer();
                            // The delay of 0 runs the first tick at once, and later ticks follow
                            // every 5000 ms on the Timer's own thread.
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    // The index advances before the read, so the first tick shows
                                    // index 1. With 3 notices the ticks show 1, 2, 0, 1, and so
                                    // on. With one notice, 1 >= 1 wraps back to 0.
                                    index++;
                                    if (index >= data.size()) {
                                        index = 0;
                                    }
                                    //  ui元素操作
                                    try {
                                        // Views can only be changed on the UI thread.
                                        // getActivity() returns null once the fragment is
                                        // detached, and that tick is skipped.
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override public void run() {
                                                    assignment.setText(
                                                            data.get(index).globalNoticeContent);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        Ioc.getIoc().getLogger().e(e);
                                    }

                                }
                            }, 0, 5000);
                        }
                    }
                }
                // Counts down on every response, including failures and empty lists.
                threadSignal.countDown();
            }
        });
    }

    @InjectMethod(@InjectListener(ids = R.id.listview, listeners = OnItemClick.class))
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        // Opens UserInfoActivity with the user id of the tapped row's mission.
        intent.putExtra("userId", adapter.getItem(position).userBean.userId);
        startActivity(intent);
    }

    @Override public void onRefresh() {
        load();
        // Sets a fresh latch for this refresh, so the waiting thread below blocks until two more
        // responses count down.
        threadSignal = new CountDownLatch(2);

        //  另开线程释放控件
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    // Blocks only this background thread. The UI thread keeps running while both
                    // requests finish.
                    threadSignal.await();
                    Activity activity = getActivity();
                    // The fragment may be detached by the time both responses arrive, and then
                    // there is no spinner to hide.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            wave_swipe.setRefreshing(false);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the missions and requests notices, so the timer that onPause cancelled can start
        // again.
        load();
        getDemands();
    }

    /** The notice timer stops here; the notices asked for in onResume start it again. */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * One notice item from forIndexDemandScoller. Only globalNoticeContent is read here.
     */
    private static class IndexDemand {
        /**
         * 全局公告编号
         */
        public long   globalNoticeId;
        /**
         * 全局公告内容
         */
        public String globalNoticeContent;
        /**
         * 全局公告发布时间
         */
        public Date   globalNoticeTime;
    }
}
