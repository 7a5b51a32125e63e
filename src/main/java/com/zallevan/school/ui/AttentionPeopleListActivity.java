/*
 * Shows the current user's followed users as a paged list with pull-to-refresh. loadData reloads
 * page 1 on every onResume and on pull refresh, replacing the adapter data, while loadMore appends
 * the next page. The two share mPage and mHasMore, and a page shorter than mPageSize turns
 * load-more off. Tapping a row opens that user's detail screen. Each row's more action offers
 * either an unfollow, which removes the row on success, or a private message.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.R;
import com.zallevan.school.adapter.AttentionPeopleAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.FollowVo;
import com.zallevan.school.widget.CustomItem2Dialog;
import com.zallevan.school.widget.RefreshListView;

import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_attention_people_list)
public class AttentionPeopleListActivity extends ExtraActivity implements AdapterView.OnItemClickListener,
        RefreshListView.OnRefreshListener, AttentionPeopleAdapter.OnMoreListener {

    @InjectView private RefreshListView listView;
    @InjectView private View empty;

    private AttentionPeopleAdapter adapter;

    /**
     * True only while the last page came back full, e.g. 15 items of a 15-item page.
     */
    private boolean mHasMore;
    private int mPage = 1;
    private int mPageSize = 15;

    @InjectInit
    private void init() {
        setTitle("我关注的人");

        adapter = new AttentionPeopleAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadListener(this);
        listView.setEmptyView(empty);

        // The progress is shown once here; onResume runs loadData right after, and its reply hides
        // it.
        showProgress(R.string.loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading page 1 on every resume makes the list reflect follow changes made on the
        // detail screen opened from it.
        loadData();
    }

    private void loadData() {
        // Reset before the request so that a later loadMore asks for page 2.
        mHasMore = false;
        mPage = 1;
        NetApi.Dynamic.concernList(1, mPageSize, new ResponseListener<ResponseList<FollowVo>>() {
            @Override
            public void onResponse(ResponseList<FollowVo> responseVo) {
                hideProgress();
                if (responseVo.isSuccess()) {
                    List<FollowVo> data = responseVo.getList();
                    // A null list counts as no more pages; with mPageSize 15, 15 items enable
                    // load-more and 14 disable it.
                    mHasMore = data != null && data.size() >= mPageSize;
                    if(data != null) {
                        adapter.setData(data);
                    }
                    listView.setPullLoadEnable(mHasMore);
                } else {
                    // A failed first page closes the screen after the message.
                    showToast(responseVo.getMsg());
                    finish();
                }
                listView.setRefreshing(false);
            }
        });
    }

    private void loadMore() {
        // mPage is advanced before the request, so successive load-mores ask for consecutive
        // pages.
        NetApi.Dynamic.concernList(++mPage, mPageSize, new ResponseListener<ResponseList<FollowVo>>() {
            @Override
            public void onResponse(ResponseList<FollowVo> responseVo) {
                if (responseVo.isSuccess()) {
                    List<FollowVo> data = responseVo.getList();
                    mHasMore = data != null && data.size() >= mPageSize;
                    if(data != null) {
                        adapter.addData(data);
                    }
                    listView.setPullLoadEnable(mHasMore);
                } else {
                    // The failed page is asked for again at the next load-more.
                    mPage--;
                }
                // The load-more footer is stopped in both outcomes.
                listView.stopLoadMore();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AttentionPeopleDetailedActivity.class);
        // The row's userFollowBean is the UserVO the detail screen reads from "user".
        intent.putExtra("user", adapter.getItem(position).userFollowBean);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * Order matters: in more, index 0 unfollows and index 1 opens a private message.
     */
    private static final String[] items = {"取消关注", "私信"};

    @Override
    public void more(final FollowVo vo, final int position) {
        CustomItem2Dialog.newInstance(this, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (which == 0) {
                    NetApi.Dynamic.unconcern(vo.userFollowBean.userId, new ResponseListener<Response>() {
                        @Override
                        public void onResponse(Response response) {
                            hideProgress();
                            if (response.isSuccess()) {
                                // The row is removed by the position captured when the menu was
                                // opened.
                                adapter.removeData(position);
                            } else {
                                showToast(response.getMsg());
                            }
                        }
                    });
                } else if (which == 1) {
                    Intent intent = new Intent(getActivity(), PrivateMessageActivity.class);
                    intent.putExtra("user", vo.userFollowBean);
                    startActivity(intent);
                }
            }
        });
    }
}
