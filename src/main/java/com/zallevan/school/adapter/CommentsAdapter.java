/*
 * Binds every CommentVO into a list_item_parttime_comment row: avatar, name, text, a star rating
 * from commentLevel, and the comment time. One SimpleDateFormat built with the default locale
 * formats the time for all rows.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.CommentVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommentsAdapter extends BwAdapter<CommentVO, CommentsAdapter.ViewHolder> {
    public class ViewHolder {
        @InjectView
        SimpleDraweeView iv_header;
        @InjectView
        TextView tv_name;
        @InjectView
        TextView tv_text;
        @InjectView
        RatingBar ratingBar;
        @InjectView
        TextView tv_time;
    }

    /**
     * Created once per adapter and reused by every bind instead of being built per row.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
    private Context context;


    public CommentsAdapter(Context context) {
        super(context, R.layout.list_item_parttime_comment);
        this.context = context;
    }

    @Override
    protected void deal(CommentVO vo, ViewHolder viewHold, int position, View convertView) {
        // commentTime is read as epoch milliseconds. "HH" is a 24-hour clock.
        viewHold.tv_time.setText(format.format(vo.commentTime));
        download(viewHold.iv_header,vo.userHead);
        // commentLevel goes straight to setRating, so the RatingBar's own star count and step
        // decide how it is drawn.
        viewHold.ratingBar.setRating(vo.commentLevel);
        viewHold.tv_text.setText(vo.commentText);
        viewHold.tv_name.setText(vo.userName);

    }

}
