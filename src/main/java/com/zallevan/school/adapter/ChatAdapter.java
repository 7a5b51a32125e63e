/*
 * Binds MessageVo rows in two modes chosen at construction. With letter false, a row shows the
 * message's idea text on the from side and, when present, the automatic reply on the to side with
 * an empty avatar URL. With letter true, each message goes on the from side if the logged-in user
 * sent it, otherwise on the to side. Every fifth position shows a send-time header. Taps on the
 * bubbles open UserCardActivity.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.vo.MessageVo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ChatAdapter extends BwAdapter<MessageVo, ChatAdapter.ViewHolder> {
    /**
     * Logged-in user's id, read once in the constructor, so App must hold a non-null LoginVO when
     * the adapter is built.
     */
    private long userId;

    private boolean letter;

    private int num = 5;

    private DateFormat formatDay;

    private DateFormat formatHour;

    private final Uri imageUri;

    public class ViewHolder {
        @InjectView
        TextView from_text;
        @InjectView
        TextView to_text;
        @InjectView
        TextView tv_week;
        @InjectView
        SimpleDraweeView from_head;
        @InjectView
        SimpleDraweeView to_head;
        @InjectView
        View from;
        @InjectView
        View to;
        @InjectView
        View ll_timeShow;
        @InjectView
        View space;

    }

    public ChatAdapter(Context context, boolean letter) {
        super(context, R.layout.list_item_chat);
        this.letter = letter;
        userId = App.getInstance().getLoginVO().userId;
        imageUri = Uri.parse("res://com.zallevan.school/2130903263");
    }

    @Override
    protected void deal(final MessageVo data, ViewHolder viewHold, int position,
                        View convertView) {

        // Rebuilt on every bind. The pattern gives month-day, then a 24-hour time, separated by
        // two spaces.
        formatDay = new SimpleDateFormat("MM-dd  HH:mm");

        if (!letter) {
            // An empty auto-reply hides the to side; ideaAutoReply has to be non-null for this
            // comparison.
            if (data.ideaAutoReply.equals("")) {
                viewHold.to.setVisibility(View.GONE);
            } else {
                viewHold.to.setVisibility(View.VISIBLE);
            }
            // The reply side gets an empty URL, so only the default image passed in download
            // applies.
            download(viewHold.to_head, "");
            download(viewHold.from_head, data.userBean.userHeader);
            viewHold.to_text.setText(data.ideaAutoReply);
            viewHold.from_text.setText(data.ideaDesc);
        } else {
            // Letter mode hides the spacer and shows exactly one side, picked by comparing the
            // sender's id with the logged-in userId.
            viewHold.space.setVisibility(View.GONE);
            if (userId == data.fromUsersBean.userId) {
                viewHold.from.setVisibility(View.VISIBLE);
                viewHold.to.setVisibility(View.GONE);
                download(viewHold.from_head, data.fromUsersBean.userHeader);
                viewHold.from_text.setText(data.content);
            } else {
                viewHold.from.setVisibility(View.GONE);
                viewHold.to.setVisibility(View.VISIBLE);
                download(viewHold.to_head, data.fromUsersBean.userHeader);
                viewHold.to_text.setText(data.content);
            }
        }
        // Opens the card for the stored userId, which is the logged-in user's id in both modes.
        viewHold.from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), UserCardActivity.class);
                intent.putExtra("from", "dynamic");
                intent.putExtra("userId", userId);
                v.getContext().startActivity(intent);
            }
        });
        // Only letter mode attaches a handler to the to side; it opens the card of the message's
        // sender.
        if (letter) {
            viewHold.to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), UserCardActivity.class);
                    intent.putExtra("from", "dynamic");
                    intent.putExtra("userId", data.fromUsersBean.userId);
                    v.getContext().startActivity(intent);
                }
            });
        }

        // 每5条显示一次时间
        if (position % 5 == 0) {
            viewHold.ll_timeShow.setVisibility(View.VISIBLE);
            viewHold.tv_week.setText(formatDay.format(data.sendTime));
        } else {
            viewHold.ll_timeShow.setVisibility(View.GONE);
        }
        num++;

    }

    @Override
    protected void download(SimpleDraweeView view, String url) {
        // A null URL becomes an empty string, and every avatar is given ic_my_point_user_default
        // as its default image.
        super.download(view, url == null ? "" : url, R.mipmap.ic_my_point_user_default);
    }
}
