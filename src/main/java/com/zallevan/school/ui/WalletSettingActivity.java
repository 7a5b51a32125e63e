/*
 * Lets the user view and change a stored payout account number and name. On start it fetches the
 * saved values with forUserPayAccount and fills the two fields. The save button checks that both
 * fields are filled, then posts them with forSaveUserPayAccount. On success the screen closes, and
 * on failure the server's message is shown and the input stays for correction.
 */
package com.zallevan.school.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.vo.AlipayAccountVO;

@InjectLayer(parent = R.id.content, value = R.layout.activity_wallet_setting)
public class WalletSettingActivity extends ExtraActivity implements
		View.OnClickListener {

	@InjectView(R.id.et_name)
	private EditText mEtName;

	@InjectView(R.id.et_account)
	private EditText mEtAccount;

	@InjectView(R.id.btn_save)
	private Button mBtnSave;

	@InjectInit
	protected void init() {
		setTitle(R.string.wallet_setting);
		mBtnSave.setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		showProgress(R.string.loading);
		NetApi.User
				.forUserPayAccount(new ResponseListener<ResponseVo<AlipayAccountVO>>() {

					@Override
					public void onResponse(
							ResponseVo<AlipayAccountVO> responseVo) {
						hideProgress();
						if (responseVo.isSuccess()) {
							AlipayAccountVO alipayAccountVO = responseVo
									.getVo();
							// With no saved account the fields stay empty, so a first-time user
							// simply types new values.
							if (alipayAccountVO != null) {
								mEtAccount.setText(alipayAccountVO.alipayAccount);
								mEtName.setText(alipayAccountVO.alipayName);
							}
						}
					}
				});
	}

	private void saveData() {
		String account = mEtAccount.getText().toString();
		String name = mEtName.getText().toString();
		// Account is checked before name, so with both empty only the account prompt appears;
		// whitespace-only text is not empty and passes.
		if (TextUtils.isEmpty(account)) {
			showToast("请输入账户");
			return;
		}

		if (TextUtils.isEmpty(name)) {
			showToast("请输入姓名");
			return;
		}

		showProgress(R.string.loading);
		NetApi.User.forSaveUserPayAccount(account, name,
				new ResponseListener<Response>() {

					@Override
					public void onResponse(Response response) {
						hideProgress();
						if (response.isSuccess()) {
							showToast("保存成功");
							// The screen closes only on success; on failure it stays open with the
							// typed values kept.
							finish();
						} else {
							showToast(response.getMsg());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the save button is registered with this listener, so other ids fall through.
		switch (v.getId()) {
		case R.id.btn_save:
			saveData();
			break;

		default:
			break;
		}
	}
}
