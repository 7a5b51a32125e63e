/*
 * Shows the user's resume entry screen, fetching the resume on every resume and switching between
 * an empty panel with a create button and a management panel with a header preview action. The
 * fetched ResumeVO is kept in a field so the click handler can pass its user part to the
 * basic-info editor and the whole object to the additional-info editor. A failed fetch shows the
 * server message and closes the screen.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.vo.ResumeVO;

/**
 * 我的简历
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_resume)
public class ResumeActivity extends ExtraActivity {
    // 无简历界面
    @InjectView
    private View empty;
    //简历管理
    @InjectView
    private View manage;
    // 完善基本信息
    @InjectView
    private TextView base_info;
    // 完善其他信息
    @InjectView
    private TextView other_info;

    /**
     * Last resume returned by loadData; stays null until the first successful response or when the
     * server has no resume, and the click handler then opens the editors without extras.
     */
    private ResumeVO mResumeVO;

    @InjectInit
    private void init() {
        setTitle("我的简历");
        // The progress shown here is hidden by each fetch response, so later fetches from onResume
        // run without it.
        showProgress(R.string.loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every onResume means that returning from the create or edit screens
        // refreshes which panel is visible and the title.
        loadData();
    }

    /**
     * 加载简历信息
     */
    private void loadData() {
        NetApi.User.forUserResume(new ResponseListener<ResponseVo<ResumeVO>>() {
            @Override
            public void onResponse(ResponseVo<ResumeVO> responseVo) {
                hideProgress();
                if (responseVo.isSuccess()) {
                    mResumeVO = responseVo.getVo();
                    // A successful response with no vo means the user has no resume yet, so only
                    // the empty panel is shown.
                    if (mResumeVO == null) {
                        empty.setVisibility(View.VISIBLE);
                        manage.setVisibility(View.GONE);
                        setTitle("我的简历");
                    } else {
                        empty.setVisibility(View.GONE);
                        manage.setVisibility(View.VISIBLE);
                        setTitle("简历管理");
                        setRight("预览简历");
                    }
                } else {
                    showToast(responseVo.getMsg());
                    finish();
                }
            }
        });
    }

    @InjectMethod(@InjectListener(ids = {R.id.create, R.id.header_right, R.id.base, R.id.other, R.id.unused_resume}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.header_right:
                ActivityUtils.showActivity(getActivity(), ResumePreviewActivity.class);
                break;
            case R.id.base:
                Intent intent = new Intent(this, ResumeCreateActivity.class);
                // Without a fetched resume the editor is started with no "user" extra.
                if (null != mResumeVO) {
                    intent.putExtra("user", mResumeVO.userBean);
                }
                startActivity(intent);
                break;
            case R.id.other:
                Intent intent1 = new Intent(this, ResumeAdditionalActivity.class);
                if (null != mResumeVO) {
                    intent1.putExtra("resume", mResumeVO);
                }
                startActivity(intent1);
                break;
            case R.id.create:
                ActivityUtils.showActivity(this, ResumeCreateActivity.class);
                break;
        }
    }

}
