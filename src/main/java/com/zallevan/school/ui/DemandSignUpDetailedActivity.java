/*
 * Shows one posted demand, fetched by the id in the launching intent, and lets the viewer sign up
 * for it or delete it. On init, load() sends two requests at once: one for the mission detail,
 * which fills the views, and one for the price-unit dictionary, which feeds the sign-up dialog. A
 * CountDownLatch of two and a background thread keep the progress indicator up until both replies
 * arrive. The send button needs the price units, builds the dialog once, and sends the acceptance
 * with the current location. The header's right action confirms and then deletes the mission.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.DictVo;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.widget.CustomDialog;
import com.zallevan.school.widget.DemandSignUpDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 需求报名详情页
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_demand_sign_up_detailed)
public class DemandSignUpDetailedActivity extends ExtraActivity {


    //头像
    @InjectView
    private SimpleDraweeView pic;
    //姓名
    @InjectView
    private TextView name;
    //年龄
    @InjectView
    private TextView user_age;
    //需求
    @InjectView
    private TextView demand;
    //时间
    @InjectView
    private TextView date;
    //地址
    @InjectView
    private TextView address;
    /**
     * The requirement views from here to requirements are filled from missionVo.demandBean in
     * load(). Sex, age, valid, rate and info show dictionary names looked up by id; level and
     * requirements show raw text.
     */
    @InjectView
    private TextView sex;
    @InjectView
    private TextView age;
    @InjectView
    private TextView valid;
    @InjectView
    private TextView rate;
    @InjectView
    private TextView info;
    @InjectView
    private TextView level;
    @InjectView
    private TextView requirements;
    //报名按钮
    @InjectView
    private Button send;
    //报名人数
    @InjectView
    private TextView number;
    //详细地址
    @InjectView
    private TextView address_info;

    //需求id
    private int missionId;
    //需求实体
    private MissionVo missionVo;
    //价格单位
    private List<Dict> price_unit;
    //价格单位名称
    private List<String> units;
    //报名信息
    private DemandSignUpDialog.InfoVo infoVo;
    //报名dialog
    private DemandSignUpDialog dialog;
    /**
     * Signed-up count shown in number: it starts from receptedCount and is raised by one locally
     * after a successful sign-up.
     */
    private int num;


    @InjectInit
    private void init() {
        setTitle("需求详情");
        setRight("删除");
        // -1 is the sentinel returned when the extra is absent, and no valid mission can then be
        // loaded, so the screen closes at once.
        missionId = getIntent().getIntExtra("missionId", -1);
        if (missionId == -1) {
            showToast("未知错误");
            finish();
        } else {
            units = new ArrayList<>();
            // The count shows 0 until the detail reply replaces it, and stays 0 if that reply
            // fails.
            number.setText("0");
            load();
        }
    }

    private void load() {
        // The progress indicator shown here is hidden only by the latch-waiting thread below,
        // after both requests have answered.
        showProgress(R.string.loading);
        // 两个请求都返回后再关闭进度框
        final CountDownLatch threadSignal = new CountDownLatch(2);
        //获取需求详情
        NetApi.Mission.missionDetail(missionId, new ResponseListener<ResponseVo<MissionVo>>() {
            @Override
            public void onResponse(ResponseVo<MissionVo> response) {
                // This callback counts down before processing, while the price-unit callback does
                // so after. Either way, each reply counts once, whether or not it succeeded.
                threadSignal.countDown();
                if (response.isSuccess()) {
                    missionVo = response.getVo();
                    if (missionVo != null) {
                        FaceBookImageUtil.display(missionVo.userBean.userHeader,pic);
                        pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), UserCardActivity.class);
                                intent.putExtra("userId", missionVo.userBean.userId);
                                intent.putExtra("from", "dynamic");
                                startActivity(intent);
                            }
                        });
                        //姓名
                        name.setText(missionVo.userBean.userName);
                        //性别 年龄
                        user_age.setText(missionVo.userBean.userProfilesBean.getUserAge());
                        // The selected state is true only when userSex equals 0, and false for any
                        // other value.
                        user_age.setSelected(missionVo.userBean.userSex==0);
                        //需求
                        DictVo dict = DictVoConfig.getDictById(missionVo.missionCode);
                        // When a dictionary id has no match, the view keeps its layout text. The
                        // same rule applies to every lookup below.
                        if (dict != null) {
                            demand.setText(dict.name);
                        }
                        //时间
                        date.setText(TypeTransfer.getFullDateRange(missionVo.demandBean.startTime, missionVo.demandBean.endTime));
                        //地址
                        address.setText(missionVo.demandBean.address01);
                        // The detailed address row is made visible only for non-blank text;
                        // otherwise it keeps the visibility set in the layout.
                        if (!TextUtil.isBlank(missionVo.demandBean.address)) {
                            address_info.setVisibility(View.VISIBLE);
                            address_info.setText(missionVo.demandBean.address);
                        }
                        //性别
                        dict = DictVoConfig.getDictById(missionVo.demandBean.sexDictId);
                        if (dict != null) {
                            sex.setText(dict.name);
                        }
                        //年龄
                        dict = DictVoConfig.getDictById(missionVo.demandBean.ageDictId);
                        if (dict != null) {
                            age.setText(dict.name);
                        }
                        //资质
                        dict = DictVoConfig.getDictById(missionVo.demandBean.valideDictId);
                        if (dict != null) {
                            valid.setText(dict.name);
                        }
                        //比例
                        dict = DictVoConfig.getDictById(missionVo.demandBean.rateDictId);
                        if (dict != null) {
                            rate.setText(dict.name);
                        }
                        //服务内容
                        dict = DictVoConfig.getDictById(missionVo.demandBean.serviceContentDicts);
                        if (dict != null) {
                            info.setText(dict.name);
                        }
                        //级别
                        level.setText(missionVo.demandBean.targets);
                        //其他要求
                        requirements.setText(missionVo.demandBean.otherDesc);
                        //已报名人数
                        num = missionVo.receptedCount;
                        number.setText(String.valueOf(num));
                        //是否已报名
                        if (missionVo.invited) {
                            send.setText("已应邀");
                            send.setEnabled(false);
                        }
                    }
                }
            }
        });

        //获取价格单位
        NetApi.System.forDictListByCODE("PRICE_UNIT", "02", new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> response) {
                if (response.isSuccess()) {
                    price_unit = response.getList();
                    if (price_unit != null) {
                        for (int i = 0; i < price_unit.size(); i++) {
                            // Inserting at index i into the list, empty since init, appends in
                            // order, so units.get(i) names price_unit.get(i).
                            units.add(i, price_unit.get(i).name);
                        }
                    }
                }
                threadSignal.countDown();
            }
        });

        // await() blocks, so it runs on its own thread. The hide must then be posted back to the
        // UI thread, because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    threadSignal.await();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                } catch (InterruptedException e) {
                    // If the wait is interrupted, hideProgress is never posted and the indicator
                    // stays visible.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sign-up is refused until the price units have loaded, because the dialog cannot offer a unit
     * without them.
     */
    @InjectMethod(@InjectListener(ids = {R.id.send}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.send:
                if (price_unit == null || price_unit.size() == 0) {
                    showToast("未获取到价格单位");
                } else if (dialog == null) {
                    // The dialog is built only on the first click with units present. Later clicks
                    // reuse it, so these defaults are set once.
                    infoVo = new DemandSignUpDialog.InfoVo();
                    infoVo.price_unit = price_unit;
                    // By default the first unit is preselected: dictId takes its id and index is
                    // 0, matching items[0].
                    infoVo.dictId = price_unit.get(0).id;
                    infoVo.items = units.toArray(new String[units.size()]);
                    infoVo.index = 0;
                    dialog = DemandSignUpDialog.newInstance(this, infoVo, new DemandSignUpDialog.OnCustomDialogListener() {
                        @Override
                        public void positive(DemandSignUpDialog.InfoVo vo) {
                            //确定
                            infoVo = vo;
                            // With no location fix, 0.0 is sent for both coordinates.
                            double latitude = 0.0;
                            double longitude = 0.0;
                            if (App.getInstance().getAMapLocation() != null) {
                                latitude = App.getInstance().getAMapLocation().getLatitude();
                                longitude = App.getInstance().getAMapLocation().getLongitude();
                            }
                            showProgress("请稍后");
                            // Uses the id passed in the intent, so it works even if the detail
                            // never loaded.
                            NetApi.Mission.acceptMission(missionId, longitude, latitude, infoVo, new ResponseListener<Response>() {
                                @Override
                                public void onResponse(Response response) {
                                    hideProgress();
                                    showToast(response.getMsg());
                                    if (response.isSuccess()) {
                                        // For example, receptedCount 3 shows 4 here. The text and
                                        // button updates come just before finish() closes the
                                        // screen.
                                        num++;
                                        number.setText(String.valueOf(num));
                                        send.setText("已应邀");
                                        send.setEnabled(false);
                                        finish();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Reusing the dialog keeps the user's earlier selections in it.
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected void onHeaderRightClick(View view) {
        showDialog("确定删除?", new CustomDialog.OnCustomDialogListener() {
            @Override
            public void positive() {
                showProgress("请稍后");
                NetApi.Mission.delMission(missionId, new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        hideProgress();
                        showToast(response.getMsg());
                        // The screen closes only on success. On failure the server message is
                        // shown and the page stays open.
                        if (response.isSuccess()) {
                            finish();
                        }
                    }
                });
            }

            @Override
            public void negative() {

            }
        });
    }
}
