/*
 * Changes the account password from three input fields after local checks. Tapping save runs the
 * checks in a fixed order and shows the first one that fails as a toast. Only when all of them
 * pass are the old and new passwords hashed with the library's MD5 helper and sent. On success the
 * screen shows a toast and closes.
 */
package com.zallevan.school.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.MD5;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;

/**
 * 修改密码Activity
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_update_password)
public class UpdatePasswordActivity extends ExtraActivity {
    @InjectView
    private EditText old_pwd;
    @InjectView
    private EditText new_pwd;
    @InjectView
    private EditText confirm_pwd;

    @InjectInit
    private void init() {
        setTitle("密码设置");
    }

    /**
     * 保存方法
     */
    private void save() {
        String passwordOld = old_pwd.getText().toString();
        String password = new_pwd.getText().toString();
        String passwordSure = confirm_pwd.getText().toString();
        // Checks run in this order: old password present, new differs from old, old length 6 to
        // 16, new present, new length 6 to 16, confirmation matches. Because the difference check
        // comes first, old "abc" with new "abc" reports that the passwords must differ, not that
        // they are too short.
        if (TextUtils.isEmpty(passwordOld)) {
            showToast("请输入旧密码");
        } else if (password.equals(passwordOld)) {
            showToast("新密码和旧密码不能一样");
        } else if (passwordOld.length() < 6) {
            showToast("密码太短");
        } else if (passwordOld.length() > 16) {
            showToast("密码太长");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入新密码");
        } else if (password.length() < 6) {
            showToast("密码太短");
        } else if (password.length() > 16) {
            showToast("密码太长");
        } else if (!password.equals(passwordSure)) {
            showToast("两次密码输入不同");
        } else {
            showProgress("正在修改");
            // Both values are hashed before the call. On failure the server's message is shown as
            // it is, and the screen stays open for another try.
            NetApi.System.changePassword(MD5.Md5(passwordOld), MD5.Md5(password), new ResponseListener<Response>() {

                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        showToast("修改成功");
                        finish();
                    } else {
                        showToast(response.getMsg());
                    }
                }
            });
        }
    }

    @InjectMethod(@InjectListener(
            ids = R.id.save, listeners = OnClick.class))
    private void click(View view) {
        // The switch has a single case. A further button needs its id added both to the ids above
        // and here.
        switch (view.getId()) {
            case R.id.save://保存

                save();
                break;
        }
    }
}
