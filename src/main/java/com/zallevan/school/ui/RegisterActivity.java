/*
 * Runs the phone-number sign-up screen. The send button validates the number and requests an SMS
 * code. A 60-second countdown, driven by mRunnable on mHandler, then blocks resending. The send
 * time is saved under the "registerCode" preference so that a reopened screen resumes the
 * countdown. The register button validates the phone, password length and code, hashes the
 * password with MD5 and submits it. On success it logs in with the same hash, closes LoginActivity
 * and moves on to RegisterEditInfoActivity.
 */
package com.zallevan.school.ui;

import android.content.Intent;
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
import com.android.pc.util.Handler_System;
import com.android.pc.util.MD5;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.BWActivityManager;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.ValidateUtil;
import com.zallevan.school.vo.LoginVO;
import com.igexin.sdk.PushManager;

/**
 * 注册界面
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_register)
public class RegisterActivity extends ExtraActivity implements View.OnClickListener {

    @InjectView(R.id.et_phone)
    private EditText mEtPhone;

    @InjectView(R.id.et_code)
    private EditText mEtCode;

    @InjectView(R.id.et_password)
    private EditText mEtPassword;

    @InjectView(R.id.et_invite_code)
    private EditText mEtInviteCode;

    @InjectView(R.id.tv_send)
    private TextView mTvSend;

    @InjectView(R.id.tv_see_more_agree_on)
    private TextView mTvMoreAgreeOn;

    @InjectView(R.id.btn_register)
    private Button mBtnRegister;

    /**
     * 用户注册手机号码
     */
    private String mMobile;

    /**
     * 用户注册登录的密码
     */
    private String mPassword;

    /**
     * 重发间隔（毫秒）
     */
    private static final int RESEND_MILLIS = 60000;

    /**
     * 记录时间
     */
    private long mTimeSend;

    /**
     * 线程的句柄
     */
    private Handler mHandler;

    @InjectInit
    private void init() {
        setTitle("快速注册");
        setRight("登录");
        mTvSend.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTvMoreAgreeOn.setOnClickListener(this);
        // mHandler must exist before mRunnable is posted, both here and from the send-code
        // callback.
        mHandler = new Handler();
        // Restores a countdown that is still running. The default of -1 means no code was sent.
        // Any saved time above zero makes mRunnable work out the remaining seconds from that
        // timestamp, and it restores the send label once 60 s have passed.
        long time = (Long) Handler_SharedPreferences.getValueByName(getActivity(), "registerCode", -1L);
        if(time > 0) {
            mTimeSend = time;
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:

                sendCode();

                break;
            case R.id.tv_see_more_agree_on:

                Intent intent = new Intent(this, AgreeOnDetailActivity.class);
                intent.putExtra("title","用户协议");
                // The agreement page is resolved against the "school.server" system property, with
                // a built-in base used when the property is unset.
                intent.putExtra("webUrl",System.getProperty("school.server", "https://203.0.113.10:9080/") + "static/app/agreement.html");
                startActivity(intent);
                break;

            case R.id.btn_register:

                doRegister();

                break;
        }
    }

    @Override
    protected void onHeaderRightClick(View view) {
        // The right header label reads "登录", and pressing it simply goes back to the previous
        // screen.
        onBackPressed();
    }

    /**
     * 发送短信验证码
     */
    private void sendCode() {

        String mobile = mEtPhone.getText().toString();

        // Emptiness is checked first, so an empty field gets the "enter a number" prompt rather
        // than the "invalid number" one.
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号码");
            return;
        } else if (!ValidateUtil.checkMobile(mobile)) {
            showToast("请输入正确的手机号码");
            return;
        }

        showProgress("正在发送验证码");

        NetApi.System.sendRegisterCode(mobile, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    showToast("已发送验证码");
                    // Disables resend and persists the send time, so the 60 s countdown survives
                    // leaving and reopening this screen.
                    mTvSend.setEnabled(false);
                    mTimeSend = System.currentTimeMillis();
                    Handler_SharedPreferences.WriteSharedPreferences(getActivity(), "registerCode", mTimeSend);
                    mHandler.post(mRunnable);
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * 用户注册
     */
    private void doRegister() {

        String mobile = mEtPhone.getText().toString();
        String password = mEtPassword.getText().toString();
        String inviteCode = mEtInviteCode.getText().toString();
        String validateCode = mEtCode.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号码");
            return;
        } else if (!ValidateUtil.checkMobile(mobile)) {
            showToast("请输入正确的手机号码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        } else if (password.length() < 6) {
            showToast("密码至少6位");
            return;
        } else if (password.length() > 16) {
            showToast("密码太长");
            return;
        } else if (TextUtils.isEmpty(validateCode)) {
            showToast("请输入验证码");
            return;
        }

        showProgress("正在注册");

        String aDevice = Handler_System.getUA();

        // Only the MD5 hash is sent. It is kept in mPassword together with mMobile so that the
        // callback logs in with exactly the values that were registered.
        mPassword = MD5.Md5(password);
        mMobile = mobile;

        NetApi.System.register(mMobile, validateCode, mPassword, inviteCode, aDevice, new ResponseListener<ResponseVo<LoginVO>>() {
            @Override
            public void onResponse(ResponseVo<LoginVO> response) {
                hideProgress();
                if (response.isSuccess()) {
                    // Login runs asynchronously and only stores the LoginVO in App. Navigation to
                    // the profile screen happens at once, without waiting for it.
                    doLogin(mMobile, mPassword);
                    showToast("注册成功");
                    BWActivityManager.getInstance().finishActivity(LoginActivity.class);
                    ActivityUtils.skipActivity(getActivity(),RegisterEditInfoActivity.class); //跳转到完善资料
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * 注册完成后进行登录
     */
    public void doLogin(final String mobile, final String password) {

        // The push SDK's client id for this device is passed along with the login request.
        String cid = PushManager.getInstance().getClientid(this);

        NetApi.System.login(mobile, password, cid, new ResponseListener<ResponseVo<LoginVO>>() {
            @Override
            public void onResponse(ResponseVo<LoginVO> response) {
                if (response.isSuccess()) {
                    // A failed login is ignored here; no message is shown.
                    App.getInstance().setLoginVO(response.getVo());
                }
            }
        });
    }

    /**
     * 发送验证码的定时器
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            // Remaining seconds are 60 minus the whole elapsed seconds: an elapsed 12500 ms gives
            // 12, so the label shows 48. The runnable reposts itself every second until 60000 ms
            // have elapsed, then restores the send label and enables the view.
            long elapsed = time - mTimeSend;
            if (elapsed >= RESEND_MILLIS) {
                mTvSend.setEnabled(true);
                mTvSend.setText(R.string.register_click_send);
            } else {
                mTvSend.setText(getString(R.string.register_resend, (RESEND_MILLIS / 1000) - ((int) elapsed / 1000)));
                mHandler.postDelayed(mRunnable,1000);
            }
        }
    };

}
