/*
 * Shows at most six CommentVO entries in list_item_comment rows with avatar, name, time text and
 * comment body. Tapping an avatar first calls missPop on DynamicDetailActivity and then opens the
 * commenter's user card. The context used there must therefore be a DynamicDetailActivity, or the
 * cast fails.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.ui.DynamicDetailActivity;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.CommentVO;
import com.facebook.drawee.view.SimpleDraweeView;

public class CommentAdapter extends BwAdapter<CommentVO, CommentAdapter.ViewHolder> {
    public class ViewHolder {
        @InjectView(R.id.iv_header)
        SimpleDraweeView ivHeader;
        @InjectView(R.id.tv_name)
        TextView tvName;
        @InjectView(R.id.tv_text)
        TextView tvText;
        @InjectView(R.id.tv_time)
        TextView tvTime;
    }

    public CommentAdapter(Context context) {
        super(context, R.layout.list_item_comment);
    }

    @Override
    public int getCount() {
        // Caps the row count: with 10 comments the list shows 6, and with 4 it shows 4.
        return Math.min(super.getCount(), 6);
    }

    @Override
    protected void deal(final CommentVO commentVO, ViewHolder viewHold, int position, View convertView) {
        download(viewHold.ivHeader, commentVO.userHead);
        viewHold.tvName.setText(commentVO.userName);
        // The name's selected state follows userSex == 0 and is reset on each bind.
        viewHold.tvName.setSelected(commentVO.userSex == 0);
        viewHold.tvTime.setText(TypeTransfer.getTime(context,commentVO.commentTime));
        viewHold.tvText.setText(commentVO.commentText);
        // The popup is dismissed before the new activity starts, within the same tap.
        viewHold.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DynamicDetailActivity)context).missPop();
                Intent intent = new Intent(v.getContext(), UserCardActivity.class);
                intent.putExtra("userId", commentVO.userId);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void download(SimpleDraweeView view, String url) {
        super.download(view, url);
    }
}
