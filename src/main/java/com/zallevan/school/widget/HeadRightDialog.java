/*
 * Shows a small menu dialog pinned near the window's top end corner with share, black, report and
 * delete entries. The self and fromUser flags decide which entries are visible. Each tap sends a
 * fixed integer code to the listener and closes the dialog: 0 share, 1 black, 2 report, 3 delete.
 * newInstance creates and shows the dialog in one call.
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

public class HeadRightDialog extends Dialog {

	private boolean self;
	private boolean fromUser;
	private OnChangeDialogListener listener;

	public HeadRightDialog(Context context, boolean self, boolean fromUser, OnChangeDialogListener listener) {
		super(context, R.style.dialog);
		this.self = self;
		this.fromUser = fromUser;
		this.listener = listener;
	}

	public static HeadRightDialog newInstance(Context context, boolean self, boolean fromUser, OnChangeDialogListener listener) {
		HeadRightDialog dialog = new HeadRightDialog(context, self, fromUser, listener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_head_right);

		Window win = getWindow();
		// With END and TOP gravity, params.x and params.y act as offsets from the end and top
		// edges; y is computed from 48 + 16 = 64 before conversion.
		win.setGravity(Gravity.END | Gravity.TOP);
		WindowManager.LayoutParams params = win.getAttributes();
		params.x = Handler_System.dip2px(20);
		params.y = Handler_System.dip2px(48 + 16);
		win.setAttributes(params);

		View share = findViewById(R.id.share);
		View black = findViewById(R.id.black);
		View report = findViewById(R.id.report);
		View delete = findViewById(R.id.delete);

		// The black entry is always hidden, so in practice its code 1 is never sent.
		black.setVisibility(View.GONE);

		// self chooses delete over report. The fromUser check then hides report in every case; for
		// example, self=false and fromUser=false leaves only share visible.
		if (self) {
			report.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
		} else {
			report.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
		}

		if(!fromUser){
			report.setVisibility(View.GONE);
		}

		// Clicks are wired only when a listener exists; without one, the entries do nothing.
		if (listener != null) {
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.change(0);
					dismiss();
				}
			});

			black.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.change(1);
					dismiss();
				}
			});

			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.change(2);
					dismiss();
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.change(3);
					dismiss();
				}
			});
		}
	}

	/**
	 * Receives 0 for share, 1 for black, 2 for report or 3 for delete.
	 */
	public interface OnChangeDialogListener {
		void change(int type);
	}
}
