/*
 * Shows another user's profile, passed as the "user" extra, and lets the viewer follow or unfollow
 * them, open a private message, or report them. init finishes at once if the extra is missing.
 * Otherwise it fills the views from the UserVO, and load starts two independent requests, one for
 * the current follow state and one for the list of report types. isConcern is set by the
 * follow-state reply and by each successful follow or unfollow, and it decides which request
 * concern sends. reports stays null until the type list arrives, and reports() shows a toast
 * instead of a dialog until then.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.UserInfoImageAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.UserVO;
import com.zallevan.school.widget.CustomItem2Dialog;

import java.util.Arrays;
import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_attention_people_detailed)
public class AttentionPeopleDetailedActivity extends ExtraActivity {

    @InjectView private GridView gv_pictures;
    @InjectView private TextView name;
    @InjectView private TextView sex;
    @InjectView private TextView age;
    @InjectView private TextView school;
    @InjectView private TextView department;
    @InjectView private TextView sign;
    @InjectView private View bottom;
    @InjectView private View attention;

    private UserInfoImageAdapter imageAdapter;
    private UserVO mUserVO;

    /**
     * Mirrors the selected state of the attention view; false until the follow-state reply says
     * "yes".
     */
    private boolean isConcern;
    /**
     * Null until the report-type request succeeds, and left null if it fails.
     */
    private List<Dict> reports;

    @InjectInit
    private void init() {
        setTitle("详细资料");
        mUserVO = (UserVO) getIntent().getSerializableExtra("user");
        if (mUserVO == null) {
            showToast("未知错误");
            finish();
        } else {
            // The bottom view is hidden when nobody is logged in or when the profile is the
            // viewer's own.
            if (!App.getInstance().isLogin() || mUserVO.userId == App.getInstance().getLoginVO().userId) {
                bottom.setVisibility(View.GONE);
            }
            imageAdapter = new UserInfoImageAdapter(this);
            gv_pictures.setAdapter(imageAdapter);

            // showInfo fills imageAdapter, so the adapter must be created before it.
            showInfo();
            load();
        }
    }

    private void load() {
        // Only the follow-state reply hides this progress; the report-type request runs alongside
        // it without one.
        showProgress(R.string.loading);
        NetApi.Dynamic.isconcern(mUserVO.userId, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    // Any data other than exactly "yes" counts as not following.
                    isConcern = response.getData().equals("yes");
                    attention.setSelected(isConcern);
                }
            }
        });

        NetApi.System.forDictListByCODE("JUBAO_TYPE", "02", new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> responseList) {
                if (responseList.isSuccess()) {
                    reports = responseList.getList();
                }
            }
        });
    }

    private void showInfo() {
        if (TextUtil.isBlank(mUserVO.userCenterBg)) {
            gv_pictures.setVisibility(View.GONE);
        } else {
            gv_pictures.setVisibility(View.VISIBLE);
            // userCenterBg holds comma-separated entries; a value with two entries fills two grid
            // items.
            String[] images = mUserVO.userCenterBg.split(",");
            imageAdapter.setData(Arrays.asList(images));
        }
        name.setText(mUserVO.userName);
        // 0 is shown as female and any other value as male.
        sex.setText(mUserVO.userSex == 0 ? "女" : "男");
        age.setText(mUserVO.userProfilesBean.getUserAge());
        school.setText(mUserVO.userSchool);
        department.setText(mUserVO.userProfilesBean.userProfessional);
        sign.setText(mUserVO.userProfilesBean.userSignature);
    }

    @InjectMethod(@InjectListener(ids = {R.id.attention, R.id.letter, R.id.delete}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.attention:
                concern();
                break;
            case R.id.letter:
                Intent intent = new Intent(this, PrivateMessageActivity.class);
                intent.putExtra("user", mUserVO);
                startActivity(intent);
                break;
            case R.id.delete:
                reports();
                break;
            default:
                break;
        }
    }

    /**
     * Which request is sent depends on isConcern. The flag and the view's selected state change
     * only on success; a failure shows the server message instead.
     */
    private void concern() {
        showProgress("请稍后");

        if (!isConcern) {
            NetApi.Dynamic.concern(mUserVO.userId, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        attention.setSelected(true);
                        isConcern = true;
                    } else {
                        showToast(response.getMsg());
                    }
                }
            });
        } else {
            NetApi.Dynamic.unconcern(mUserVO.userId, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        attention.setSelected(false);
                        isConcern = false;
                    } else {
                        showToast(response.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Dialog labels follow the order of reports, so the chosen position indexes reports directly
     * to get the type id.
     */
    public void reports() {
        if (reports == null || reports.size() == 0) {
            showToast("没有举报类型");
        } else {
            String[] item = new String[reports.size()];
            for (int i = 0; i < reports.size(); i++) {
                item[i] = reports.get(i).name;
            }
            CustomItem2Dialog.newInstance(getActivity(), item, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showProgress(R.string.loading);

                    // Reports target kind "user" with this user's id and the chosen type's id; the
                    // server message is shown whether or not it succeeded.
                    NetApi.Inform.forSave("user", mUserVO.userId, reports.get(position).id, new ResponseListener<Response>() {
                        @Override
                        public void onResponse(Response response) {
                            showToast(response.getMsg());
                            hideProgress();
                        }
                    });
                }
            });
        }
    }
}
