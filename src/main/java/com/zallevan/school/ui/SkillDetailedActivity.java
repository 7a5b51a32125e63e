/*
 * Shows one service listing, chosen by the int extra missionId, with its owner, price, service
 * times, certificates and comments. init checks the id, sets up the comment adapter and calls
 * load. load sends two independent requests: the detail request fills the header views and stores
 * the MissionVo in vo, while the comment request fills the adapter and the count. The click
 * handler and the header-right menu both read vo, so they do nothing until the detail has arrived.
 * The self flag, set when the detail loads, disables the demand view and is handed to the menu
 * dialog.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_String;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.SkillDetailedCommentAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.AuthManager;
import com.zallevan.school.vo.CertificateVO;
import com.zallevan.school.vo.CommentVO;
import com.zallevan.school.vo.DictVo;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.vo.ShareVO;
import com.zallevan.school.widget.CustomDialog;
import com.zallevan.school.widget.HeadRightDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 服务详情Activity
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_skill_detailed)
public class SkillDetailedActivity extends ExtraActivity {
    @InjectView
    private SimpleDraweeView pic;
    @InjectView
    private View identity_image;
    @InjectView
    private TextView name;
    @InjectView
    private TextView age;
    @InjectView
    private TextView skill;
    @InjectView
    private LinearLayout skill_attestation;
    @InjectView
    private View skill_image;
    @InjectView
    private TextView money;
    @InjectView
    private TextView unit;
    @InjectView
    private TextView address;
    @InjectView
    private TextView address_info;
    @InjectView
    private TextView date;
    @InjectView
    private TextView info;
    @InjectView
    private TextView introduction;
    @InjectView
    private TextView special;
    @InjectView
    private TextView number;
    @InjectView
    private LinearLayout commentList;
    @InjectView
    private ListView listView;
    @InjectView
    private View demand;
    /**
     * Created in init and used by addSkillsItem to inflate one certificate row per matched id.
     */
    private LayoutInflater mInflater;
    private SkillDetailedCommentAdapter adapter;
    /**
     * Set to -1 when the extra is missing, in which case init closes the screen, so later code
     * works with a real id.
     */
    private int missionId;
    /**
     * Stays null until the detail request succeeds with a non-null body; every user action tests
     * it first.
     */
    private MissionVo vo;
    /**
     * True only when a user is logged in and that user owns the listing; stays false before the
     * detail loads.
     */
    private boolean self;

    @InjectInit
    private void init() {
        setTitle("服务详情");
        setRight(R.mipmap.ic_right_more);
        missionId = getIntent().getIntExtra("missionId", -1);
        // Returning right after finish keeps the adapter and the requests from being set up for a
        // screen that is closing.
        if (missionId == -1) {
            showToast("未知错误");
            finish();
            return;
        }
        mInflater = LayoutInflater.from(this);
        adapter = new SkillDetailedCommentAdapter(this);
        listView.setAdapter(adapter);
        load();
    }

    private void load() {
        // The progress indicator covers only the detail request. The comment request below is sent
        // at once without waiting, and either callback can run first.
        showProgress(R.string.loading);
        NetApi.Mission.missionDetail(missionId, new ResponseListener<ResponseVo<MissionVo>>() {

            @Override
            public void onResponse(ResponseVo<MissionVo> response) {
                hideProgress();
                if (response.isSuccess()) {
                    vo = response.getVo();
                    if (vo == null) {
                        return;
                    }
                    // Login is checked first, so getLoginVO is read only when a user is logged in.
                    // For the owner, the demand view is then disabled.
                    self = App.getInstance().isLogin() && vo.userBean.userId == App.getInstance().getLoginVO().userId;
                    if (self) {
                        demand.setEnabled(false);
                    }
                    FaceBookImageUtil.display(vo.userBean.userHeader, pic);
                    name.setText(vo.userBean.userName);
                    age.setText(vo.userBean.userProfilesBean.getUserAge());
                    // The selected state is set only when userSex is 0, so the layout can style
                    // that case differently.
                    age.setSelected(vo.userBean.userSex == 0);
                    // isAuth is a string here, and only the exact text "true" shows the badge.
                    identity_image.setVisibility(vo.userBean.isAuth.equals("true") ? View.VISIBLE : View.GONE);
                    skill_image.setVisibility(vo.skillBean.isSkillAuth ? View.VISIBLE : View.GONE);
                    // Dictionary ids are turned into display names through DictVoConfig. When a
                    // lookup returns null, the view keeps whatever text the layout gave it.
                    DictVo dict = DictVoConfig.getDictById(vo.missionCode);
                    if (dict != null) {
                        skill.setText(dict.name);
                    }
                    money.setText(vo.skillBean.getPrice());
                    dict = DictVoConfig.getDictById(vo.skillBean.priceDictId);
                    if (dict != null) {
                        unit.setText(dict.name);
                    }
                    address.setText(vo.skillBean.address01);
                    if (!TextUtil.isBlank(vo.skillBean.address)) {
                        address_info.setVisibility(View.VISIBLE);
                        address_info.setText(vo.skillBean.address);
                    }
                    if (!TextUtil.isBlank(vo.skillBean.serviceTimeDicts)) {
                        // serviceTimeDicts is a comma-separated list of dictionary ids. Each id is
                        // replaced in place by its dictionary name, and an id with no entry stays
                        // as its numeric text. For example, "3,5" becomes two names, and the array
                        // is handed to Handler_String.commaInt for display.
                        String[] split = vo.skillBean.serviceTimeDicts.split(",");
                        for (int i = 0; i < split.length; i++) {
                            dict = DictVoConfig.getDictById(Integer.parseInt(split[i]));
                            if (dict != null) {
                                split[i] = dict.name;
                            }
                        }
                        date.setText(Handler_String.commaInt(split));
                    }
                    dict = DictVoConfig.getDictById(vo.skillBean.serviceContentDicts);
                    if (dict != null) {
                        info.setText(dict.name);
                    }
                    // Certificate rows follow the order of the ids in skillAuthDicts, not the
                    // order of skillList. Each id is parsed with Long.valueOf and compared by
                    // equals against certificateId. The first match adds one row, and an id with
                    // no match adds nothing.
                    if (vo.skillBean.skillList != null) {
                        if (!TextUtil.isBlank(vo.skillBean.skillAuthDicts)) {
                            String[] split = vo.skillBean.skillAuthDicts.split(",");
                            for (String str : split) {
                                // A blank entry ends the whole loop, so later ids are skipped. For
                                // example, "1,,2" shows only certificate 1.
                                if (TextUtil.isBlank(str)) {
                                    break;
                                }
                                for (CertificateVO certificate : vo.skillBean.skillList) {
                                    if (certificate.certificateId.equals(Long.valueOf(str))) {
                                        addSkillsItem(certificate);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    introduction.setText(vo.skillBean.serviceDesc);
                    // Fixed values are written here: the appraisal string with argument 1 and a
                    // count of 0. The comment callback also writes number.
                    special.setText(getString(R.string.skill_detailed_appraise, 1));
                    number.setText("0");
                }
            }
        });
        // Comments for this listing are requested under the key "skill." followed by the id, with
        // arguments 1 and 15. The count shown is the size of the returned list.
        NetApi.Comment.commentList("skill." + missionId, 1, 15, new ResponseListener<ResponseList<CommentVO>>() {
            @Override
            public void onResponse(ResponseList<CommentVO> response) {
                if (response.isSuccess()) {
                    List<CommentVO> data = response.getList();
                    // With no comments, the comment section stays hidden and number keeps its
                    // earlier text.
                    if (data == null || data.size() <= 0) {
                        return;
                    }
                    adapter.setData(data);
                    number.setText(String.valueOf(data.size()));
                    commentList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void addSkillsItem(CertificateVO certificate) {
        // The row is inflated against skill_attestation for its layout params but not attached. It
        // is then added explicitly, so each call appends exactly one row.
        View view = mInflater.inflate(R.layout.view_skill_attestation, skill_attestation, false);
        // This local name hides the field of the same name and refers to the row's own text view.
        TextView name = (TextView) view.findViewById(R.id.name);
        View image = view.findViewById(R.id.image);
        name.setText(certificate.certificateName);
        image.setVisibility(certificate.isAuth ? View.VISIBLE : View.GONE);
        skill_attestation.addView(view);
    }

    @InjectMethod(@InjectListener(
            ids = {R.id.pic, R.id.demand}, listeners = OnClick.class))
    private void click(View view) {
        // Both need the detail; until it has loaded the taps do nothing.
        if (vo == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.pic:
                // Opens the owner's card with their userId, and "dynamic" is passed as the from
                // extra.
                Intent intent = new Intent(getActivity(), UserCardActivity.class);
                intent.putExtra("userId", vo.userBean.userId);
                intent.putExtra("from", "dynamic");
                startActivity(intent);
                break;
            case R.id.demand:
                // Guests are sent to the login screen instead of the demand screen.
                if (!App.getInstance().isLogin()) {
                    ActivityUtils.showActivity(getActivity(), LoginActivity.class);
                    break;
                }
                Intent i = new Intent(this, CategoryDemandActivity.class);
                // pid carries the listing's missionCode, and skillId carries serviceContentDicts,
                // the same dictionary id whose name is shown in info.
                i.putExtra("pid", vo.missionCode);
                i.putExtra("userId", vo.userBean.userId);
                i.putExtra("skillId", vo.skillBean.serviceContentDicts);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onHeaderRightClick(View v) {
        // Without the loaded detail there is neither a self flag nor any ids to act on, so the
        // menu is not opened.
        if (vo == null) {
            return;
        }
        // self tells the dialog whether the viewer owns the listing. Choices come back as integer
        // codes in change: 0, 1 and 3 are handled below, and any other code is ignored.
        HeadRightDialog.newInstance(this, self, false, new HeadRightDialog.OnChangeDialogListener() {
            @Override
            public void change(int what) {
                switch (what) {
                    case 0://分享
                        showProgress(R.string.loading);
                        // The share text comes from the server. The request passes 2 and the
                        // listing's id and returns a title, content and url, which AuthManager
                        // then shares. A null body only hides the progress.
                        NetApi.System.createShare(2, vo.missionId, new ResponseListener<ResponseVo<ShareVO>>() {
                            @Override
                            public void onResponse(ResponseVo<ShareVO> response) {
                                hideProgress();
                                ShareVO share = response.getVo();
                                if (share == null) {
                                    return;
                                }
                                AuthManager authManager = AuthManager.getInstance(getActivity());
                                authManager.setShareContent(share.title, share.content, null, share.url);
                                authManager.share();
                            }
                        });
                        break;
                    case 1://不感兴趣
                        // Sends the owner's userId, not the listing id, and shows the server's
                        // message whatever the outcome.
                        NetApi.Dynamic.unInterest(vo.userBean.userId, new ResponseListener<Response>() {
                            @Override
                            public void onResponse(Response response) {
                                showToast(response.getMsg());
                            }
                        });
                        break;
                    case 3://删除
                        showDialog("确定删除?", new CustomDialog.OnCustomDialogListener() {
                            @Override
                            public void positive() {
                                showProgress("请稍后");
                                // Deletion uses missionId from the intent. The screen closes only
                                // when the server reports success; otherwise the message is shown
                                // and the screen stays open.
                                NetApi.Mission.delMission(missionId, new ResponseListener<Response>() {
                                    @Override
                                    public void onResponse(Response response) {
                                        hideProgress();
                                        showToast(response.getMsg());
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
                        break;
                }
            }
        });
    }
}
