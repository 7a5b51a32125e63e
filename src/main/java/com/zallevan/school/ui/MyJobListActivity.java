/*
 * Shows the current user's accepted jobs in four tabs, each with its own RefreshListView and
 * MyJobAdapter, all sharing one empty view. A tab click marks its header selected, shows only its
 * list, repoints mListView and mJobAdapter, and reloads page 1. loadData and loadMore work out the
 * active tab from which list is visible. They map it to an index into mPage and a status string
 * for userReceiptorJobList, then write results into the adapter and list captured when the request
 * was sent. init, onResume and pull-to-refresh all reload the active tab's first page.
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
import com.zallevan.school.adapter.MyJobAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.JobReceiptorVO;
import com.zallevan.school.widget.RefreshListView;

import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_my_job_list)
public class MyJobListActivity extends ExtraActivity implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {

    @InjectView
    private View empty;
    /**
     * Declaration order matches the tab index: defined is 0, completed 1, settlement 2, evaluated
     * 3.
     */
    @InjectView
    private RefreshListView defined_listView, completed_listView, settlement_listView, evaluated_listView;
    private MyJobAdapter definedAdapter, completedAdapter, settlementAdapter, evaluatedAdapter;
    @InjectView
    private View defined, completed, settlement, evaluated;

    /**
     * These point at the visible tab's adapter and list. Callbacks write to the pair current when
     * the request was sent, not whichever pair is current when the response arrives.
     */
    private MyJobAdapter mJobAdapter;
    private RefreshListView mListView;
    /**
     * Shared by all tabs, so it reflects whichever request answered last.
     */
    private boolean mHasMore;

    // 每个列表各自的页码，下标与 type 对应
    private int[] mPage = new int[]{1, 1, 1, 1};
    /**
     * A response with at least this many rows is taken as a sign that a further page exists.
     */
    private int mPageSize = 15;

    @InjectInit
    private void init() {

        setTitle("我的兼职");

        // The first tab starts selected, matching the initial mListView and mJobAdapter set below.
        defined.setSelected(true);
        definedAdapter = new MyJobAdapter(this);
        defined_listView.setAdapter(definedAdapter);
        defined_listView.setOnItemClickListener(this);
        defined_listView.setOnLoadListener(this);
        // All four lists share this one empty view.
        defined_listView.setEmptyView(empty);

        completedAdapter = new MyJobAdapter(this);
        completed_listView.setAdapter(completedAdapter);
        completed_listView.setOnItemClickListener(this);
        completed_listView.setOnLoadListener(this);
        completed_listView.setEmptyView(empty);

        settlementAdapter = new MyJobAdapter(this);
        settlement_listView.setAdapter(settlementAdapter);
        settlement_listView.setOnItemClickListener(this);
        settlement_listView.setOnLoadListener(this);
        settlement_listView.setEmptyView(empty);

        evaluatedAdapter = new MyJobAdapter(this);
        evaluated_listView.setAdapter(evaluatedAdapter);
        evaluated_listView.setOnItemClickListener(this);
        evaluated_listView.setOnLoadListener(this);
        evaluated_listView.setEmptyView(empty);

        mListView = defined_listView;
        mJobAdapter = definedAdapter;

        // init loads the first tab right away; onResume issues its own reload as well.
        showProgress(R.string.loading);
        loadData();
    }

    @InjectMethod(@InjectListener(ids = {R.id.defined, R.id.completed, R.id.settlement, R.id.evaluated}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.defined:
                defined.setSelected(true);
                completed.setSelected(false);
                settlement.setSelected(false);
                evaluated.setSelected(false);

                defined_listView.setVisibility(View.VISIBLE);
                completed_listView.setVisibility(View.GONE);
                settlement_listView.setVisibility(View.GONE);
                evaluated_listView.setVisibility(View.GONE);

                // The pointers move before loadData so the request it sends is bound to this tab's
                // list and adapter.
                mListView = defined_listView;
                mJobAdapter = definedAdapter;
                // Each tab switch refetches page 1, replacing whatever the tab showed before.
                loadData();
                break;
            case R.id.completed:
                defined.setSelected(false);
                completed.setSelected(true);
                settlement.setSelected(false);
                evaluated.setSelected(false);

                defined_listView.setVisibility(View.GONE);
                completed_listView.setVisibility(View.VISIBLE);
                settlement_listView.setVisibility(View.GONE);
                evaluated_listView.setVisibility(View.GONE);

                mListView = completed_listView;
                mJobAdapter = completedAdapter;
                loadData();
                break;

            case R.id.settlement:
                defined.setSelected(false);
                completed.setSelected(false);
                settlement.setSelected(true);
                evaluated.setSelected(false);

                defined_listView.setVisibility(View.GONE);
                completed_listView.setVisibility(View.GONE);
                settlement_listView.setVisibility(View.VISIBLE);
                evaluated_listView.setVisibility(View.GONE);

                mListView = settlement_listView;
                mJobAdapter = settlementAdapter;
                loadData();
                break;
            case R.id.evaluated:
                defined.setSelected(false);
                completed.setSelected(false);
                settlement.setSelected(false);
                evaluated.setSelected(true);

                defined_listView.setVisibility(View.GONE);
                completed_listView.setVisibility(View.GONE);
                settlement_listView.setVisibility(View.GONE);
                evaluated_listView.setVisibility(View.VISIBLE);

                mListView = evaluated_listView;
                mJobAdapter = evaluatedAdapter;
                loadData();
                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //进入兼职详细界面
        Intent intent = new Intent(this, PartTimeDetailedActivity.class);
        // Positions index into the visible tab's adapter; the job id is read from the row's
        // jobBean.
        intent.putExtra("JOB_ID", mJobAdapter.getItem(position).jobBean.jobId);
        startActivity(intent);
    }

    private void loadData() {
        String receiptorType = "";
        int type = 0;
        // Visibility decides the active tab, since click shows exactly one list; if none were
        // visible, the defaults type 0 and an empty status string would be sent.
        if (defined_listView.getVisibility() == View.VISIBLE) {
            type = 0;
            receiptorType = "waiting";
        } else if (completed_listView.getVisibility() == View.VISIBLE) {
            type = 1;
            // Tab to status mapping: defined sends "waiting", completed "processing", settlement
            // "completed", evaluated "closed".
            receiptorType = "processing";
        } else if (settlement_listView.getVisibility() == View.VISIBLE) {
            type = 2;
            receiptorType = "completed";
        } else if (evaluated_listView.getVisibility() == View.VISIBLE) {
            type = 3;
            receiptorType = "closed";
        }

        mHasMore = false;
        // The user id is read from the app-wide login record.
        long userId = App.getInstance().getLoginVO().userId;
        // A refresh resets only the active tab's page counter.
        mPage[type] = 1;
        final MyJobAdapter jobAdapter = mJobAdapter;
        final RefreshListView listView = mListView;
        NetApi.Job.userReceiptorJobList(userId, receiptorType, 1, mPageSize, new ResponseListener<ResponseList<JobReceiptorVO>>() {
            @Override
            public void onResponse(ResponseList<JobReceiptorVO> responseList) {
                // Hides the spinner that init shows.
                hideProgress();
                if (responseList.isSuccess()) {
                    List<JobReceiptorVO> data = responseList.getList();
                    mHasMore = data != null && data.size() >= mPageSize;

                    if (data != null) {
                        jobAdapter.setData(data);
                    }

                    // For example, 15 rows keeps pull-to-load on, while 9 rows turns it off.
                    listView.setPullLoadEnable(mHasMore);
                }
                // Called on success and on failure so the refresh indicator always stops.
                listView.setRefreshing(false);
            }
        });
    }

    private void loadMore() {
        String receiptorType = "";
        int type = 0;
        // Same visibility-to-type mapping as loadData; the two blocks must stay in sync.
        if (defined_listView.getVisibility() == View.VISIBLE) {
            type = 0;
            receiptorType = "waiting";
        } else if (completed_listView.getVisibility() == View.VISIBLE) {
            type = 1;
            receiptorType = "processing";
        } else if (settlement_listView.getVisibility() == View.VISIBLE) {
            type = 2;
            receiptorType = "completed";
        } else if (evaluated_listView.getVisibility() == View.VISIBLE) {
            type = 3;
            receiptorType = "closed";
        }

        long userId = App.getInstance().getLoginVO().userId;
        final MyJobAdapter jobAdapter = mJobAdapter;
        final RefreshListView listView = mListView;
        // Pre-increment: a tab on page 1 asks for page 2, and the counter is advanced before the
        // request is sent.
        NetApi.Job.userReceiptorJobList(userId, receiptorType, ++mPage[type], mPageSize, new ResponseListener<ResponseList<JobReceiptorVO>>() {
            @Override
            public void onResponse(ResponseList<JobReceiptorVO> responseVo) {
                hideProgress();
                if (responseVo.isSuccess()) {

                    List<JobReceiptorVO> data = responseVo.getList();
                    mHasMore = data != null && data.size() >= mPageSize;

                    if (data != null) {
                        // Appends to the rows already loaded instead of replacing them.
                        jobAdapter.addData(data);
                    }

                    listView.setPullLoadEnable(mHasMore);
                }

                // Runs whatever the outcome so the load-more footer stops.
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    protected void onResume() {
        // Reloads the active tab each time the screen returns to the foreground, before the
        // superclass's onResume runs.
        loadData();
        super.onResume();
    }
}
