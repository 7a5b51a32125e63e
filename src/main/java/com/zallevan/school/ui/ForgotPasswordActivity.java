/*
 * Lets a user reset a forgotten password by phone number. The send view validates the number and
 * asks the server for a code. The confirm button checks the number, a password of 6 to 16
 * characters and a non-empty code, then sends the phone, the code and the password's MD5 hash.
 * After a successful send, the send time is saved in shared preferences under "registerCode", and
 * a runnable posted on mHandler counts down once a second, keeping the send view disabled for 60
 * seconds. init resumes that countdown from the saved time when the screen is reopened.
 */
package com.zallevan.school.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.pc.util.MD5;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.utils.ValidateUtil;

/**
 * 类描述:   忘记密码
 */

@InjectLayer(parent = R.id.content, value = R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends ExtraActivity implements View.OnClickListener {

    @InjectView(R.id.et_phone) private EditText mEtPhone;
    @InjectView(R.id.et_code) private EditText mEtCode;
    @InjectView(R.id.et_password) private EditText mEtPassword;
    @InjectView(R.id.tv_send) private TextView mTvSend;
    @InjectView(R.id.btn_send) private Button mBtnSend;

    private Handler mHandler;
    /**
     * A 60 000 ms wait before another code can be sent.
     */
    private static final int RESEND_MILLIS = 60 * 1000;
    /**
     * Wall-clock time in milliseconds of the last successful code request; the countdown runnable
     * measures elapsed time from it.
     */
    private long mTimeSend;

    @InjectInit
    private void init() {
        setTitle("忘记密码");
        mTvSend.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);

        mHandler = new Handler();
        // -1L is the default when no code has been sent. The saved time is never cleared, so
        // reopening long after a send still posts the runnable, which finds 60 s elapsed and
        // re-enables the view at once.
        long time = (long) Handler_SharedPreferences.getValueByName(getActivity(), "registerCode", -1L);
        if (time > 0) {
            mTvSend.setEnabled(false);
            mTimeSend = time;
            mHandler.post(mRunnable);
        }
    }

    /**
     * Reposts itself every 1000 ms until RESEND_MILLIS has passed since mTimeSend, then re-enables
     * the send view and restores its label.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long elapsed = now - mTimeSend;
            // Example: a send at time T keeps the view disabled until T + 60000, when this branch
            // ends the chain.
            if (elapsed >= RESEND_MILLIS) {
                mTvSend.setEnabled(true);
                mTvSend.setText(R.string.forgot_password_click_send);
            } else {
                // The cast applies to elapsed before the division. For example, 12 500 ms elapsed
                // gives 12500 / 1000 = 12, so 60 - 12 = 48 is shown.
                mTvSend.setText(getString(R.string.forgot_password_resend, (RESEND_MILLIS / 1000 - (int) elapsed / 1000)));
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Empty and malformed numbers are rejected with a toast before any request, so the server
        // is only asked for a code for a number that passes ValidateUtil.checkMobile.
        final String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        } else if (!ValidateUtil.checkMobile(phone)) {
            showToast("请输入正确的手机号码");
        } else {
            showProgress("正在发送验证码");
            NetApi.System.sendChangePassWordCode(phone, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        showToast("已发送验证码");
                        mTvSend.setEnabled(false);
                        // The time is saved before the countdown starts, so leaving and reopening
                        // the screen mid-countdown keeps resending blocked for the rest of the 60
                        // s.
                        mTimeSend = System.currentTimeMillis();
                        Handler_SharedPreferences.WriteSharedPreferences(getActivity(),
                                "registerCode", mTimeSend);
                        mHandler.post(mRunnable);
                    } else {
                        showToast(response.getMsg());
                    }
                }
            });
        }
    }

    /**
     * 确定
     */
    private void resetPassword() {
        String phone = mEtPhone.getText().toString();
        String password = mEtPassword.getText().toString();
        String code = mEtCode.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        } else if (!ValidateUtil.checkMobile(phone)) {
            showToast("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (password.length() < 6) {
            showToast("密码太短");
        } else if (password.length() > 16) {
            showToast("密码太长");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else {
            showProgress("请稍后");
            // Only the MD5 hash of the entered password is sent, never the plain text.
            NetApi.System.resetPassword(phone, code, MD5.Md5(password), new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        showToast("修改成功");
                        // A successful reset closes the screen; on failure the server's message is
                        // shown and the inputs stay for another try.
                        finish();
                    } else {
                        showToast(response.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener, so the view id picks between requesting a code and
        // submitting the reset.
        switch (v.getId()) {
            case R.id.tv_send: //发送验证码
                sendCode();
                break;
            case R.id.btn_send: //确定
                resetPassword();
                break;
        }
    }
}
