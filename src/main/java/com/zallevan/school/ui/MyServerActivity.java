/*
 * Lists the signed-in user's missions fetched with the "02" argument, and fetches them again on
 * every onResume so the list is reloaded whenever the screen returns to the foreground. Tapping a
 * row opens SkillDetailedActivity with that row's mission id, and the adapter calls back delete
 * and edit. delete asks for confirmation, calls the delete API and removes the mission from the
 * adapter only when the server reports success.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.MyServerAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.widget.CustomDialog;
import com.zallevan.school.widget.RefreshListView;

import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_my_server_list)
public class MyServerActivity extends ExtraActivity implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener, MyServerAdapter.OnClickListener {
    @InjectView
    private RefreshListView listView;
    @InjectView
    private View empty;
    private MyServerAdapter adapter;
    private long userId;
    /**
     * The last list loaded; onItemClick maps a tapped position to a mission through it.
     */
    private List<MissionVo> data;

    @InjectInit
    private void init() {
        setTitle("我的服务");
        LoginVO vo = App.getInstance().getLoginVO();

        // Without a login the activity finishes and the adapter is never created.
        if (vo == null) {
            showToast("用户未登录");
            finish();
        } else {
            userId = vo.userId;
            adapter = new MyServerAdapter(this, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnLoadListener(this);
            listView.setEmptyView(empty);
            // Progress is shown here and hidden by the first loadData response, which onResume
            // triggers.
            showProgress(R.string.loading);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        NetApi.Mission.userMissionList(userId, "02", new ResponseListener<ResponseList<MissionVo>>() {
            @Override
            public void onResponse(ResponseList<MissionVo> response) {
                hideProgress();
                if (response.isSuccess()) {
                    data = response.getList();
                    // A null list on success leaves the adapter showing its previous data.
                    if (data != null) {
                        adapter.setData(data);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, SkillDetailedActivity.class);
        // position is used directly as an index into data.
        intent.putExtra("missionId", data.get(position).missionId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void delete(final MissionVo vo) {
        showDialog("确定删除?", new CustomDialog.OnCustomDialogListener() {
            @Override
            public void positive() {
                // The confirm callback sends the request, and the server's message is shown
                // whatever the outcome.
                showProgress("请稍后");
                NetApi.Mission.delMission(vo.missionId, new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        hideProgress();
                        showToast(response.getMsg());
                        if (response.isSuccess()) {
                            adapter.removeData(vo);
                        }
                    }
                });
            }

            @Override
            public void negative() {

            }
        });
    }

    @Override
    public void edit(MissionVo vo) {
        Intent intent = new Intent(this, EditSkillActivity.class);
        // The whole mission object is passed as the "mission" extra.
        intent.putExtra("mission", vo);
        startActivity(intent);
    }
}
