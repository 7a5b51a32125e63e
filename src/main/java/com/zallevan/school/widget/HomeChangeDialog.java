/*
 * Shows a two-option chooser dialog: tapping the demand view sends 0 and tapping the skill view
 * sends 1 to the listener, then the dialog closes. newInstance creates and shows it.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zallevan.school.R;

public class HomeChangeDialog extends Dialog {

	private OnChangeDialogListener changeDialogListener;

	public HomeChangeDialog(Context context, OnChangeDialogListener changeDialogListener) {
		super(context, R.style.dialog);
		this.changeDialogListener = changeDialogListener;
	}

	public static HomeChangeDialog newInstance(Context context, OnChangeDialogListener changeDialogListener) {
		HomeChangeDialog dialog = new HomeChangeDialog(context, changeDialogListener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_home_change);

		// Both options get handlers only when a listener was supplied; otherwise tapping them
		// neither reports a choice nor dismisses.
		if (changeDialogListener != null) {
			findViewById(R.id.demand).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeDialogListener.change(0);
					dismiss();
				}
			});

			findViewById(R.id.skill).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeDialogListener.change(1);
					dismiss();
				}
			});
		}
	}

	public interface OnChangeDialogListener {
		void change(int type);
	}
}
