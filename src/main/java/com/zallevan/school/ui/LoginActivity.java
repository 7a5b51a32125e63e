/*
 * Login screen: it checks that account and password are filled in, hashes the password with MD5,
 * and sends both with the push client id. On success the returned login data is stored in App and
 * the screen closes; on failure the server message is shown. The header's right button opens
 * registration, and a successful registration result logs in straight away.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.util.MD5;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.vo.LoginVO;
import com.igexin.sdk.PushManager;

@InjectLayer(parent = R.id.content, value = R.layout.activity_login)
public class LoginActivity extends ExtraActivity implements View.OnClickListener {
    @InjectView(R.id.et_account)
    private EditText mEtAccount;
    @InjectView(R.id.et_password)
    private EditText mEtPassword;
    @InjectView(R.id.btn_login)
    private Button mBtnLogin;
    @InjectView
    private View forgot_password;

    @InjectInit
    private void init() {
        setTitle(R.string.login);
        setRight("注册");
        mBtnLogin.setOnClickListener(this);
        forgot_password.setOnClickListener(this);
        // An already logged-in user never stays on this screen.
        if (App.getInstance().isLogin()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String mobile = mEtAccount.getText().toString();
                String password = mEtPassword.getText().toString();
                // The account is checked before the password, so only the first missing field is
                // reported.
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请输入用户名/手机号码");
                    break;
                } else if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                    break;
                }
                // Only the MD5 hash of the typed password is sent.
                doLogin(mobile, MD5.Md5(password));

                break;
            case R.id.forgot_password:
                ActivityUtils.showActivity(this, ForgotPasswordActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Registration returns "mobile" and "password", which are passed on as they are,
            // without the MD5 step the form applies; any request code is accepted.
            doLogin(data.getStringExtra("mobile"), data.getStringExtra("password"));
        }
    }

    @Override
    protected void onHeaderRightClick(View view) {
        super.onHeaderRightClick(view);
        // Request code 0; its result arrives in onActivityResult.
        startActivityForResult(new Intent(this, RegisterActivity.class), 0);
    }

    /**
     * The progress dialog is hidden on every response; success stores the LoginVO in App before
     * closing.
     */
    public void doLogin(String mobile, String password) {
        showProgress("正在登录");
        // Client id from the push SDK, sent so the server can link it to this login.
        String clientId = PushManager.getInstance().getClientid(this);
        NetApi.System.login(mobile, password, clientId, new ResponseListener<ResponseVo<LoginVO>>() {
            @Override
            public void onResponse(ResponseVo<LoginVO> response) {
                hideProgress();
                if (response.isSuccess()) {
                    App.getInstance().setLoginVO(response.getVo());
                    finish();
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }
}
