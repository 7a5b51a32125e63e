/*
 * Binds comments on a skill to list rows, showing the commenter's avatar, name, comment time and
 * text.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.CommentVO;
import com.facebook.drawee.view.SimpleDraweeView;

public class SkillDetailedCommentAdapter extends BwAdapter<CommentVO, SkillDetailedCommentAdapter.ViewHolder> {
    public SkillDetailedCommentAdapter(Context context) {
        super(context, R.layout.list_item_skill_detailed);
    }

    @Override
    protected void deal(CommentVO item, ViewHolder viewHold, int position, View convertView) {
        // The avatar loads through the base adapter's download helper rather than
        // FaceBookImageUtil.
        download(viewHold.pic, item.userHead);
        viewHold.name.setText(item.userName);
        // The name view is selected when userSex is 0 and unselected for any other value, so the
        // two cases can be styled differently.
        viewHold.name.setSelected(item.userSex == 0);
        // The comment time is formatted by TypeTransfer.getTime, which needs the context.
        viewHold.date.setText(TypeTransfer.getTime(context, item.commentTime));
        viewHold.content.setText(item.commentText);
    }

    public class ViewHolder {
        @InjectView
        SimpleDraweeView pic;
        @InjectView
        TextView name;
        @InjectView
        TextView date;
        @InjectView
        TextView content;
    }
}
