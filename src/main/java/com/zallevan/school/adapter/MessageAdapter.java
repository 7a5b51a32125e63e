/*
 * Renders one message list whose kind is fixed by the title string given at construction: the
 * constructor picks a bundled icon for that kind, and deal fills each row with send time, title,
 * icon, unread badge and content. System, part-time and demand rows show the message title with
 * the shared icon, while private letters show the other party's name and avatar. A title matching
 * none of the four literals leaves imageUri null and fills only date, badge and content.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.vo.MessageVo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageAdapter extends BwAdapter<MessageVo, MessageAdapter.ViewHolder> {
    private String title;
    /**
     * Produces minute-precision text of the form year-month-day hour:minute in the device's
     * default locale, shared by all rows.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());
    private Uri imageUri;
    private Context context;


    public MessageAdapter(Context context, String title) {
        super(context, R.layout.list_item_message);
        this.title = title;
        switch (title) {
            case "系统消息":
                imageUri = Uri.parse("res://com.zallevan.school/" + R.mipmap.ic_message_system);
                break;
            case "私信":
                imageUri = Uri.parse("res://com.zallevan.school/" + R.mipmap.ic_message_letter);
                break;
            case "兼职消息":
                imageUri = Uri.parse("res://com.zallevan.school/" + R.mipmap.ic_message_part_time);
                break;
            case "需求消息":
                imageUri = Uri.parse("res://com.zallevan.school/" + R.mipmap.ic_message_demand);
                break;
        }
        this.context = context;

    }

    @Override
    protected void deal(final MessageVo vo, ViewHolder viewHold, int position,
                        View convertView) {
        viewHold.date.setText(format.format(vo.sendTime));
        switch (title) {
            case "系统消息":
                viewHold.title.setText(vo.title);
                // Calls NetApi to clear the "system" message count with no callback; this runs
                // each time a system row is bound, not once per list.
                NetApi.Message.clearMessageCount("system", null);
                FaceBookImageUtil.display(imageUri, viewHold.image);
                break;
            case "私信":
                long loginId = App.getInstance().getLoginVO().userId;
                // The row shows whoever is not the logged-in user: when the current user sent the
                // message, the recipient's name and avatar appear and tapping the avatar opens
                // that recipient's UserCardActivity.
                if (loginId == vo.fromUsersBean.userId) {
                    viewHold.title.setText(vo.toUsersBean.userName);
                    download(viewHold.image, vo.toUsersBean.userHeader);
                    // A new listener is set on each bind, replacing any listener left by the
                    // message previously shown in this reused row.
                    viewHold.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UserCardActivity.class);
                            intent.putExtra("userId", vo.toUsersBean.userId);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    viewHold.title.setText(vo.fromUsersBean.userName);
                    download(viewHold.image, vo.fromUsersBean.userHeader);
                    // No avatar tap of its own (a reused row may hold a sent message's): the tap opens the row.
                    viewHold.image.setOnClickListener(null);
                    viewHold.image.setClickable(false);
                }
                break;
            case "兼职消息":
                viewHold.title.setText(vo.title);
                FaceBookImageUtil.display(imageUri, viewHold.image);
                break;
            case "需求消息":
                viewHold.title.setText(vo.title);
                FaceBookImageUtil.display(imageUri, viewHold.image);
                break;

        }
        // Set on every bind because rows are reused and a stale badge would otherwise stay
        // visible.
        viewHold.badge.setVisibility(vo.isNew ? View.VISIBLE : View.GONE);
        viewHold.content.setText(vo.content);
    }

    public class ViewHolder {
        @InjectView
        SimpleDraweeView image;
        @InjectView
        TextView title;
        @InjectView
        TextView date;
        @InjectView
        TextView content;
        @InjectView
        View badge;
    }



}
