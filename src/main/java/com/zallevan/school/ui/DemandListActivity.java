/*
 * Lists the demands the user published or received, as chosen by the demand_type extra. They are
 * split into three tabs (open, ended and closed missions), and each tab has its own
 * RefreshListView and DemandAdapter while all three share one empty view. A tab click changes
 * which list is visible and repoints listView and adapter. load and loadMore work out the tab, and
 * with it the status to request, from which list is visible. load fetches page 1 and replaces the
 * tab's rows, and it runs on every resume and pull-to-refresh. loadMore appends the next page.
 * Both allow more pulling only when a full page came back.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.DemandAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.widget.RefreshListView;

import java.util.List;

@InjectLayer(value = R.layout.activity_demand_list, parent = R.id.content)
public class DemandListActivity extends ExtraActivity implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Tab headers: the selected state marks the current tab, and click routes on their ids.
     */
    @InjectView
    private View afoot;
    @InjectView
    private View finish;
    @InjectView
    private View closed;

    /**
     * Exactly one of the three lists is visible at a time once click has run; the visibility set
     * in the layout decides the start.
     */
    @InjectView
    private RefreshListView afoot_listView;
    @InjectView
    private RefreshListView finish_listView;
    @InjectView
    private RefreshListView closed_listView;
    /**
     * listView and adapter always point at the visible tab. Responses write into the tab that sent
     * the request, even if another tab is current when they arrive.
     */
    private RefreshListView listView;

    @InjectView
    private View empty;

    /**
     * Adapter of the current tab, always switched together with listView.
     */
    private DemandAdapter adapter;
    private DemandAdapter afootAdapter;
    private DemandAdapter finishAdapter;
    private DemandAdapter closedAdapter;

    /**
     * Page number per tab, indexed 0 open, 1 end, 2 close, matching the index chosen in load and
     * loadMore; each starts at 1.
     */
    private int[] mPage = {1, 1, 1};
    private int mPageSize = 15;
    /**
     * One flag for all three tabs; it holds the result of whichever response arrived last.
     */
    private boolean mHasMore;
    /**
     * After init passes, this is Defines.DEMAND_SEND or DEMAND_RECEIVED. It goes with every list
     * request and decides which detail screen an item opens.
     */
    private int type;

    @InjectInit
    private void init() {
        // -1 when the extra is missing, which falls into the error branch below.
        type = getIntent().getIntExtra("demand_type", -1);
        if (type == Defines.DEMAND_SEND) {
            setTitle("我发布的需求");//我发布的需求
        } else if (type == Defines.DEMAND_RECEIVED) {
            setTitle("我收到的需求");
        } else {
            showToast("未知错误");
            finish();
            // Returning skips all tab setup for an unknown type.
            return;
        }

        afoot.setSelected(true);
        // Each adapter is told whether this is the sent list and its tab index (0, 1 or 2), the
        // same index used for mPage.
        afootAdapter = new DemandAdapter(this, type == Defines.DEMAND_SEND, 0);
        afoot_listView.setAdapter(afootAdapter);
        afoot_listView.setOnItemClickListener(this);
        afoot_listView.setOnLoadListener(this);
        afoot_listView.setEmptyView(empty);

        finishAdapter = new DemandAdapter(this, type == Defines.DEMAND_SEND, 1);
        finish_listView.setAdapter(finishAdapter);
        finish_listView.setOnItemClickListener(this);
        finish_listView.setOnLoadListener(this);
        finish_listView.setEmptyView(empty);

        closedAdapter = new DemandAdapter(this, type == Defines.DEMAND_SEND, 2);
        closed_listView.setAdapter(closedAdapter);
        closed_listView.setOnItemClickListener(this);
        closed_listView.setOnLoadListener(this);
        closed_listView.setEmptyView(empty);

        listView = afoot_listView;
        adapter = afootAdapter;
        // 首次进入加载
        showProgress(R.string.loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the visible tab on every resume, so changes made on a detail screen, such as a
        // deletion, show up on return.
        load();
    }

    private void load() {
        int index;
        String status;
        // The tab is read from list visibility, not from the listView field; click keeps the two
        // in step. If no list is visible, index 0 is used with an empty status.
        if (afoot_listView.getVisibility() == View.VISIBLE) {
            index = 0;
            status = "open";
        } else if (finish_listView.getVisibility() == View.VISIBLE) {
            index = 1;
            status = "end";
        } else if (closed_listView.getVisibility() == View.VISIBLE) {
            index = 2;
            status = "close";
        } else {
            index = 0;
            status = "";
        }
        long userId = App.getInstance().getLoginVO().userId;
        // Resets the tab's page to 1 so the next loadMore asks for page 2.
        mHasMore = false;
        mPage[index] = 1;
        final DemandAdapter adapter = this.adapter;
        final RefreshListView listView = this.listView;
        NetApi.Mission.userMissionList(userId, "01", status, 1, mPageSize, new ResponseListener<ResponseList<MissionVo>>() {
            @Override
            public void onResponse(ResponseList<MissionVo> responseVo) {
                hideProgress();
                if (responseVo.isSuccess()) {
                    List<MissionVo> data = responseVo.getList();
                    // A full page means there may be more. For example, 15 rows gives true and
                    // turns pull-to-load on, while 9 rows gives false and turns it off.
                    mHasMore = data != null && data.size() >= mPageSize;
                    if (data != null) {
                        adapter.setData(data);
                    }
                    listView.setPullLoadEnable(mHasMore);
                }
                // Runs on both success and failure, so the refresh spinner always stops.
                listView.setRefreshing(false);
            }
        }, type);
    }

    private void loadMore() {
        int index;
        String status;
        if (afoot_listView.getVisibility() == View.VISIBLE) {
            index = 0;
            status = "open";
        } else if (finish_listView.getVisibility() == View.VISIBLE) {
            index = 1;
            status = "end";
        } else if (closed_listView.getVisibility() == View.VISIBLE) {
            index = 2;
            status = "close";
        } else {
            index = 0;
            status = "";
        }

        long userId = App.getInstance().getLoginVO().userId;
        final DemandAdapter adapter = this.adapter;
        final RefreshListView listView = this.listView;
        // The page advances before the request, so the first load-more asks for page 2. A failed
        // request steps it back, so the next load-more asks for the same page again.
        NetApi.Mission.userMissionList(userId, "01", status, ++mPage[index], mPageSize, new ResponseListener<ResponseList<MissionVo>>() {
            @Override
            public void onResponse(ResponseList<MissionVo> responseVo) {
                if (responseVo.isSuccess()) {
                    List<MissionVo> data = responseVo.getList();
                    mHasMore = data != null && data.size() >= mPageSize;
                    if (data != null) {
                        // Appends to the rows already shown, where load replaces them.
                        adapter.addData(data);
                    }
                    listView.setPullLoadEnable(mHasMore);
                } else {
                    mPage[index]--;
                }
                // Stops the load-more indicator whether or not the request succeeded.
                listView.stopLoadMore();
            }
        }, type);
    }

    @InjectMethod(@InjectListener(ids = {R.id.afoot, R.id.finish, R.id.closed}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.afoot:
                afoot.setSelected(true);
                finish.setSelected(false);
                closed.setSelected(false);
                afoot_listView.setVisibility(View.VISIBLE);
                finish_listView.setVisibility(View.GONE);
                closed_listView.setVisibility(View.GONE);
                listView = afoot_listView;
                adapter = afootAdapter;
                break;
            case R.id.finish:
                afoot.setSelected(false);
                finish.setSelected(true);
                closed.setSelected(false);
                afoot_listView.setVisibility(View.GONE);
                finish_listView.setVisibility(View.VISIBLE);
                closed_listView.setVisibility(View.GONE);
                listView = finish_listView;
                adapter = finishAdapter;
                break;
            case R.id.closed:
                afoot.setSelected(false);
                finish.setSelected(false);
                closed.setSelected(true);
                afoot_listView.setVisibility(View.GONE);
                finish_listView.setVisibility(View.GONE);
                closed_listView.setVisibility(View.VISIBLE);
                listView = closed_listView;
                adapter = closedAdapter;
                break;
        }
        // Fetches only when the tab has no rows yet. Switching back to a filled tab shows its
        // existing rows without a request, while a tab left empty fetches again on each click.
        if (adapter.getCount() == 0) {
            // 首次进入加载
            showProgress(R.string.loading);
            load();
        }

    }

    /**
     * Pull-down refresh reloads page 1 of the visible tab.
     */
    public void onRefresh() {
        load();

    }

    public void onLoadMore() {
        loadMore();
    }

    /**
     * position indexes the current tab's adapter. Sent items carry missionId directly and received
     * items hold it inside missionBean; either way it is passed on as the missionId extra.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (type == Defines.DEMAND_SEND) {//我发布的需求
            intent.setClass(this, DemandDetailedActivity.class);
            intent.putExtra("missionId", adapter.getItem(position).missionId);
        } else if (type == Defines.DEMAND_RECEIVED) {
            intent.setClass(this, DemandSignUpDetailedActivity.class);
            intent.putExtra("missionId", adapter.getItem(position).missionBean.missionId);
        }
        startActivity(intent);

    }
}
