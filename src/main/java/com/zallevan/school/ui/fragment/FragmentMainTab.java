/*
 * Shows the mission list for one tab, filtered by the tab id passed to newInstance, with
 * pull-to-refresh. load() sends the device location and that id, and its callback both fills the
 * adapter and stops the spinner, so no latch is needed. A load starts from onReady, from the
 * fragment becoming visible, from pull-to-refresh and from onResume.
 */
package com.zallevan.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

public class FragmentMainTab extends ExtraFragment implements WaveSwipeRefreshLayout.OnRefreshListener {

    @InjectView
    private WaveSwipeRefreshListView wave_swipe;

    @InjectView
    private ListView listview;
    private AssignmentAdapter adapter;
    private Handler          handler;
    /**
     * Tab id taken from the arguments in init and sent to the server as a string.
     */
    private int              id;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_main_tab;
    }

    public static FragmentMainTab newInstance(int id, String title) {
        FragmentMainTab f = new FragmentMainTab();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @InjectInit
    private void init() {
        // getArguments() must be non-null here, or this throws. newInstance always sets the
        // arguments.
        id = getArguments().getInt("id");
        wave_swipe.setOnRefreshListener(this);
        adapter = new AssignmentAdapter(getActivity());
        listview.setAdapter(adapter);
    }

    @Override public void onReady() {
        super.onReady();
        // The adapter stays null until init runs, so a load asked for before the views are
        // injected is skipped.
        if (adapter != null) {
            load();
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && adapter != null) {
            load();
        }
    }

    private void load() {
        double selfLocLon = 0;
        double selfLocLat = 0;
        // Coordinates stay 0,0 until a location fix is available.
        if (App.getInstance().getAMapLocation() != null) {
            selfLocLat = App.getInstance().getAMapLocation().getLatitude();
            selfLocLon = App.getInstance().getAMapLocation().getLongitude();
        }
        // Sends the tab id as a decimal string; for example, id 3 becomes "3".
        NetApi.Mission.forIndexSkillList(selfLocLon, selfLocLat, "02", String.valueOf(id),
                new ResponseListener<ResponseList<MissionVo>>() {

                    @Override
                    public void onResponse(ResponseList<MissionVo> response) {
                        if (response.isSuccess()) {
                            List<MissionVo> data = response.getList();
                            if (data != null) {
                                adapter.setData(data);
                            }
                        }
                        // Stops the spinner whatever the outcome, including a failure or a null
                        // list, which keep the old rows.
                        wave_swipe.setRefreshing(false);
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
    }

    @Override
    public void onResume() {
        // Unlike onReady and setUserVisibleHint, this has no adapter check. It also runs before
        // super.onResume().
        load();
        super.onResume();
    }

}
