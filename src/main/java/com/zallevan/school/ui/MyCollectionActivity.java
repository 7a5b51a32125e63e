/*
 * Lists the user's favorites page by page and lets them remove several at once. onResume and
 * pull-to-refresh call loadData, which fetches page 1 and replaces the adapter contents, while
 * loadMore appends the next page. Tapping the header's right button toggles an edit mode that
 * shows the bottom bar. In that mode, row taps, row checkboxes and the select-all checkbox all
 * update the adapter's selection map and the checkNum counter, which must move together. The apply
 * button sends the selected favoriteKey values to the unmark request and reloads from page 1 on
 * success.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnCompoundChecked;
import com.android.pc.util.Handler_String;
import com.zallevan.school.R;
import com.zallevan.school.adapter.MyCollectionJobAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.FavoriteVo;
import com.zallevan.school.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@InjectLayer(parent = R.id.content, value = R.layout.activity_my_collection)
public class MyCollectionActivity extends ExtraActivity implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener, MyCollectionJobAdapter.OnCheckListener {

    @InjectView
    private RefreshListView listView;
    @InjectView
    private View bottom, btn_apply, empty;
    @InjectView
    private CheckBox checkbox;
    private MyCollectionJobAdapter adapter; //适配器
    /**
     * Kept in step with the true entries in adapter.getSelected(); it enables the apply button and
     * decides whether the select-all checkbox shows as checked.
     */
    private int checkNum; // 记录选中的条目数量

    // 当前页码
    private int mPage = 1;

    // 分页大小
    private int mPageSize = 15;

    /**
     * True when the last page came back full, meaning another page may exist; it decides whether
     * pull-to-load stays enabled.
     */
    private boolean mHasMore;

    @InjectInit
    private void init() {
        setTitle("我的收藏");

        // 初始化适配器
        adapter = new MyCollectionJobAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(this);
        listView.setOnLoadListener(this);
        checkbox.setText("全选");

        // The spinner is hidden in loadData's callback, which onResume triggers.
        showProgress(R.string.loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        mHasMore = false;
        mPage = 1;
        NetApi.Favorite.favoriteList("", 1, mPageSize, new ResponseListener<ResponseList<FavoriteVo>>() {

            @Override
            public void onResponse(ResponseList<FavoriteVo> responseVo) {
                hideProgress();
                if (responseVo.isSuccess()) {
                    List<FavoriteVo> data = responseVo.getList();
                    // A full page suggests more data: with a page size of 15, 15 rows sets it true
                    // and 14 rows sets it false.
                    mHasMore = data != null && data.size() >= mPageSize;

                    if (data != null) {
                        adapter.setData(data);
                        if (data.size() > 0) {
                            // The edit button only appears when there is something to edit; an
                            // empty list also hides the bottom action bar.
                            setRight("编辑");
                        } else {
                            setRight("");
                            bottom.setVisibility(View.GONE);
                        }
                    }

                    listView.setPullLoadEnable(mHasMore);
                } else {
                    // A failed first-page load shows the server message and closes the screen.
                    showToast(responseVo.getMsg());
                    finish();
                }

                // Runs on success and on failure so a pull-to-refresh gesture always ends.
                listView.setRefreshing(false);
            }
        });
    }

    // 加载更多
    private void loadMore() {
        // The page number advances before the request is sent, so the first loadMore after
        // loadData asks for page 2.
        NetApi.Favorite.favoriteList("", ++mPage, mPageSize, new ResponseListener<ResponseList<FavoriteVo>>() {
            @Override
            public void onResponse(ResponseList<FavoriteVo> responseVo) {
                if (responseVo.isSuccess()) {

                    List<FavoriteVo> data = responseVo.getList();
                    mHasMore = data != null && data.size() >= mPageSize;

                    if (data != null) {
                        adapter.addData(data);
                    }

                    listView.setPullLoadEnable(mHasMore);
                }

                // Called whatever the outcome so the load-more footer always stops.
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

    @InjectMethod(@InjectListener(ids = {R.id.header_right, R.id.btn_apply}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.header_right:
                // Edit mode can only be entered when the list has rows.
                if (adapter.getCount() > 0) {
                    adapter.edit = !adapter.edit;
                    bottom.setVisibility(adapter.edit ? View.VISIBLE : View.GONE);
                    setRight(adapter.edit ? "完成" : "编辑");
                    // Entering or leaving edit mode starts from an empty selection: the select-all
                    // box, the apply button, the adapter's selection state and checkNum are all
                    // reset.
                    checkbox.setChecked(false);
                    btn_apply.setEnabled(false);
                    adapter.init();
                    adapter.notifyDataSetChanged();
                    checkNum = 0;
                }
                break;
            case R.id.btn_apply:
                unmark();
                break;
        }
    }

    private void unmark() {
        showProgress(R.string.loading);
        HashMap<Integer, Boolean> selected = adapter.getSelected();
        ArrayList<String> data = new ArrayList<String>();
        // Only entries whose value is true contribute; deselected positions stay in the map with
        // false.
        for (Iterator<Map.Entry<Integer, Boolean>> iterator = selected.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                // Map keys are list positions, so they index straight into the adapter.
                data.add(adapter.getItem(entry.getKey()).favoriteKey);
            }
        }

        // The selected keys are joined into one string so a single unmark call covers them all.
        String key = Handler_String.commaInt(data.toArray(new Object[data.size()]));
        NetApi.Favorite.unmark(key, new ResponseListener<Response>() {

            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    adapter.notifyDataSetChanged();
                    checkNum = 0;
                    // Reloading from page 1 replaces the list so removed favorites disappear and
                    // paging restarts.
                    loadData();
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    // 全选
    @InjectMethod(@InjectListener(ids = {R.id.checkbox}, listeners = OnCompoundChecked.class))
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user touches count; the setChecked calls in onCheck and click also fire this
        // listener and would otherwise select or clear every row.
        if (buttonView.isPressed()) {
            if (isChecked) {
                // 全选
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.getSelected().put(i, true);
                }
                // Every row is now selected, so the counter jumps straight to the row count.
                checkNum = adapter.getCount();//记录选中条目数量
                adapter.notifyDataSetChanged();
                checkbox.setText("取消全选");
            } else {
                // 取消全选
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Decrements only for rows that were selected, so with 5 rows of which 2 were
                    // selected checkNum goes from 2 to 0.
                    if (adapter.getSelected().get(i)) {
                        adapter.getSelected().put(i, false);
                        checkNum--;// 数量减1
                    }
                }
                adapter.notifyDataSetChanged();
                checkbox.setText("全选");
            }
            btn_apply.setEnabled(checkNum != 0);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The visible bottom bar is how edit mode is detected here; outside edit mode a tap opens
        // the job detail.
        if (bottom.getVisibility() == View.VISIBLE) {
            if (!adapter.getSelected().get(position)) {
                // onCheck runs first so checkNum and the buttons reflect the new state.
                onCheck(position, true);
                adapter.getSelected().put(position, true);
                adapter.notifyDataSetChanged();
            } else {
                onCheck(position, false);
                adapter.getSelected().put(position, false);
                adapter.notifyDataSetChanged();
            }
        } else {
            Intent intent = new Intent(getActivity(), PartTimeDetailedActivity.class);
            // The job id comes from the favorite's keyData and is passed under the "JOB_ID" extra.
            intent.putExtra("JOB_ID", adapter.getItem(position).keyData.jobId);
            startActivity(intent);
        }
    }

    // 设置列表中checkbox的状态
    @Override
    public void onCheck(int position, boolean checked) {
        adapter.getSelected().put(position, checked);
        if (checked) {
            checkNum++;
        } else {
            checkNum--;
        }
        btn_apply.setEnabled(checkNum != 0);
        // With 3 rows, selecting the third checks the select-all box, and deselecting any row
        // unchecks it; onCheckedChanged ignores this change because the box is not pressed.
        checkbox.setChecked(checkNum == adapter.getCount());
    }
}
