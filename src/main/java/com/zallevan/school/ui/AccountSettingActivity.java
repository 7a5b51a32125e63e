/*
 * Shows the logged-in user's phone number and email from the login VO held by App. It also routes
 * clicks on the three rows.
 */
package com.zallevan.school.ui;

import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.vo.LoginVO;

/**
 * 账号设置
 */

@InjectLayer(parent = R.id.content, value = R.layout.activity_account_setting)
public class AccountSettingActivity extends ExtraActivity {

	@InjectView
	private TextView phone;
	@InjectView
	private TextView email;

	@InjectInit
	private void init() {
		setTitle("账号设置");
		// This expects a user to be logged in; there are no checks for a missing login VO.
		LoginVO vo = App.getInstance().getLoginVO();
		phone.setText(vo.userMobile);
		email.setText(vo.userEmail);
	}

	@InjectMethod(@InjectListener(ids = { R.id.pwd, R.id.phone, R.id.email }, listeners = OnClick.class))
	private void click(View view) {
		// Only the password row opens a screen (UpdatePasswordActivity); clicks on the phone and
		// email rows fall through to the default branch and do nothing.
		switch (view.getId()) {
		case R.id.pwd:
			ActivityUtils.showActivity(this, UpdatePasswordActivity.class);
			break;
		default:
			break;
		}
	}
}
