/*
 * Shows one demand (a mission), opened with its id in the missionId intent extra, and lets the
 * user delete it. init rejects a missing id, sets up the receivers adapter and calls load. load
 * sends two independent requests: one for the mission's details, which fill the header views, and
 * one for the first page of receivers, which fills the list and the count. load runs again on
 * every resume. The header's right button asks for confirmation, then deletes the mission and
 * closes the screen if the server reports success.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.R;
import com.zallevan.school.adapter.DemandDetailedAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.DictVo;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.widget.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

@InjectLayer(value = R.layout.activity_demand_detailed, parent = R.id.content)
public class DemandDetailedActivity extends ExtraActivity {

    @InjectView
    private SimpleDraweeView pic;
    @InjectView
    private TextView name;
    @InjectView
    private TextView user_age;
    @InjectView
    private TextView demand;
    @InjectView
    private TextView date;
    @InjectView
    private TextView address;
    @InjectView
    private TextView address_info;
    @InjectView
    private TextView gender;
    @InjectView
    private TextView age;
    @InjectView
    private TextView info;

    @InjectView
    private ListView listView;
    @InjectView
    private View number_layout;
    @InjectView
    private TextView number;
    /**
     * Backs the receivers list; it is created in init only when a valid mission id arrived.
     */
    private DemandDetailedAdapter adapter;

    /**
     * Details from the latest successful response; the avatar click listener reads it at tap time,
     * so it opens the user from the most recent load.
     */
    private MissionVo vo;
    private int missionId;

    @InjectInit
    private void init() {
        setTitle("需求详情");
        setRight("删除");
        // getIntExtra returns the default -1 when the extra is absent, and -1 also serves as the
        // marker for no mission.
        missionId = getIntent().getIntExtra("missionId", -1);
        if (missionId == -1) {
            showToast("未知错误");
            // No request is sent in this branch; the screen just closes after the toast.
            finish();
        } else {
            adapter = new DemandDetailedAdapter(this);
            listView.setAdapter(adapter);
            load();
        }
    }

    @Override
    protected void onResume() {
        // Reloads each time the screen comes back to the front, so details and receivers are
        // fetched again after any screen opened from here.
        load();
        super.onResume();
    }

    private void load() {
        // The progress dialog is tied only to the details request; the receivers request below
        // never hides it.
        showProgress(R.string.loading);
        NetApi.Mission.missionDetail(missionId, new ResponseListener<ResponseVo<MissionVo>>() {
            @Override
            public void onResponse(ResponseVo<MissionVo> responseVo) {
                hideProgress();
                // When the response fails or carries no vo, every view keeps what it showed
                // before.
                if (responseVo.isSuccess()) {
                    vo = responseVo.getVo();
                    if (vo != null) {
                        FaceBookImageUtil.display(vo.userBean.userHeader, pic);
                        // A new listener is set on every successful load and replaces the previous
                        // one.
                        pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), UserCardActivity.class);
                                intent.putExtra("userId", vo.userBean.userId);
                                intent.putExtra("from", "dynamic");
                                startActivity(intent);
                            }
                        });
                        name.setText(vo.userBean.userName);
                        user_age.setText(vo.userBean.userProfilesBean.getUserAge());
                        // Selected state is true only for userSex 0; how that looks is left to the
                        // view's selector.
                        user_age.setSelected(vo.userBean.userSex == 0);

                        // missionCode is looked up in the dictionary; when no entry matches, the
                        // demand text keeps its previous value. The same rule holds for gender,
                        // age and info below.
                        DictVo dict = DictVoConfig.getDictById(vo.missionCode);
                        if (dict != null) {
                            demand.setText(dict.name);
                        }
                        date.setText(TypeTransfer.getFullDateRange(vo.demandBean.startTime, vo.demandBean.endTime));
                        address.setText(vo.demandBean.address01);
                        // address_info is made visible only when the detailed address is
                        // non-blank. Nothing here hides it again, so once shown it stays visible
                        // on later loads.
                        if (!TextUtil.isBlank(vo.demandBean.address)) {
                            address_info.setVisibility(View.VISIBLE);
                            address_info.setText(vo.demandBean.address);
                        }
                        dict = DictVoConfig.getDictById(vo.demandBean.sexDictId);
                        if (dict != null) {
                            gender.setText(dict.name);
                        }
                        dict = DictVoConfig.getDictById(vo.demandBean.ageDictId);
                        if (dict != null) {
                            age.setText(dict.name);
                        }
                        dict = DictVoConfig.getDictById(vo.demandBean.serviceContentDicts);
                        if (dict != null) {
                            info.setText(dict.name);
                        }
                    }
                }
            }
        });
        // Asks for page 1 with 15 per page. The count shown is the size of this page, so it never
        // exceeds 15.
        NetApi.Mission.missionReceiptors(missionId, 1, 15, new ResponseListener<ResponseList<MissionVo>>() {
            @Override
            public void onResponse(ResponseList<MissionVo> responseVo) {
                if (responseVo.isSuccess()) {
                    List<MissionVo> data = responseVo.getList();
                    // A failed or empty list leaves the adapter, the count and number_layout's
                    // visibility as they were.
                    if (data != null && data.size() > 0) {
                        adapter.setData(data);
                        number.setText(String.valueOf(data.size()));
                        number_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    protected void onHeaderRightClick(View view) {
        // Deletion is sent only after the user confirms; the negative button does nothing.
        showDialog("确定删除?", new CustomDialog.OnCustomDialogListener() {
            @Override
            public void positive() {
                showProgress("请稍后");
                NetApi.Mission.delMission(missionId, new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        hideProgress();
                        showToast(response.getMsg());
                        // On failure the screen stays open, and the server's message toast is the
                        // only feedback.
                        if (response.isSuccess())
                            finish();
                    }
                });
            }

            @Override
            public void negative() {

            }
        });
    }
}
