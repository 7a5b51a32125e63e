/*
 * Shows an action dialog for a photo with see and delete options. Each option calls the listener
 * when one is set and closes the dialog in every case. A trailing boolean flag passed to
 * newInstance or the constructor can hide the delete option.
 */
package com.zallevan.school.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zallevan.school.R;

public class PhotoDialog extends Dialog {

	private OnSelectListener listener;
    /**
     * Only the first flag is read, and true hides delete. Calling with no flags gives an empty
     * array, which is why the length is checked first.
     */
    private boolean[] additional;

    public static PhotoDialog newInstance(Context context, OnSelectListener listener, boolean... additional) {
        PhotoDialog dialog = new PhotoDialog(context, listener, additional);
        dialog.show();
        return dialog;
    }

    public PhotoDialog(Context context, OnSelectListener listener, boolean... additional) {
		super(context, R.style.dialog);
		this.listener = listener;
        this.additional = additional;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_pick_photo);

		View see = findViewById(R.id.see);
		View delete = findViewById(R.id.delete);

        if (additional.length > 0 && additional[0]) {
            delete.setVisibility(View.GONE);
        }

		// Unlike the other handlers here, these are attached even without a listener, so a tap
		// always closes the dialog.
		see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.see();
				}
				dismiss();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.delete();
				}
				dismiss();
			}
		});
	}

	/**
	 * see and delete each fire once per tap, before the dialog closes.
	 */
	public interface OnSelectListener {
		void see();
		void delete();
	}
}
