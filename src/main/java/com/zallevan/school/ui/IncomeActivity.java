/*
 * Shows the wallet trade history in a pull-to-refresh list, fetched 15 items per page. loadData
 * resets to page 1 and replaces the adapter's data, while loadMore requests the next page and
 * appends to it. Before items reach TradeAdapter, each trade gets a running index within its year
 * and month, plus its month number, or 0 when it falls in the current month. The remarks map keeps
 * those counts across pages so numbering continues where the previous page stopped. mHasMore turns
 * pull-to-load on only after a full page.
 */
package com.zallevan.school.ui;

import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.util.Handler_Time;
import com.zallevan.school.R;
import com.zallevan.school.adapter.TradeAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.TradeVO;
import com.zallevan.school.widget.RefreshListView;

import java.util.HashMap;
import java.util.List;

/**
 * 类描述:   交易记录
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_income)
public class IncomeActivity extends ExtraActivity implements View.OnClickListener, RefreshListView.OnRefreshListener {

    @InjectView(R.id.listView) private RefreshListView mListView;
    @InjectView(android.R.id.empty) private TextView mEmpty;

    private TradeAdapter mTradeAdapter;

    private boolean mHasMore;
    private int mPage = 1;
    private int mPageSize = 15;

    /**
     * Year string to (month string to number of trades seen so far). It is rebuilt on each
     * successful first-page load and extended by loadMore.
     */
    private HashMap<String, HashMap<String,Integer>> remarks;
    /**
     * Time captured once at init; "current month" is judged against it, not against the time of
     * each reload.
     */
    private Handler_Time now;

    @InjectInit
    protected void init(){
        setTitle(R.string.wallet_income);
        mListView.setEmptyView(mEmpty);
        mTradeAdapter = new TradeAdapter(this);
        mListView.setAdapter(mTradeAdapter);
        mListView.setOnLoadListener(this);
        now = Handler_Time.getInstance();
        loadData();
    }

    private void loadData() {
        showProgress(R.string.loading);
        // A refresh starts over from page 1, and loading more stays off until this response shows
        // a full page.
        mHasMore = false;
        mPage = 1;
        mPageSize = 15;
        NetApi.User.forUserWalletTradeHistory(mPage, mPageSize, new ResponseListener<ResponseList<TradeVO>>() {
            @Override
            public void onResponse(ResponseList<TradeVO> responseList) {
                hideProgress();
                if (responseList.isSuccess()) {
                    List<TradeVO> data = responseList.getList();
                    // A full page suggests more may follow: 15 items gives true and 9 gives false.
                    // A last page of exactly 15 costs one more request that comes back short.
                    mHasMore = data != null && data.size() >= mPageSize;
                    if (data != null) {
                        remarks = new HashMap<>();
                        for (TradeVO tradeVO : data){
                            Handler_Time time = Handler_Time.getInstance(tradeVO.tradeTime.getTime());
                            HashMap<String, Integer> monthCounts = remarks.get(time.getYearStr());
                            if (monthCounts == null){
                                monthCounts = new HashMap<>();
                            }
                            Integer count = monthCounts.get(time.getMonthStr());
                            if (count == null){
                                count = 0;
                            }
                            // The count before incrementing is stored, so three trades in the same
                            // month get 0, 1 and 2.
                            tradeVO.no = count;
                            // Month 0 marks trades from the current year and month; others keep
                            // their month number.
                            if (time.getYear() == now.getYear() && time.getMonth() == now.getMonth()){
                                tradeVO.month = 0;
                            }else {
                                tradeVO.month = time.getMonth();
                            }
                            // Pre-increment stores the updated count, so the next trade of this
                            // month gets the next index.
                            monthCounts.put(time.getMonthStr(),++count);
                            remarks.put(time.getYearStr(),monthCounts);
                        }
                        mTradeAdapter.setData(data);
                    }
                }
                // Runs on failure too, so the refresh indicator always stops and pull-to-load
                // follows the latest mHasMore.
                mListView.setRefreshing(false);
                mListView.setPullLoadEnable(mHasMore);
            }
        });
    }

    private void loadMore() {
        // mPage is incremented before the call, so the first load-more requests page 2.
        NetApi.User.forUserWalletTradeHistory(++mPage, mPageSize, new ResponseListener<ResponseList<TradeVO>>() {
            @Override
            public void onResponse(ResponseList<TradeVO> responseVo) {
                if (responseVo.isSuccess()) {
                    List<TradeVO> data = responseVo.getList();
                    mHasMore = data != null && data.size() >= mPageSize;
                    if (data != null) {
                        for (TradeVO tradeVO : data){
                            Handler_Time time = Handler_Time.getInstance(tradeVO.tradeTime.getTime());
                            HashMap<String, Integer> monthCounts = remarks.get(time.getYearStr());
                            if (monthCounts == null){
                                monthCounts = new HashMap<>();
                            }
                            Integer count = monthCounts.get(time.getMonthStr());
                            if (count == null){
                                count = 0;
                            }
                            tradeVO.no = count;
                            if (time.getYear() == now.getYear() && time.getMonth() == now.getMonth()){
                                tradeVO.month = 0;
                            }else {
                                tradeVO.month = time.getMonth();
                            }
                            monthCounts.put(time.getMonthStr(),++count);
                            remarks.put(time.getYearStr(),monthCounts);
                        }
                        mTradeAdapter.addData(data);
                    }
                } else {
                    // The page was not loaded: the next load-more asks for it again.
                    mPage--;
                }
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(mHasMore);
            }
        });
    }


    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Ignores load-more gestures once a short page has shown there is nothing left.
        if (mHasMore)   loadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
