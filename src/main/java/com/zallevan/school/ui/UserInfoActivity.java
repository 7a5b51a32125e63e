/*
 * Shows another user's public profile and offers follow, private message, share, hide, report and
 * demand actions. On start the user id from the intent is checked, the adapters are set up and
 * load() fetches follow state and report types. onResume refetches the user's service list, and
 * the first entry's user data fills the header, gallery and badges. The field data holds that
 * list; the message, demand and item-click handlers read it, and reports is read by the report
 * menu. A progress indicator shown in load() is hidden only by the service-list callback.
 */
package com.zallevan.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.UserInfoImageAdapter;
import com.zallevan.school.adapter.UserInfoSkillAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.AuthManager;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.DictVo;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.vo.ShareVO;
import com.zallevan.school.widget.CustomItem2Dialog;
import com.zallevan.school.widget.HeadRightDialog;

import java.util.Arrays;
import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_user_info)
public class UserInfoActivity extends ExtraActivity {

    /**
     * Bound by the injection framework to views whose ids match the field names.
     */
    @InjectView
    private TextView age, distance, school, status;
    @InjectView
    private GridView gv_pictures;
    @InjectView
    private ListView listView;
    @InjectView
    private View attention, status_layout, picture_layout, bottom;

    private UserInfoImageAdapter imageAdapter;
    private UserInfoSkillAdapter listAdapter;

    /**
     * Id of the profile's owner, read once from the intent; -1 marks a missing extra.
     */
    private long userId;

    /**
     * Service list from the latest onResume fetch; stays null until a successful response with a
     * list arrives.
     */
    private List<MissionVo> data;
    /**
     * Report categories from load(), used to build the report menu; null until that request
     * succeeds.
     */
    private List<Dict> reports;

    /**
     * Current follow state as last confirmed by the server; concern() decides between follow and
     * unfollow from it.
     */
    private boolean isConcern;
    /**
     * True when the signed-in user is viewing their own profile; this hides the bottom bar and
     * turns off the hide and report entries of the header menu.
     */
    private boolean self;

    @InjectInit
    private void init() {
        setTitle("用户名称");
        setRight(R.mipmap.ic_right_more);
        userId = getIntent().getLongExtra("userId", -1);
        // Without an id nothing else can be loaded, so the screen shows an error and closes.
        if (userId == -1) {
            showToast("未知错误");
            finish();
        } else {
            // A guest is never self, since the login check runs before getLoginVO() is read.
            self = App.getInstance().isLogin() && userId == App.getInstance().getLoginVO().userId;
            if (self) bottom.setVisibility(View.GONE);
            // The adapters are created before load() runs, and the service-list callback fills
            // listAdapter.
            imageAdapter = new UserInfoImageAdapter(this);
            gv_pictures.setAdapter(imageAdapter);
            listAdapter = new UserInfoSkillAdapter(this);
            listView.setAdapter(listAdapter);
            load();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once, so a list changed on a screen opened from here is
        // shown again on return. The progress shown by load() is hidden in this callback.
        NetApi.Mission.userMissionList(userId, "02", new ResponseListener<ResponseList<MissionVo>>() {
            @Override
            public void onResponse(ResponseList<MissionVo> response) {
                hideProgress();
                if (response.isSuccess()) {
                    data = response.getList();
                    if (data != null) {
                        listAdapter.setData(data);
                        // A user with no services gets a toast and the screen closes; an
                        // unsuccessful or null list leaves the screen as it is.
                        if (data.size() == 0) {
                            showToast("该用户暂未发布服务");
                            finish();
                        } else {
                            // The header is built from the user data of the first service only.
                            MissionVo vo = data.get(0);
                            if (vo != null) {
                                // userCenterBg holds image addresses separated by commas; for
                                // example "a.jpg,b.jpg" gives two grid cells, and a blank value
                                // hides the gallery.
                                if (TextUtil.isBlank(vo.userBean.userCenterBg)) {
                                    picture_layout.setVisibility(View.GONE);
                                } else {
                                    picture_layout.setVisibility(View.VISIBLE);
                                    // This local array shadows the field named data, which keeps
                                    // the mission list.
                                    String[] data = vo.userBean.userCenterBg.split(",");
                                    imageAdapter.setData(Arrays.asList(data));
                                }
                                setTitle(vo.userBean.userName);
                                age.setText(vo.userBean.userProfilesBean.getUserAge());
                                // The selected state styles the age badge by sex; it is selected
                                // when userSex is 0.
                                age.setSelected(vo.userBean.userSex == 0);
                                school.setText(vo.userBean.userSchool);
                                distance.setText(TypeTransfer.getDistance(getActivity(), vo.distance));
                                // isAuth is compared as the text "true", not as a boolean.
                                if (vo.userBean.isAuth.equals("true")) {
                                    status_layout.setVisibility(View.VISIBLE);
                                    status.setText("已认证为学生");
                                } else {
                                    status_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends two independent requests: follow state and report categories. Neither callback hides
     * the progress shown here, and a failure leaves the earlier value in place.
     */
    private void load() {
        showProgress(R.string.loading);
        NetApi.Dynamic.isconcern(userId, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    // Follow state arrives as text, and only "yes" counts as followed.
                    isConcern = response.getData().equals("yes");
                    attention.setSelected(isConcern);
                }
            }
        });
        NetApi.System.forDictListByCODE("JUBAO_TYPE", "02", new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> response) {
                if (response.isSuccess()) {
                    reports = response.getList();
                }
            }
        });
    }

    /**
     * Toggles the follow state. The flag and the button change only on success, so a failed call
     * leaves both as they were and the next tap retries the same direction.
     */
    private void concern() {
        showProgress("请稍后");
        if (!isConcern) {
            NetApi.Dynamic.concern(userId, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        attention.setSelected(true);
                        isConcern = true;
                    }
                }
            });
        } else {
            NetApi.Dynamic.unconcern(userId, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        attention.setSelected(false);
                        isConcern = false;
                    }
                }
            });
        }
    }

    /**
     * The menu, message, demand and follow clicks all require login; a guest is sent to the login
     * screen instead.
     */
    @InjectMethod(@InjectListener(ids = {R.id.demand, R.id.header_right, R.id.letter, R.id.attention}, listeners = OnClick.class))
    private void click(View v) {
        if (!App.getInstance().isLogin()) {
            ActivityUtils.showActivity(getActivity(), LoginActivity.class);
        } else {
            switch (v.getId()) {
                case R.id.attention:
                    concern();
                    break;
                case R.id.letter: {
                    // The user comes with the service list; before it (or when it failed) there is none.
                    if (data == null) break;
                    Intent intent = new Intent(this, PrivateMessageActivity.class);
                    intent.putExtra("user", data.get(0).userBean);
                    startActivity(intent);
                    break;
                }
                case R.id.header_right:
                    // The menu dialog reports the chosen row as a position: 0 share, 1 hide this
                    // user, 2 report.
                    HeadRightDialog.newInstance(this, false, !self, new HeadRightDialog.OnChangeDialogListener() {
                        @Override
                        public void change(int position) {
                            switch (position) {
                                case 0:
                                    showProgress(R.string.loading);
                                    // Asks the server for share content about this user. A
                                    // response without a vo is ignored.
                                    NetApi.System.createShare(1, userId, new ResponseListener<ResponseVo<ShareVO>>() {
                                        @Override
                                        public void onResponse(ResponseVo<ShareVO> response) {
                                            hideProgress();
                                            final ShareVO vo = response.getVo();
                                            if (vo != null) {
                                                // The share call is moved onto the UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AuthManager authManager = AuthManager.getInstance(getActivity());
                                                        authManager.setShareContent(vo.title, vo.content, null, vo.url);
                                                        authManager.share();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    break;
                                case 1:
                                    NetApi.Dynamic.unInterest(userId, new ResponseListener<Response>() {
                                        @Override
                                        public void onResponse(Response response) {
                                            showToast(response.getMsg());
                                        }
                                    });
                                    break;
                                case 2:
                                    // Report names are copied into item in the same order as
                                    // reports, so the picked position maps straight back to its
                                    // report id.
                                    if (reports != null && reports.size() != 0) {

                                        String[] item = new String[reports.size()];
                                        for (int i = 0; i < reports.size(); i++) {
                                            item[i] = reports.get(i).name;
                                        }
                                        CustomItem2Dialog.newInstance(getActivity(), item, new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                showProgress(R.string.loading);
                                                NetApi.Inform.forSave("user", userId, reports.get(position).id,
                                                        new ResponseListener<Response>() {
                                                            @Override
                                                            public void onResponse(Response response) {
                                                                showToast(response.getMsg());
                                                                hideProgress();
                                                            }
                                                        });
                                            }
                                        });
                                    } else {
                                        showToast("没有举报类型");
                                    }
                                    break;
                            }
                        }
                    });
                    break;
                case R.id.demand:
                    // More than one service opens a picker, exactly one opens its demand page
                    // directly, and none does nothing. titles and ids share data's indexes. An
                    // entry whose dictionary lookup returns null stays null in both arrays. Before
                    // the list has come (or when it failed) nothing opens.
                    if (data == null) break;
                    if (data.size() > 1) {
                        final String[] titles = new String[data.size()];
                        final Integer[] ids = new Integer[data.size()];
                        DictVo vo;
                        for (int i = 0; i < data.size(); i++) {
                            vo = DictVoConfig.getDictById(data.get(i).skillBean.serviceContentDicts);
                            if (vo != null) {
                                titles[i] = vo.name;
                                ids[i] = data.get(i).missionCode;
                            }
                        }
                        CustomItem2Dialog.newInstance(this, titles, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes ids and data alike, because titles was filled
                                // in data order.
                                Intent intent = new Intent(getActivity(), CategoryDemandActivity.class);
                                intent.putExtra("pid", ids[position]);
                                intent.putExtra("userId", userId);
                                intent.putExtra("skillId", data.get(position).skillBean.serviceContentDicts);
                                startActivity(intent);
                            }
                        });
                    } else if (data.size() == 1) {
                        Intent intent = new Intent(this, CategoryDemandActivity.class);
                        intent.putExtra("pid", data.get(0).missionCode);
                        intent.putExtra("userId", userId);
                        intent.putExtra("skillId", data.get(0).skillBean.serviceContentDicts);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Handles taps on the image grid and the service list.
     */
    @InjectMethod(@InjectListener(ids = {R.id.gv_pictures, R.id.listView}, listeners = OnItemClick.class))
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gv_pictures:
                // The viewer receives the whole comma-separated image string and the tapped index,
                // not one address.
                Intent intent = new Intent(getActivity(), ImageSwitchActivity.class);
                intent.putExtra("images", data.get(0).userBean.userCenterBg);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.listView:
                intent = new Intent(this, SkillDetailedActivity.class);
                // Rows match data's indexes, because listAdapter was given this same list.
                intent.putExtra("missionId", data.get(position).missionId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result only refreshes follow state and report types; the service list is
        // refetched by onResume, which follows.
        if (resultCode == Activity.RESULT_OK) load();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
