/*
 * Shows one part-time job, chosen by the JOB_ID intent extra, on a screen with two tabs: the job
 * and company details, and a paged list of comments. init starts four independent requests, for
 * comments, favorite state, application status and job detail, and each callback updates only its
 * own views and flags. The click handlers read the isApplied and isPraise flags to choose between
 * applying and cancelling, and between marking and unmarking a favorite. mFavoriteKey is built
 * from the job id and keys both the comment and the favorite calls. mJobDetailVO is filled only by
 * loadData, and the share, apply and dial handlers all read it.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.CommentsAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.AuthManager;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.CommentVO;
import com.zallevan.school.vo.JobDetailVO;
import com.zallevan.school.vo.ShareVO;
import com.zallevan.school.widget.CustomDialog;
import com.zallevan.school.widget.RefreshListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The layout is placed inside R.id.content. The activity is also the click listener for the ids
 * named in the annotations and the refresh and load-more listener of the comment list.
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_part_time_detailed)
public class PartTimeDetailedActivity extends ExtraActivity implements View.OnClickListener,
        RefreshListView.OnRefreshListener {


    @InjectView
    private View comments;
    /**
     * Login token copied from App in init. It stays null when nobody is logged in, and it is sent
     * only with the cancel request.
     */
    private String token;
    @InjectView
    private View position_detail;
    /**
     * Raw status string from the last loadApply response, compared there against the known status
     * values.
     */
    private String currentStatus;
    @InjectView
    private View ll_partTimeDetail;
    @InjectView
    private View ll_commentsView;
    @InjectView
    private View bottom;
    private boolean isCancel;
    /**
     * True once an apply succeeds or loadApply reports "active" or "unaccepted". While it is true,
     * tapping the apply button asks to cancel instead of applying again.
     */
    private boolean isApplied;
    /**
     * Favorite state of this job. Every write to it also sets mIvPraise's selected state, so the
     * icon and the flag stay in step.
     */
    private boolean isPraise;
    @InjectView
    private RefreshListView comments_listView;
    @InjectView
    private TextView tv_comments_title;
    @InjectView
    private TextView unit;


    @InjectInit
    private void init() {
        setTitle(R.string.job_detail);
        setRight(R.mipmap.ic_right_share);

        // Uses -1 when the extra is missing, so a missing id and any id of 0 or below both take
        // the finish branch below.
        mJobId = getIntent().getLongExtra("JOB_ID", -1);

        if (App.getInstance().getLoginVO() != null) {
            userId = App.getInstance().getLoginVO().userId;
            token = App.getInstance().getLoginVO().token;
        }

        // With a bad id none of the loads is started, so no request is ever sent for an invalid
        // job.
        if (mJobId <= 0) {
            showToast("未获取到数据信息");
            finish();
        } else {
            // For example, job id 42 gives the key "job.42", which both the comment list and the
            // favorite calls use.
            mFavoriteKey = "job." + mJobId;

            // Starts on the details tab, the same state that click sets for position_detail.
            position_detail.setSelected(true);

            adapter = new CommentsAdapter(this);
            comments_listView.setAdapter(adapter);
            comments_listView.setOnLoadListener(this);

            // The callbacks may arrive in any order, because each one writes separate views. Only
            // loadData sets mJobDetailVO, which the share, apply and dial handlers dereference.
            loadComments();
            loadFavorite();
            loadApply();
            loadData();
        }
    }

    /**
     * Paging state of the comment list. mPage counts from 1.
     */
    private int mPage = 1;
    private int mPageSize = 15;
    private boolean mHasMore;

    private CommentsAdapter adapter;

    /**
     * Reloads page 1 and replaces the adapter contents. It serves both the first load and
     * pull-to-refresh.
     */
    public void loadComments() {
        mHasMore = false;

        mPage = 1;
        mPageSize = 15;
        NetApi.Comment.commentList(mFavoriteKey, mPage, mPageSize, new ResponseListener<ResponseList<CommentVO>>() {
            @Override
            public void onResponse(ResponseList<CommentVO> responseVo) {

                if (responseVo.isSuccess()) {
                    List<CommentVO> data = responseVo.getList();
                    // A full page is taken to mean more pages may exist. With 15 items returned,
                    // load-more stays enabled; with 14 it is turned off. When the total is an
                    // exact multiple of 15, the last load-more request comes back empty and then
                    // turns it off.
                    mHasMore = data != null && data.size() >= mPageSize;
                    if (data != null) {
                        adapter.setData(data);
                        // The count shown is the size of this first page only, so it reads 15 even
                        // when later pages hold more.
                        tv_comments_title.setText("评论(" + data.size() + ")");
                    }
                }
                // Also runs on failure. mHasMore was cleared above, so a failed refresh turns
                // load-more off and still ends the refreshing indicator.
                comments_listView.setPullLoadEnable(mHasMore);
                comments_listView.setRefreshing(false);
            }
        });
    }

    /**
     * Asks for the next page and appends it to the adapter instead of replacing the list.
     */
    public void loadMoreComments() {
        mHasMore = false;

        mPage += 1;
        mPageSize = 15;
        NetApi.Comment.commentList(mFavoriteKey, mPage, mPageSize, new ResponseListener<ResponseList<CommentVO>>() {
            @Override
            public void onResponse(ResponseList<CommentVO> responseVo) {

                if (responseVo.isSuccess()) {
                    List<CommentVO> data = responseVo.getList();
                    mHasMore = data != null && data.size() >= mPageSize;
                    if (data != null) {
                        adapter.addData(data);
                    }
                }
                // Runs on both success and failure, so the footer always stops spinning and
                // load-more follows mHasMore.
                comments_listView.stopLoadMore();
                comments_listView.setPullLoadEnable(mHasMore);
            }
        });
    }


    /**
     * Switches tabs. Each branch selects one tab view and shows only its panel, so exactly one
     * panel is visible afterwards.
     */
    @InjectMethod(@InjectListener(ids = {R.id.position_detail, R.id.comments}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.position_detail:
                position_detail.setSelected(true);
                comments.setSelected(false);
                ll_partTimeDetail.setVisibility(View.VISIBLE);
                ll_commentsView.setVisibility(View.GONE);
                break;
            case R.id.comments:
                ll_commentsView.setVisibility(View.VISIBLE);
                comments.setSelected(true);
                position_detail.setSelected(false);
                ll_partTimeDetail.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Maps the server's application status onto the apply button. Selected means applied; disabled
     * means no further action. Only "active" and "unaccepted" set isApplied, which sends a button
     * tap to cancelApply. An empty string means not applied. Any other or unknown status disables
     * the button and leaves isApplied unchanged.
     */
    private void loadApply() {
        // userId is 0 when nobody is logged in, because the field is set only in init from the
        // login data.
        NetApi.Job.isUserReceptoredJob(mJobId, "sc_chengdu", userId, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    currentStatus = response.getData();
                    if (currentStatus.equals("active")) {
                        mBtnApply.setSelected(true);
                        isApplied = true;
                    } else if (currentStatus.equals("")) {
                        mBtnApply.setSelected(false);
                        isApplied = false;
                    } else if (currentStatus.equals("abandon")) {
                        // Here the button is only disabled, so its selected state stays whatever
                        // it was before.
                        mBtnApply.setEnabled(false);
                    } else if (currentStatus.equals("interview")) {
                        mBtnApply.setEnabled(false);
                        mBtnApply.setSelected(true);
                    } else if (currentStatus.equals("accepted")) {
                        mBtnApply.setEnabled(false);
                        mBtnApply.setSelected(true);
                    } else if (currentStatus.equals("unaccepted")) {
                        mBtnApply.setSelected(true);
                        isApplied = true;
                    } else if (currentStatus.equals("finished")) {
                        mBtnApply.setEnabled(false);
                        mBtnApply.setSelected(true);
                    } else if (currentStatus.equals("unfinished")) {
                        mBtnApply.setEnabled(false);
                        mBtnApply.setSelected(true);
                    } else if (currentStatus.equals("paidOff")) {
                        mBtnApply.setEnabled(false);
                        mBtnApply.setSelected(true);
                    } else {
                        mBtnApply.setEnabled(false);
                        mBtnApply.setSelected(true);
                    }
                }

            }
        });
    }

    /**
     * Asks for confirmation first; only the positive choice sends cancelJob. On success the button
     * is disabled and unselected, so it cannot be tapped again. isApplied is left true.
     */
    private void cancelApply() {

        showDialog("取消之后不能再报名了!确定取消吗?", "确定", "取消", new CustomDialog.OnCustomDialogListener() {
            @Override
            public void negative() {//取消
            }

            @Override
            public void positive() {//确定
                showProgress("正在取消报名...");
                // Passes the login token, unlike acceptJob in doApply, which takes none.
                NetApi.Job.cancelJob(token, "sc_chengdu", mJobId, new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        hideProgress();
                        if (response.isSuccess()) {
                            mBtnApply.setEnabled(false);
                            mBtnApply.setSelected(false);
                            showToast(response.getMsg());
                        } else {
                            showToast(response.getMsg());
                        }
                    }
                });

            }
        });

    }


    /**
     * Sends the application with the device location held by App. When App has no location, 0 and
     * 0 are sent.
     */
    private void doApply() {
        double latitude = 0;
        double longitude = 0;

        if (App.getInstance().getAMapLocation() != null) {
            latitude = App.getInstance().getAMapLocation().getLatitude();
            longitude = App.getInstance().getAMapLocation().getLongitude();
        }

        showProgress("报名中...");
        NetApi.Job.acceptJob(mJobId, longitude, latitude, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                // The server message is shown whether the call succeeded or not. Only success
                // marks the job as applied.
                showToast(response.getMsg());
                if (response.isSuccess()) {
                    mBtnApply.setSelected(true);
                    isApplied = true;
                }

            }
        });
    }


    /**
     * Boolean.parseBoolean returns true only for "true" in any case. Null or any other text gives
     * false, so the icon then shows the job as not favorited.
     */
    private void loadFavorite() {
        NetApi.Favorite.ismark(mFavoriteKey, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    isPraise = Boolean.parseBoolean(response.getData());
                    mIvPraise.setSelected(isPraise);
                }
            }
        });
    }

    /**
     * Removes the favorite. The flag and the icon change only on success; on failure the server
     * message is shown and the state stays as it was.
     */
    private void unmark() {
        showProgress(R.string.loading);
        NetApi.Favorite.unmark(mFavoriteKey, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    isPraise = false;
                    mIvPraise.setSelected(false);
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Mirror of unmark: on success both the flag and the icon become true, and on failure the
     * server message is shown.
     */
    private void favorite() {
        showProgress(R.string.loading);
        NetApi.Favorite.mark(mFavoriteKey, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    isPraise = true;
                    mIvPraise.setSelected(true);
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }


    /**
     * On success the job is stored and shown by showInfo. On failure the message is shown and the
     * screen closes, because the page cannot work without job detail.
     */
    private void loadData() {
        showProgress(R.string.loading);
        NetApi.Job.jobDetail(mJobId, new ResponseListener<ResponseVo<JobDetailVO>>() {
            @Override
            public void onResponse(ResponseVo<JobDetailVO> responseVo) {
                if (responseVo.isSuccess()) {
                    mJobDetailVO = responseVo.getVo();
                    showInfo();
                    hideProgress();
                } else {
                    hideProgress();
                    showToast(responseVo.getMsg());
                    finish();
                }
            }
        });
    }


    /**
     * Share, apply, expand, dial and favorite are all dispatched here.
     */
    @InjectMethod(@InjectListener(ids = {R.id.header_right, R.id.btn_apply, R.id.iv_expand, R.id.cell, R.id.ll_praise, R.id.unused_part_time}, listeners = OnClick.class))
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right:
                showProgress(R.string.loading);
                // Sends 3 and the job id. The returned title, content and url are shared with the
                // enterprise head image as the picture.
                NetApi.System.createShare(3, mJobDetailVO.jobId, new ResponseListener<ResponseVo<ShareVO>>() {
                    @Override
                    public void onResponse(ResponseVo<ShareVO> response) {
                        hideProgress();
                        ShareVO vo = response.getVo();
                        // With no ShareVO nothing is shared, but the progress indicator has
                        // already been hidden above.
                        if (vo != null) {
                            AuthManager authManager = AuthManager.getInstance(getActivity());
                            authManager.setShareContent(vo.title, vo.content, mJobDetailVO.enterprisesBean.enterpriseHead, vo.url);
                            authManager.share();
                        }
                    }
                });
                break;
            case R.id.btn_apply:
                // Applying is possible only while the job status is "normal", and it needs a
                // login. isApplied picks between cancelling and applying.
                if (mJobDetailVO.jobStatus.equals("normal")) {
                    if (!App.getInstance().isLogin()) {
                        ActivityUtils.showActivity(getActivity(), LoginActivity.class);
                    } else {
                        if (isApplied) {
                            cancelApply();
                        } else {
                            doApply();
                        }
                    }
                }
                break;
            case R.id.iv_expand:
                // The arrow's selected state tracks whether the extra panel is visible, so each
                // tap flips both.
                if (mIvExpand.isSelected()) {
                    mIvExpand.setSelected(false);
                    mLlExpand.setVisibility(View.GONE);
                } else {
                    mIvExpand.setSelected(true);
                    mLlExpand.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.cell:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mJobDetailVO.jobPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ll_praise:
                // Marking a favorite needs a login. isPraise picks between removing and adding it.
                if (!App.getInstance().isLogin()) {
                    ActivityUtils.showActivity(getActivity(), LoginActivity.class);
                } else {
                    if (isPraise) {
                        unmark();
                    } else {
                        favorite();
                    }
                }
                break;
        }
    }


    /**
     * Copies the job and its enterprise into the views. enterprisesBean is read without a null
     * check, so the response must always contain it.
     */
    private void showInfo() {


        if (mJobDetailVO != null) {

            FaceBookImageUtil.display(mJobDetailVO.enterprisesBean.enterpriseHead, mIvHeader, R.mipmap.ic_launcher);
            mTvJobName.setText(mJobDetailVO.jobTitle);
            mTvCompanyShortName.setText(mJobDetailVO.enterprisesBean.enterpriseName);
            mRbStar.setRating(mJobDetailVO.enterprisesBean.enterpriseStar);
            // Uses the same "normal" status test that the apply button handler uses.
            mIvApply.setSelected(mJobDetailVO.jobStatus.equals("normal"));
            mTvSalary.setText(String.valueOf(mJobDetailVO.jobSalary));
            // TypeTransfer turns the pay type code into the unit label shown beside the salary.
            unit.setText(TypeTransfer.getJobSettlementUnit(mJobDetailVO.jobPayType));
            // Fills the people string resource with the number of applicants.
            mTvPeople.setText(getString(R.string.people, mJobDetailVO.jobReceiptorNumber));
            mTvTime.setText(mJobDetailVO.jobWorkTime);

            mTvAddress.setText(mJobDetailVO.jobAddress);
            mTvSettlement.setText("工资" + TypeTransfer.getJobSettlement(mJobDetailVO.jobPayUp));

            mTvCompanyName.setText(mJobDetailVO.enterprisesBean.enterpriseName);
            mTvCompanySize.setText(mJobDetailVO.enterprisesBean.enterpriseScale);
            mTvCompanyNature.setText(mJobDetailVO.enterprisesBean.enterpriseProp);
            mTvCompanyIndustry.setText(mJobDetailVO.enterprisesBean.enterpriseIndustry);
            mTvCompanyAddress.setText(mJobDetailVO.enterprisesBean.enterpriseAddress);
            mTvCompanyDescription.setText(mJobDetailVO.enterprisesBean.enterpriseDescription);
            mTvJobDescription.setText(mJobDetailVO.jobDescription);
        }
    }


    /**
     * Null until loadData succeeds.
     */
    private JobDetailVO mJobDetailVO;
    private long mJobId;
    private String mFavoriteKey;
    @InjectView(R.id.iv_header)
    private SimpleDraweeView mIvHeader;
    @InjectView(R.id.tv_job_name)
    private TextView mTvJobName;
    @InjectView(R.id.tv_company_short_name)
    private TextView mTvCompanyShortName;
    @InjectView(R.id.rb_star)
    private RatingBar mRbStar;
    @InjectView(R.id.iv_praise)
    private ImageView mIvPraise;
    @InjectView(R.id.ll_praise)
    private ViewGroup mLlPraise;
    @InjectView(R.id.iv_apply)
    private ImageView mIvApply;
    @InjectView(R.id.tv_salary)
    private TextView mTvSalary;
    @InjectView(R.id.tv_people)
    private TextView mTvPeople;
    @InjectView(R.id.tv_time)
    private TextView mTvTime;
    @InjectView(R.id.iv_expand)
    private ImageView mIvExpand;
    @InjectView(R.id.ll_expand)
    private ViewGroup mLlExpand;
    @InjectView(R.id.tv_address)
    private TextView mTvAddress;
    @InjectView(R.id.tv_settlement)
    private TextView mTvSettlement;
    @InjectView(R.id.tv_company_name)
    private TextView mTvCompanyName;
    @InjectView(R.id.tv_company_size)
    private TextView mTvCompanySize;
    @InjectView(R.id.tv_company_nature)
    private TextView mTvCompanyNature;
    @InjectView(R.id.tv_company_industry)
    private TextView mTvCompanyIndustry;
    @InjectView(R.id.iv_company_address)
    private ImageView mIvCompanyAddress;
    @InjectView(R.id.tv_company_address)
    private TextView mTvCompanyAddress;
    @InjectView(R.id.tv_company_description)
    private TextView mTvCompanyDescription;
    @InjectView(R.id.tv_job_description)
    private TextView mTvJobDescription;
    @InjectView(R.id.btn_apply)
    private View mBtnApply;

    /**
     * Logged-in user id from init. It stays 0 when nobody is logged in and is passed to
     * isUserReceptoredJob.
     */
    private long userId;

    /**
     * Pull-to-refresh restarts the comment list at page 1.
     */
    @Override
    public void onRefresh() {
        loadComments();
    }

    /**
     * Load-more fetches the next page and appends it to the list.
     */
    @Override
    public void onLoadMore() {
        loadMoreComments();
    }
}
