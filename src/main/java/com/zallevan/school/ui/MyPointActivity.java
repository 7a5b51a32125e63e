/*
 * Shows the signed-in user's point or credit balance with a level label, and below one header
 * three switchable lists: trade history, point rules and common problems. The launching intent's
 * "point_type" extra picks which balance and which history endpoint are used, and it defaults to
 * the point kind. init fills the header and calls loadData, which sends all three first-page
 * requests at once; each response fills its own adapter and then calls resetAdapter. The header's
 * three tabs set focus, an index from 0 to 2 shared by the adapter, page, page-size and has-more
 * arrays, and resetAdapter shows whichever adapter focus selects.
 */
package com.zallevan.school.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.util.Handler_Inject;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.widget.WaterDropListView;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.MyPointDetailAdapter;
import com.zallevan.school.adapter.MyPointProblemAdapter;
import com.zallevan.school.adapter.MyPointRuleAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.GroupListItemVO;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.PointRuleVO;
import com.zallevan.school.vo.PointType;
import com.zallevan.school.vo.ProblemVO;
import com.zallevan.school.vo.TradeVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_my_point)
public class MyPointActivity extends ExtraActivity implements View.OnClickListener, WaterDropListView.IWaterDropListViewListener {
    /**
     * Holds the header's injected views; beforeInit creates it, and init and onClick read it.
     */
    private HeaderHolder headerHolder;
    /**
     * The inflated header view, added to mListView in init so the tab buttons scroll with the
     * list.
     */
    private View header;

    /**
     * Inflates the header and injects its child views into headerHolder before init runs, so init
     * can set their text; the three tab views send their clicks to onClick here.
     */
    @InjectBefore
    private void beforeInit() {
        headerHolder = new HeaderHolder();
        header = LayoutInflater.from(this).inflate(R.layout.view_my_point_header, mListView, false);
        Handler_Inject.injectOrther(headerHolder, header);
        headerHolder.detail.setOnClickListener(this);
        headerHolder.rule.setOnClickListener(this);
        headerHolder.problem.setOnClickListener(this);
    }

    /**
     * Views inside the separately inflated header layout, filled by Handler_Inject.injectOrther
     * rather than by the activity's own injection.
     */
    protected class HeaderHolder {
        @InjectView
        TextView point, level;
        @InjectView
        View detail, rule, problem;
        @InjectView
        SimpleDraweeView iv_header;
    }

    @InjectView(R.id.listView)
    private WaterDropListView mListView;
    @InjectView
    private View get_point;
    @InjectView(android.R.id.empty)
    private View empty;
    /**
     * Chooses which balance is shown and which history endpoint is called; init replaces it with
     * the intent extra when one is present.
     */
    private PointType pointType = PointType.point;
    /**
     * Indexed by focus: 0 is trade history, 1 is rules and 2 is problems. init fills it in that
     * order and resetAdapter picks from it.
     */
    private BwAdapter[] adapter = new BwAdapter[3];

    /**
     * Needs a logged-in user, because vo is read with no null check.
     */
    @InjectInit
    private void init() {
        LoginVO vo = App.getInstance().getLoginVO();
        PointType type = (PointType) getIntent().getSerializableExtra("point_type");
        if (type != null)
            pointType = type;
        if (pointType == PointType.point) {
            setTitle("我的积分");
            headerHolder.point.setText(String.valueOf(vo.userPoints));
            // The label switches only above 60: a balance of 60 shows the normal label and 61
            // shows the senior one. The credit branch below uses the same threshold.
            if (vo.userPoints > 60) {
                headerHolder.level.setText("高级用户");
            } else
                headerHolder.level.setText("普通用户");
        } else {
            setTitle("我的信用");
            headerHolder.point.setText(String.valueOf(vo.userCreditPoints));
            if (vo.userCreditPoints > 60) {
                headerHolder.level.setText("高级用户");
            } else
                headerHolder.level.setText("普通用户");
        }

        FaceBookImageUtil.display(vo.userHeader, headerHolder.iv_header, R.mipmap.ic_my_point_user_default);
        // The rules tab starts selected, which matches focus = 1 and ruleAdapter being set on the
        // list below.
        headerHolder.rule.setSelected(true);
        get_point.setOnClickListener(this);
        // Added before setAdapter, so the list wraps its adapter in a HeaderViewListAdapter, which
        // resetAdapter then casts to.
        mListView.addHeaderView(header);
        detailAdapter = new MyPointDetailAdapter(this);
        ruleAdapter = new MyPointRuleAdapter(this);
        problemAdapter = new MyPointProblemAdapter(this);
        adapter[0] = detailAdapter;
        adapter[1] = ruleAdapter;
        adapter[2] = problemAdapter;
        // Pull-to-refresh is off; resetAdapter toggles only load-more at the bottom.
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(ruleAdapter);
        mListView.setWaterDropListViewListener(this);
        loadData();
    }

    private MyPointDetailAdapter detailAdapter;
    private MyPointRuleAdapter ruleAdapter;
    private MyPointProblemAdapter problemAdapter;
    /**
     * Current tab index, starting on the rules tab; onClick changes it, and every array indexed by
     * it must keep the 0 to 2 order.
     */
    private int focus = 1;
    /**
     * Per-tab page number and page size. loadData resets pages to 1, and loadMore increments the
     * focused tab's page before it sends the request.
     */
    private int[] mPage = {1, 1, 1}, mPageSize = {15, 15, 15};
    /**
     * Per-tab flag for whether another page may exist. It is set true only when a response returns
     * at least a full page, for example 15 items with a page size of 15.
     */
    private boolean[] mHasMore = {false, false, false};

    /**
     * Requests the first page of all three lists in parallel. The responses can arrive in any
     * order, and each one hides the progress indicator and calls resetAdapter, so whichever
     * arrives first hides it.
     */
    public void loadData() {
        showProgress(R.string.loading);
        // Cleared before the request so load-more stays off for this tab until its response
        // recomputes the flag.
        mHasMore[2] = false;
        // The page and size are written into the arrays inside the call arguments, so later
        // loadMore calls continue from page 1 with a size of 15.
        NetApi.Problem.forProblemList("sc_chengdu", pointType, mPage[2] = 1, mPageSize[2] = 15, new ResponseListener<ResponseList<ProblemVO>>() {

            @Override
            public void onResponse(ResponseList<ProblemVO> response) {
                hideProgress();
                if (response.isSuccess()) {
                    List<ProblemVO> data = response.getList();
                    // A page shorter than the page size is taken as the last one: 14 items with a
                    // size of 15 gives false, while 15 items gives true.
                    mHasMore[2] = (data != null && data.size() >= mPageSize[2]);
                    if (data != null) {
                        problemAdapter.setData(data);
                    }
                }
                resetAdapter();
            }
        });
        // Page 1 and size 15 are passed as literals here, so this call does not write mPage[1] or
        // mPageSize[1].
        NetApi.Point.forPointRuleList("sc_chengdu", pointType, 1, 15, new ResponseListener<ResponseList<PointRuleVO>>() {

            @Override
            public void onResponse(ResponseList<PointRuleVO> response) {
                hideProgress();
                if (response.isSuccess()) {
                    List<PointRuleVO> data = response.getList();
                    mHasMore[1] = (data != null && data.size() >= mPageSize[1]);
                    // The rules list is built as groups: first a fixed level group holding two
                    // locally made entries, then the server's rules when there are any.
                    List<GroupListItemVO<PointRuleVO>> list = new ArrayList<GroupListItemVO<PointRuleVO>>();
                    GroupListItemVO<PointRuleVO> levelGroup = new GroupListItemVO<PointRuleVO>();
                    levelGroup.title = "普通积分及等级";
                    levelGroup.items = new ArrayList<PointRuleVO>();
                    PointRuleVO normalUser = new PointRuleVO();
                    normalUser.ruleTitle = "普通用户";
                    // pointAmount -1 marks these two entries as level descriptions rather than
                    // rules from the server that carry an amount.
                    normalUser.pointAmount = -1;
                    normalUser.ruleContent = "低于60分";
                    normalUser.type = PointType.point;
                    levelGroup.items.add(normalUser);

                    PointRuleVO seniorUser = new PointRuleVO();
                    seniorUser.ruleTitle = "高级用户";
                    seniorUser.pointAmount = -1;
                    seniorUser.ruleContent = "高于60分";
                    seniorUser.type = PointType.point;
                    levelGroup.items.add(seniorUser);

                    list.add(levelGroup);
                    // When the request succeeds but the list is null, only the level group is
                    // shown.
                    if (data != null) {
                        GroupListItemVO<PointRuleVO> ruleGroup = new GroupListItemVO<PointRuleVO>();
                        ruleGroup.title = "获取积分规则";
                        ruleGroup.items = data;
                        list.add(ruleGroup);
                    }
                    ruleAdapter.setData(list);
                }
                resetAdapter();
            }
        });
        // The history endpoint follows pointType, and both callbacks fill detailAdapter the same
        // way.
        if (pointType == PointType.point) {
            NetApi.Point.forUserPointTradeHistory(mPage[0] = 1, mPageSize[0] = 15, new ResponseListener<ResponseList<TradeVO>>() {

                @Override
                public void onResponse(ResponseList<TradeVO> response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        List<TradeVO> data = response.getList();
                        mHasMore[0] = (data != null && data.size() >= mPageSize[0]);
                        if (data != null) {
                            detailAdapter.setData(data);
                        }
                    }
                    resetAdapter();
                }
            });
        } else {
            NetApi.Point.forUserCreditPointTradeHistory(mPage[0] = 1, mPageSize[0] = 15, new ResponseListener<ResponseList<TradeVO>>() {

                @Override
                public void onResponse(ResponseList<TradeVO> response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        List<TradeVO> data = response.getList();
                        mHasMore[0] = (data != null && data.size() >= mPageSize[0]);
                        if (data != null) {
                            detailAdapter.setData(data);
                        }
                    }
                    resetAdapter();
                }
            });
        }
    }

    /**
     * Fetches the next page for the focused tab only; onLoadMore calls it when that tab's flag is
     * set.
     */
    public void loadMore() {
        // Cleared first so that a repeated load-more trigger arriving before the response cannot
        // send a second request for the same tab.
        mHasMore[focus] = false;
        switch (focus) {
            case 0:
                if (pointType == PointType.point) {
                    // The page is incremented before the call, so with mPage[0] at 1 this requests
                    // page 2, and the results are appended with addData.
                    NetApi.Point.forUserPointTradeHistory(++mPage[0], mPageSize[0], new ResponseListener<ResponseList<TradeVO>>() {

                        @Override
                        public void onResponse(ResponseList<TradeVO> response) {
                            hideProgress();
                            if (response.isSuccess()) {
                                List<TradeVO> data = response.getList();
                                mHasMore[0] = (data != null && data.size() >= mPageSize[0]);
                                if (data != null) {
                                    detailAdapter.addData(data);
                                }
                            }
                            resetAdapter();
                        }
                    });
                } else {
                    NetApi.Point.forUserCreditPointTradeHistory(++mPage[0], mPageSize[0], new ResponseListener<ResponseList<TradeVO>>() {

                        @Override
                        public void onResponse(ResponseList<TradeVO> response) {
                            hideProgress();
                            if (response.isSuccess()) {
                                List<TradeVO> data = response.getList();
                                mHasMore[0] = (data != null && data.size() >= mPageSize[0]);
                                if (data != null) {
                                    detailAdapter.addData(data);
                                }
                            }
                            resetAdapter();
                        }
                    });
                }
                break;
            case 1:
                // For the rules tab the result goes through setData with a newly built group list.
                // The displayed rules are therefore those of the requested page, with the level
                // group in front.
                NetApi.Point.forPointRuleList("sc_chengdu", pointType, ++mPage[1], mPageSize[1], new ResponseListener<ResponseList<PointRuleVO>>() {

                    @Override
                    public void onResponse(ResponseList<PointRuleVO> response) {
                        hideProgress();
                        if (response.isSuccess()) {
                            List<PointRuleVO> data = response.getList();
                            mHasMore[1] = (data != null && data.size() >= mPageSize[1]);
                            List<GroupListItemVO<PointRuleVO>> list = new ArrayList<GroupListItemVO<PointRuleVO>>();
                            GroupListItemVO<PointRuleVO> levelGroup = new GroupListItemVO<PointRuleVO>();
                            levelGroup.title = "普通积分及等级";
                            levelGroup.items = new ArrayList<PointRuleVO>();

                            PointRuleVO normalUser = new PointRuleVO();
                            normalUser.ruleTitle = "普通用户";
                            normalUser.pointAmount = -1;
                            normalUser.ruleContent = "低于60分";
                            levelGroup.items.add(normalUser);

                            PointRuleVO seniorUser = new PointRuleVO();
                            seniorUser.ruleTitle = "高级用户";
                            seniorUser.pointAmount = -1;
                            seniorUser.ruleContent = "高于60分";
                            levelGroup.items.add(seniorUser);

                            list.add(levelGroup);
                            if (data != null) {
                                GroupListItemVO<PointRuleVO> ruleGroup = new GroupListItemVO<PointRuleVO>();
                                ruleGroup.title = "如何获取普通积分";
                                ruleGroup.items = data;
                                list.add(ruleGroup);
                            }

                            ruleAdapter.setData(list);
                        }
                        resetAdapter();
                    }
                });
                break;
            case 2:
                // Problems from the next page are appended to the existing ones with addData.
                NetApi.Problem.forProblemList("sc_chengdu", pointType, ++mPage[2], mPageSize[2], new ResponseListener<ResponseList<ProblemVO>>() {

                    @Override
                    public void onResponse(ResponseList<ProblemVO> response) {
                        if (response.isSuccess()) {
                            List<ProblemVO> data = response.getList();
                            mHasMore[2] = (data != null && data.size() >= mPageSize[2]);
                            if (data != null) {
                                problemAdapter.addData(data);
                            }
                        }
                        resetAdapter();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Shows the focused tab's adapter and syncs load-more with that tab's flag; it runs after
     * every response and every tab switch.
     */
    private void resetAdapter() {
        // setAdapter is skipped when nothing changed, because setting it again rebuilds the list
        // and drops the scroll position. The list wraps the adapter with its header and footer.
        if (((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter() != adapter[focus])
            mListView.setAdapter(adapter[focus]);
        // Any exception from stopRefresh is ignored so the load-more state below is still updated.
        try {
            mListView.stopRefresh();
        } catch (Exception e) {
        }
        // Reads only the focused tab's flag. A response for a hidden tab updates that tab's data
        // and flag, but the footer follows the visible tab.
        mListView.setPullLoadEnable(mHasMore[focus]);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Ignores the trigger when the focused tab has no more pages or already has a request out.
        if (mHasMore[focus])
            loadMore();
    }

    @Override
    public void onClick(View v) {
        // Each tab marks itself selected, clears the other two and sets focus to its index in
        // adapter. No request is made; the data already loaded is shown.
        switch (v.getId()) {
            case R.id.detail:
                headerHolder.detail.setSelected(true);
                headerHolder.rule.setSelected(false);
                headerHolder.problem.setSelected(false);
                focus = 0;
                resetAdapter();
                break;
            case R.id.rule:
                headerHolder.detail.setSelected(false);
                headerHolder.rule.setSelected(true);
                headerHolder.problem.setSelected(false);
                focus = 1;
                resetAdapter();
                break;
            case R.id.problem:
                headerHolder.detail.setSelected(false);
                headerHolder.rule.setSelected(false);
                headerHolder.problem.setSelected(true);
                focus = 2;
                resetAdapter();
                break;
        }
    }
}
