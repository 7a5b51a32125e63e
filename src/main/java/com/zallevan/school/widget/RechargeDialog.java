/*
 * Shows a recharge amount dialog prefilled with 50 and two payment buttons. Each button validates
 * the field and, when the amount is positive, calls alipay or wechat on the listener with the
 * amount as an int and closes the dialog. newInstance creates and shows the dialog in one call.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zallevan.library.util.TextUtil;
import com.zallevan.library.util.ToastUtil;
import com.zallevan.school.R;

public class RechargeDialog extends Dialog {

	private OnCustomDialogListener customDialogListener;

	public RechargeDialog(Context context, OnCustomDialogListener customDialogListener) {
		super(context, R.style.dialog);
		this.customDialogListener = customDialogListener;
	}

	public static RechargeDialog newInstance(Context context, OnCustomDialogListener customDialogListener) {
		RechargeDialog dialog = new RechargeDialog(context, customDialogListener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_recharge);

		final EditText edit = (EditText) findViewById(R.id.edit);

		edit.setText("50");
		// Position 2 places the cursor after the two characters of "50"; changing the default text
		// needs a matching index.
		edit.setSelection(2);

		// Without a listener, neither payment button gets a handler.
		if (customDialogListener != null) {
			findViewById(R.id.alipay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A blank field shows one toast and a non-positive number shows another, and
					// in both cases the dialog stays open; "0" stays open, while "50" sends 50.
					if (!TextUtil.isBlank(edit)) {
						int d = Integer.parseInt(edit.getText().toString());
						if (d > 0) {
							customDialogListener.alipay(d);
							dismiss();
						} else {
							ToastUtil.show("充值金额必须大于0");
						}
					} else {
						ToastUtil.show("金额不能为0");
					}
				}
			});

			findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same checks as the other button; only the listener method differs.
					if (!TextUtil.isBlank(edit)) {
						int d = Integer.parseInt(edit.getText().toString());
						if (d > 0) {
							customDialogListener.wechat(d);
							dismiss();
						} else {
							ToastUtil.show("充值金额必须大于0");
						}
					} else {
						ToastUtil.show("金额不能为0");
					}
				}
			});
		}
	}

	/**
	 * Both methods receive an amount that has already passed the positive check.
	 */
	public interface OnCustomDialogListener {
		void alipay(int price);
		void wechat(int price);
	}
}
