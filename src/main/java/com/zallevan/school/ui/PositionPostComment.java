/*
 * Lets the user rate a job and leave a comment on it. init reads JOB_ID; a missing or non-positive
 * id closes the screen. Otherwise it builds the comment key, loads the job details for the header,
 * and wires up the rating bar and the submit button. saveComments posts the text, the whole-star
 * rating and the key with the login token, and finishes on success.
 */
package com.zallevan.school.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.vo.JobDetailVO;
import com.facebook.drawee.view.SimpleDraweeView;

@InjectLayer(value = R.layout.activity_position_comment, parent = R.id.content)
public class PositionPostComment extends ExtraActivity {
    @InjectView(R.id.rb_star)
    private RatingBar mRbStar;
    @InjectView(R.id.et_comment)
    private EditText mETComments;
    @InjectView(R.id.btn_apply)
    private Button mBtnApply;
    /**
     * The comment target, built in init from the job id; for example, job 42 gives "job.42".
     */
    private String mFavoriteKey;
    private JobDetailVO mJobDetailVO;
    private long mJobId;
    private long userId;
    private String token;
    private float starLevel;
    /**
     * Bound to the same et_comment view as mETComments; saveComments reads the text from this
     * field.
     */
    @InjectView(R.id.et_comment)
    private EditText edit_text;

    @InjectView(R.id.iv_header)
    private SimpleDraweeView mIvHeader;
    @InjectView(R.id.tv_job_name)
    private TextView mTvJobName;
    @InjectView(R.id.tv_company_short_name)
    private TextView mTvCompanyShortName;

    @InjectInit
    private void init() {
        setTitle("评价");
        // -1 is the default when the extra is missing, so the check below catches both a missing
        // id and a bad id.
        mJobId = getIntent().getLongExtra("JOB_ID", -1L);
        userId = App.getInstance().getLoginVO().userId;
        token = App.getInstance().getLoginVO().token;
        if (mJobId <= 0) {
            showToast("未获取到数据信息");
            finish();
        } else {
            mFavoriteKey = "job." + mJobId;
            loadData();
            mRbStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    mRbStar.setRating(rating);
                    starLevel = mRbStar.getRating();
                    mRbStar.setRating(starLevel);
                }
            });
            mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveComments();
                }
            });
        }
    }

    private void saveComments() {
        String commentText = edit_text.getText().toString();
        // Only an empty string is rejected; text made only of spaces is sent.
        if (commentText.length() == 0) {
            showToast("评价内容不能为空");
        } else {
            // The cast drops fractions, so a rating of 3.5 stars is sent as 3.
            int commentLevel = (int) mRbStar.getRating();
            showProgress(R.string.loading);
            NetApi.Comment.newComment(mFavoriteKey, token, "sc_chengdu", commentText, commentLevel, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    // On success the screen closes; on failure it stays open with the text kept so
                    // the user can resend.
                    if (response.isSuccess()) {
                        hideProgress();
                        showToast(response.getMsg());
                        finish();
                    } else {
                        hideProgress();
                        showToast(response.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Loads the job shown above the form; if this fails the screen closes, since there is nothing
     * to comment on.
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

    private void showInfo() {
        // showInfo runs only after a successful reply, but the value may still be null, so nothing
        // is drawn in that case.
        if (mJobDetailVO != null) {
            FaceBookImageUtil.display(mJobDetailVO.enterprisesBean.enterpriseHead, mIvHeader, R.mipmap.ic_launcher);
            mTvJobName.setText(mJobDetailVO.jobTitle);
            mTvCompanyShortName.setText(mJobDetailVO.enterprisesBean.enterpriseName);
        }
    }
}
