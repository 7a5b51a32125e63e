/*
 * Pops up a small menu anchored to the top end of the window with follow, unfollow and message
 * options, and reports the choice as an integer code through OnChangeDialogListener. The isConcern
 * flag from the constructor decides which of the follow and unfollow views is visible. newInstance
 * shows the dialog, so onCreate runs and applies the flag.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.pc.util.Handler_System;
import com.zallevan.school.R;

public class UserCardHeadRightDialog extends Dialog {

    private boolean isConcern;
    private OnChangeDialogListener listener;

    public UserCardHeadRightDialog(Context context, boolean isConcern, OnChangeDialogListener listener) {
        super(context, R.style.dialog);
        this.isConcern = isConcern;
        this.listener = listener;
    }

    public static UserCardHeadRightDialog newInstance(Context context, boolean isConcern, OnChangeDialogListener listener) {
        UserCardHeadRightDialog dialog = new UserCardHeadRightDialog(context, isConcern, listener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_card_head_right);

        Window win = getWindow();
        // With gravity TOP|END, lp.x and lp.y act as offsets from the top and end edges; the
        // values 20 and 64 are passed through Handler_System.dip2px first.
        win.setGravity(Gravity.TOP | Gravity.END);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.x = Handler_System.dip2px(20);
        lp.y = Handler_System.dip2px(64);
        win.setAttributes(lp);

        View attention = findViewById(R.id.attention);
        View cancel_attention = findViewById(R.id.cancel_attention);
        View letter = findViewById(R.id.letter);

        // Exactly one of attention and cancel_attention is visible, chosen by isConcern; letter
        // keeps the visibility set in the layout.
        if (isConcern) {
            attention.setVisibility(View.GONE);
            cancel_attention.setVisibility(View.VISIBLE);
        } else {
            attention.setVisibility(View.VISIBLE);
            cancel_attention.setVisibility(View.GONE);
        }

        // With a null listener no click handlers are attached, so tapping an option does not close
        // the dialog.
        if (listener != null) {
            attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Codes are 0 for attention, 1 for cancel_attention and 2 for letter.
                    listener.change(0);
                    dismiss();
                }
            });


            cancel_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.change(1);
                    dismiss();
                }
            });

            letter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.change(2);
                    dismiss();
                }
            });
        }
    }

    public interface OnChangeDialogListener {
        /**
         * 改变
         *
         * @param type 对话框编号
         */
        public void change(int type);
    }
}
