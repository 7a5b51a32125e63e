/*
 * Shows a popup with praise and reply actions next to an anchor view. The constructor inflates the
 * content, sets the touch and focus behaviour, and wires both buttons. show(view, isPraise)
 * updates the praise button's label and selected state and then drops the popup to the left of and
 * above the anchor. Both handlers read the listener field at click time, so setOnMoreClickListener
 * works whether it is called before or after show.
 */
package com.zallevan.school.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.util.Handler_System;
import com.zallevan.school.R;

public class PopupDynamicMore extends PopupWindow {

	private Context mContext;
	private OnMoreClickListener onMoreClickListener;
	private TextView praise;
	private TextView reply;

	public PopupDynamicMore(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public PopupDynamicMore(Context context, int width, int height) {
		super(context);

		mContext = context;

		// Focusable and outside-touchable, together with the background drawable set below, let a
		// touch outside the popup close it.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(width);
		setHeight(height);

		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#575959")));

		setAnimationStyle(R.style.PopupAnimation);

		setContentView(LayoutInflater.from(mContext).inflate(R.layout.pop_circle_more, (ViewGroup) getContentView(), false));

		praise = (TextView) getContentView().findViewById(R.id.praise);
		reply = (TextView) getContentView().findViewById(R.id.reply);

		praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMoreClickListener != null) {
					onMoreClickListener.onPraise();
				}
				// Every action closes the popup after notifying the listener, whether or not one
				// is set.
				dismiss();
			}
		});

		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMoreClickListener != null) {
					onMoreClickListener.onReply();
				}
				dismiss();
			}
		});
	}

	public void setOnMoreClickListener(OnMoreClickListener l) {
		onMoreClickListener = l;
	}

	/**
	 * isPraise true marks the button selected and shows the cancel label; false shows the praise
	 * label.
	 */
	public void show(View view, boolean isPraise) {
		praise.setSelected(isPraise);
		praise.setText(isPraise ? "取消" : "赞");

		// The negative offsets shift the popup left by dip2px(100) and up by half the anchor
		// height plus dip2px(14); for an anchor 80 px tall, y is 40 plus the converted 14.
		int x = Handler_System.dip2px(100);
		int y = view.getHeight() / 2 + Handler_System.dip2px(14);

		showAsDropDown(view, -x, -y);
	}

	public interface OnMoreClickListener {
		void onPraise();
		void onReply();
	}
}
