/*
 * Asks for a whole-number withdrawal amount and checks it against a minimum of 5 and the balance
 * passed in. An accepted amount goes to OnCustomDialogListener.positive, and then the dialog
 * closes. newInstance builds and shows the dialog; onCreate then puts 0 in the field and sets the
 * button labels.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.library.util.NumberUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.library.util.ToastUtil;
import com.zallevan.school.R;

/**
 * 提现
 */
public class WithdrawDialog extends Dialog {
    /**
     * Balance the entered amount is compared against; it is shown with two decimals in the
     * over-limit message.
     */
    private double money;
    private OnCustomDialogListener customDialogListener;

    public WithdrawDialog(Context context, double money, OnCustomDialogListener customDialogListener) {
        super(context, R.style.dialog);
        this.money = money;
        this.customDialogListener = customDialogListener;
    }

    public static WithdrawDialog newInstance(Context context, double money, OnCustomDialogListener customDialogListener) {
        WithdrawDialog dialog = new WithdrawDialog(context, money, customDialogListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdraw);

        final EditText edit = (EditText) findViewById(R.id.edit);
        TextView positive = (TextView) findViewById(R.id.positive);
        TextView negative = (TextView) findViewById(R.id.negative);

        edit.setText("0");
        positive.setText("确定");
        negative.setText("取消");

        // Both button handlers are set only when a listener exists; with null, neither button
        // reacts.
        if (customDialogListener != null) {
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field starts as 0, which is not blank, so an untouched dialog reaches
                    // the d < 5 minimum message rather than the blank message.
                    if (!TextUtil.isBlank(edit)) {
                        int d = Integer.parseInt(edit.getText().toString());
                        if (d < 5) {
                            ToastUtil.show("余额最低额度为5元");
                        } else if (money >= d) {
                            customDialogListener.positive(d);
                            dismiss();
                        } else {
                            ToastUtil.show("提现金额不能大于" + NumberUtil.format(money, 2));
                        }
                    } else {
                        ToastUtil.show("金额不能为0");
                    }
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the dialog; the listener is not called.
                    dismiss();
                }
            });
        }
    }

    /**
     * 自定义对话框监听事件
     */
    public interface OnCustomDialogListener {
        /**
         * 确定
         *
         * @param money 提现金额
         */
        public void positive(int money);
    }
}
