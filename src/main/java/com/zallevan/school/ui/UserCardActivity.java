/*
 * Shows a user's profile card: detail text, a picture grid, a skills list and, on the signed-in
 * user's own card, a dynamics feed, with follow, report and private-message actions. Each onResume
 * runs load(), which fetches the report types and then sends requests for the detail, the skills
 * and, when isUser is set, the dynamics. Every response counts down the shared CountDownLatch
 * threadSignal, and a background thread waiting on it hides the progress indicator on the UI
 * thread. init() compares the intent's userId with the login to set self, and sets isUser for the
 * own card when there is no "from" extra; isUser decides how many responses the latch waits for.
 * Click handlers switch between the profile and dynamics tabs and open the edit, login, picture,
 * detail, reply and message screens.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.zallevan.library.widget.LoadMoreListView;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.DynamicAdapter;
import com.zallevan.school.adapter.UserInfoImageAdapter;
import com.zallevan.school.adapter.UserInfoSkillAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.DynamicVO;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.vo.UserVO;
import com.zallevan.school.widget.CustomItem2Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 用户详情页面
 */
@InjectLayer(value = R.layout.activity_user_card,parent = R.id.content)
public class UserCardActivity extends ExtraActivity implements
        AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListener,
        DynamicAdapter.OnMoreClickListener {
    /**
     * Filled by loadData() from the fetched UserVO.
     */
    @InjectView
    private TextView department, sign, sex, age, name, school;
    /**
     * Grid of the user's pictures, built from the comma-separated userCenterBg; a tap opens
     * ImageSwitchActivity at that position.
     */
    @InjectView
    private GridView gv_pictures;
    /**
     * Holds the picture grid; it is hidden when userCenterBg is blank.
     */
    @InjectView
    private View picture_layout;
    /**
     * Tab header; its selected state, together with dynamic's, marks which tab is shown.
     */
    @InjectView(R.id.personal)
    private View personal;
    /**
     * Made visible only on the own card in init().
     */
    @InjectView(R.id.dynamic)
    private View dynamic;
    /**
     * dynamic_listView shows the paged dynamics feed with load-more; skill_listView lists the
     * user's missions. Pull-to-load starts disabled on both.
     */
    @InjectView
    private LoadMoreListView dynamic_listView, skill_listView;
    /**
     * Profile section, shown on the personal tab and hidden on the dynamics tab.
     */
    @InjectView
    private View user_info;
    /**
     * Follow icon; its selected state is set from isConcern after each successful follow, unfollow
     * or status check.
     */
    @InjectView(R.id.iv_concren)
    ImageView mConcern;
    /**
     * Bottom action bar, hidden on the own card.
     */
    @InjectView(R.id.ll_buttom)
    private View mBottom;

    /**
     * Value of the "from" intent extra; whether it is null decides if the own card offers editing.
     */
    private String fromWhere;
    /**
     * Is -1 when the intent has no "userId" extra, which init() reports as an error.
     */
    private long userId;
    private DynamicAdapter dynamicAdapter;
    private UserInfoImageAdapter imageAdapter;
    private UserInfoSkillAdapter skillAdapter;
    /**
     * True only when someone is logged in and userId equals that login's id.
     */
    private boolean self;
    /**
     * Last loaded user detail; it stays null until loadData() gets a successful response with a
     * user, and the private-message action needs it.
     */
    private UserVO vo;
    private List<MissionVo> data;
    /**
     * Counts the responses still due in one load round; the waiter thread started in load() hides
     * the progress indicator once it reaches zero. Each request in the round counts it down once
     * when it answers.
     */
    private CountDownLatch threadSignal;
    /**
     * Whether the current user follows this card's user; concern() follows when false and
     * unfollows when true.
     */
    private boolean isConcern;

    /**
     * Reads the intent, decides self and the header and tab layout, wires the adapters and
     * listeners, and shows the progress indicator that load()'s latch waiter later hides.
     */
    @InjectInit
    protected void init() {

        LoginVO loginVO = App.getInstance().getLoginVO();
        setTitle("详细资料");
        userId = getIntent().getLongExtra("userId", -1);
        fromWhere = getIntent().getStringExtra("from");

        if (userId == -1) {
            showToast("未知错误");
            finish();
        }

        self = loginVO != null && userId == loginVO.userId;

        // Own card reached without a "from" extra: the header offers editing, the dynamics tab
        // appears, the bottom bar goes, and isUser makes load() fetch dynamics too.
        if (self && fromWhere == null) {
            setRight("编辑资料");
            isUser = true;
            dynamic.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.GONE);

        } else if (self && fromWhere != null) {
            // Own card opened with a "from" extra: the right header text is cleared, and a tap on
            // it does nothing.
            setRight("");
        }

        imageAdapter = new UserInfoImageAdapter(this);
        gv_pictures.setAdapter(imageAdapter);
        dynamicAdapter = new DynamicAdapter(this, this);
        dynamic_listView.setAdapter(dynamicAdapter);
        dynamic_listView.setOnItemClickListener(this);
        dynamic_listView.setLoadMoreListener(this);
        // Load-more is enabled later, only once a page comes back full (see loadDynamic()).
        dynamic_listView.setPullLoadEnable(false);
        skillAdapter = new UserInfoSkillAdapter(this);
        skill_listView.setAdapter(skillAdapter);
        skill_listView.setOnItemClickListener(this);
        skill_listView.setPullLoadEnable(false);

        // The card starts on the profile tab.
        personal.setSelected(true);
        showProgress();
        // For another user's card the follow state is also fetched, so the latch here counts 3
        // responses instead of the 2 that load() would create for it.
        if (!self) {

            isconcern();
            threadSignal = new CountDownLatch(3);
        }
    }

    /**
     * Reloads everything on every resume, so the card reflects changes made on screens it opened,
     * such as EditInfoActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    @InjectMethod({@InjectListener(ids = {R.id.header_right, R.id.personal, R.id.dynamic, R.id.concren, R.id.report,
            R.id.letter, R.id.unused_user_card},
            listeners =
                    {OnClick.class})})
    private void click(View view) {
        // Both tab cases set the selected states and the visibilities together; skill_listView is
        // hidden on either tab.
        switch (view.getId()) {
            // 查看个人动态
            case R.id.dynamic:

                personal.setSelected(false);
                dynamic.setSelected(true);
                user_info.setVisibility(View.GONE);
                dynamic_listView.setVisibility(View.VISIBLE);
                skill_listView.setVisibility(View.GONE);

                break;
            // 查看个人简介
            case R.id.personal:

                personal.setSelected(true);
                dynamic.setSelected(false);
                user_info.setVisibility(View.VISIBLE);
                dynamic_listView.setVisibility(View.GONE);
                skill_listView.setVisibility(View.GONE);

                break;

            case R.id.header_right:
                // Opens editing only on the own card without a "from" extra; in every other case
                // the tap has no effect.
                if (self && fromWhere == null) {
                    ActivityUtils.showActivity(getActivity(), EditInfoActivity.class);
                } else if (self && fromWhere != null) {
                }
                break;
            case R.id.concren:

                concern();
                break;
            case R.id.report:

                // Reporting needs a login; without one the login screen opens and nothing else
                // happens.
                if (!App.getInstance().isLogin()) {
                    ActivityUtils.showActivity(getActivity(), LoginActivity.class);
                    return;
                }

                // reports is filled by load()'s dictionary request; until that has succeeded there
                // is nothing to choose from.
                if (reports == null || reports.size() == 0) {
                    showToast("没有举报类型");
                    return;
                }
                // Dialog labels keep the order of reports, so the tapped index i picks
                // reports.get(i).id; tapping the second label sends the id of the second report
                // type.
                String[] item = new String[reports.size()];
                for (int i = 0; i < reports.size(); i++) {
                    item[i] = reports.get(i).name;
                }

                CustomItem2Dialog.newInstance(getActivity(), item, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        showProgress(R.string.loading);
                        // The report targets type "user" with this card's userId; the server
                        // message is shown whatever the outcome.
                        NetApi.Inform.forSave("user", userId, reports.get(i).id, new ResponseListener<Response>() {
                            @Override
                            public void onResponse(Response response) {

                                showToast(response.getMsg());
                                hideProgress();
                            }
                        });
                    }
                });

                break;
            case R.id.letter:
                if (!App.getInstance().isLogin()) {
                    ActivityUtils.showActivity(getActivity(), LoginActivity.class);
                    return;
                }
                // The user comes with the detail; before it (or when it failed) there is none.
                if (vo == null) {
                    return;
                }
                Intent letterIntent = new Intent(getActivity(),
                        PrivateMessageActivity.class);
                letterIntent.putExtra("user", vo);
                startActivity(letterIntent);
                break;


        }

    }

    @InjectMethod(
            @InjectListener(ids = R.id.gv_pictures, listeners = OnItemClick.class)
    )
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.gv_pictures:
                Intent intent = new Intent(getActivity(), ImageSwitchActivity.class);
                // Passes the same string the grid was built from, so position indexes its
                // comma-separated parts.
                intent.putExtra("images", vo.userCenterBg);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
        }
    }


    /**
     * Toggles following: without a login the login screen opens; otherwise it follows or unfollows
     * according to isConcern. The icon and flag change only on success, while the progress
     * indicator is hidden either way.
     */
    private void concern() {
        if (!App.getInstance().isLogin()) {
            ActivityUtils.showActivity(getActivity(), LoginActivity.class);
        } else {
            showProgress("请稍后");
            if (!isConcern) {
                NetApi.Dynamic.concern(userId, new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        hideProgress();
                        if (response.isSuccess()) {
                            mConcern.setSelected(true);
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
                            mConcern.setSelected(false);
                            isConcern = false;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Called by dynamic_listView when the user pulls for more; it asks for the next page.
        loadDynamicMore();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.dynamic_listView:
                Intent dynamicIntent = new Intent(getActivity(),
                        DynamicDetailActivity.class);
                dynamicIntent.putExtra("dynamic_id", dynamicAdapter.getItem(i).dynamicId);
                startActivity(dynamicIntent);

                break;
            case R.id.skill_listView:
                Intent intent = new Intent(this, SkillDetailedActivity.class);
                intent.putExtra("missionId", skillAdapter.getItem(i).missionId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Report types offered in the report dialog; replaced only by a successful dictionary
     * response.
     */
    private List<Dict> reports;

    /**
     * Starts one load round: report types first, then a latch sized for the round, its waiter
     * thread, and the data requests.
     */
    private void load() {
        NetApi.System.forDictListByCODE("JUBAO_TYPE", "02", new ResponseListener<ResponseList<Dict>>() {
            @Override
            public void onResponse(ResponseList<Dict> responseVo) {

                if (responseVo.isSuccess()) {
                    reports = responseVo.getList();
                }
            }
        });


        // An unreleased latch, such as the count of 3 from init(), is kept so that its count is
        // not lost. A new one is made only when there is none yet or the old one has already
        // opened; it counts the detail, the skills and, on the own card, the dynamics.
        if (threadSignal == null || threadSignal.getCount() == 0) {
            threadSignal = new CountDownLatch(isUser ? 3 : 2);
        }

        // await() blocks, so the wait runs off the UI thread and hideProgress() is posted back
        // with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    threadSignal.await();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // The requests are sent only after threadSignal has been set, because their callbacks
        // count it down.
        loadData();
        loadSkill();
        if (isUser) {
            loadDynamic();
        }

    }



    /**
     * Fetches the user detail and fills the profile views; it counts down the latch on any
     * response, success or not.
     */
    private void loadData() {
        NetApi.User.forUserDetail(userId, new ResponseListener<ResponseVo<UserVO>>() {
            @Override
            public void onResponse(ResponseVo<UserVO> responseVo) {
                hideProgress();
                threadSignal.countDown();

                if (responseVo.isSuccess()) {
                    vo = responseVo.getVo();
                    if (vo != null) {
                        // A value such as "a.jpg,b.jpg" splits into two grid entries; a blank one
                        // hides the picture area.
                        if (TextUtil.isBlank(vo.userCenterBg)) {
                            picture_layout.setVisibility(View.GONE);
                        } else {
                            picture_layout.setVisibility(View.VISIBLE);
                            String[] images = vo.userCenterBg.split(",");
                            imageAdapter.setData(Arrays.asList(images));
                        }
                        name.setText(vo.userName);
                        // userSex 0 shows female; any other value shows male.
                        sex.setText(vo.userSex == 0 ? "女" : "男");
                        age.setText(vo.userProfilesBean.getUserAge());
                        school.setText(vo.userSchool);
                        department.setText(vo.userProfilesBean.userProfessional);
                        sign.setText(vo.userProfilesBean.userSignature);
                    }

                    // A successful response without a user is shown as the system-busy message.
                    if (vo == null) {
                        showToast(R.string.system_busy);
                    }
                } else {
                    showToast(responseVo.getMsg());
                }
            }
        });
    }


    /**
     * mPage[0] is the dynamics page number: loadDynamic() resets it to 1 and loadDynamicMore()
     * pre-increments it, so successive load-mores ask for pages 2, 3 and so on.
     */
    private int[] mPage = new int[]{1, 1};
    private int mPageSize = 15;
    /**
     * True when the last dynamics page came back full; it drives whether load-more is enabled.
     */
    private boolean mHasMore;
    /**
     * Set in init() for the own card without a "from" extra; it makes load() fetch dynamics and
     * size the latch at 3.
     */
    private boolean isUser = false;

    /**
     * Loads the first dynamics page near the current location, replacing the list, and counts down
     * the latch when it answers.
     */
    private void loadDynamic() {
        // Coordinates stay 0 when the app has no location.
        double latitude = 0;
        double longitude = 0;
        if (App.getInstance().getAMapLocation() != null) {
            latitude = App.getInstance().getAMapLocation().getLatitude();
            longitude = App.getInstance().getAMapLocation().getLongitude();
        }

        NetApi.Dynamic.dynamicsList(userId, longitude, latitude, mPage[0] = 1, mPageSize,
                new ResponseListener<ResponseList<DynamicVO>>() {
                    @Override
                    public void onResponse(ResponseList<DynamicVO> responseVo) {
                        threadSignal.countDown();

                        if (responseVo.isSuccess()) {
                            List<DynamicVO> data = responseVo.getList();
                            // A full page hints at more: 15 items enable load-more, 9 disable it,
                            // and a null list counts as none.
                            mHasMore = data != null && data.size() >= mPageSize;

                            if (data != null) {
                                // setData replaces the list, so every reload shows page one again.
                                dynamicAdapter.setData(data);
                            }
                            dynamic_listView.setPullLoadEnable(mHasMore);
                        }
                    }
                });
    }

    /**
     * Loads the next dynamics page and appends it to the list.
     */
    private void loadDynamicMore() {
        double latitude = 0;
        double longitude = 0;
        if (App.getInstance().getAMapLocation() != null) {
            latitude = App.getInstance().getAMapLocation().getLatitude();
            longitude = App.getInstance().getAMapLocation().getLongitude();
        }
        NetApi.Dynamic.dynamicsList(userId, longitude, latitude, ++mPage[0], mPageSize,
                new ResponseListener<ResponseList<DynamicVO>>() {
                    @Override
                    public void onResponse(ResponseList<DynamicVO> responseVo) {

                        threadSignal.countDown();


                        if (responseVo.isSuccess()) {
                            List<DynamicVO> data = responseVo.getList();
                            mHasMore = data != null && data.size() >= mPageSize;

                            if (data != null) {
                                // addData appends, keeping the pages already shown.
                                dynamicAdapter.addData(data);
                            }
                            dynamic_listView.setPullLoadEnable(mHasMore);
                        }

                        // Ends the load-more state whether or not the request succeeded.
                        dynamic_listView.stopLoadMore();
                    }
                });
    }

    /**
     * Fetches the user's missions for the code "02" into skillAdapter; the latch is counted down
     * on any response.
     */
    private void loadSkill() {


        NetApi.Mission.userMissionList(userId, "02", new ResponseListener<ResponseList<MissionVo>>() {
            @Override
            public void onResponse(ResponseList<MissionVo> responseListVo) {

                threadSignal.countDown();

                if (responseListVo.isSuccess()) {

                    data = responseListVo.getList();

                    if (data != null) {

                        skillAdapter.setData(data);

                    }
                }
            }
        });


    }

    @Override
    public void onReply(final DynamicVO vo, int position) {
        Intent intent = new Intent(getActivity(),
                DynamicReplyActivity.class);
        intent.putExtra("dynamicId", vo.dynamicId);
        startActivity(intent);
    }

    @Override
    public void onPraise(final DynamicVO vo, final int position, final boolean isPraise) {

        showProgress(R.string.loading);

        if (!isPraise) {

            NetApi.Praise.praiseDynamic(vo.dynamicId, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {

                    hideProgress();

                    if (response.isSuccess()) {

                        // Creates the list on the first praise so add() has a target.
                        if (vo.praiseList == null) {
                            vo.praiseList = new ArrayList<DynamicVO.Praise>();
                        }
                        DynamicVO.Praise praise = new DynamicVO.Praise();
                        praise.userId = App.getInstance().getLoginVO().userId;
                        praise.dynamicId = vo.dynamicId;
                        vo.praiseList.add(praise);
                        vo.dynamicPraises++;
                        dynamicAdapter.notifyDataSetChanged();
                    }

                    showToast(response.getMsg());

                }
            });
        } else {
            NetApi.Praise.cancelPraiseDynamic(vo.dynamicId, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {

                    hideProgress();

                    if (response.isSuccess() && vo.praiseList != null) {

                        // Iterator removal lets entries be dropped mid-loop; each entry of the
                        // current user that is removed lowers the count by one.
                        for (Iterator<DynamicVO.Praise> iterator = vo.praiseList.iterator(); iterator.hasNext(); ) {
                            DynamicVO.Praise praise = iterator.next();
                            if (praise.userId == App.getInstance().getLoginVO().userId) {
                                iterator.remove();
                                vo.dynamicPraises--;
                                dynamicAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    showToast(response.getMsg());
                }
            });
        }
    }

    /**
     * The only option offered by unInterest()'s dialog.
     */
    private static final String[] items = {"删除"};

    @Override
    public void unInterest(final DynamicVO vo, final int index) {

        CustomItem2Dialog.newInstance(getActivity(), items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                showProgress(R.string.loading);
                NetApi.Dynamic.delDynamic(vo.dynamicId, new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        hideProgress();

                        if (response.isSuccess()) {
                            dynamicAdapter.removeData(index);
                        } else {
                            showToast(response.getMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks whether the current user follows userId and counts down the latch when the answer
     * comes.
     */
    private void isconcern() {

        NetApi.Dynamic.isconcern(userId, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {

                threadSignal.countDown();
                if (response.isSuccess()) {

                    // Data "yes" means following; any other value means not following.
                    isConcern = response.getData().equals("yes");

                    mConcern.setSelected(isConcern);
                }
            }
        });
    }


}
