/*
 * Adapter for followed users: binds each FollowVo's followed user into a
 * list_item_attention_people row with avatar, name, age, school and an identity badge. The "more"
 * button passes the item and its position to the OnMoreListener given at construction. Tapping the
 * avatar opens that user's card.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.vo.FollowVo;
import com.facebook.drawee.view.SimpleDraweeView;

public class AttentionPeopleAdapter extends
        BwAdapter<FollowVo, AttentionPeopleAdapter.ViewHolder> {
    /**
     * Implemented by the host to act on one row's "more" tap; it receives the bound item and its
     * position.
     */
    public interface OnMoreListener {
        void more(FollowVo followVo, int position);
    }

    private Context context;

    public class ViewHolder {
        @InjectView
        private SimpleDraweeView pic;
        @InjectView
        TextView name;
        @InjectView
        TextView age;
        @InjectView
        TextView school;
        @InjectView
        View more;
        @InjectView
        View identity;

    }

    /**
     * May be null, in which case "more" taps do nothing.
     */
    private OnMoreListener onMoreListener;

    public AttentionPeopleAdapter(Context context, OnMoreListener onMoreListener) {
        super(context, R.layout.list_item_attention_people);
        this.onMoreListener = onMoreListener;
        this.context = context;
    }

    @Override
    protected void deal(final FollowVo vo, final ViewHolder viewHold,
                        final int position, View convertView) {
        download(viewHold.pic, vo.userFollowBean.userHeader);
        viewHold.name.setText(vo.userFollowBean.userName);
        viewHold.age.setText(vo.userFollowBean.userProfilesBean.getUserAge());
        // The selected state follows userSex == 0 and is set on every bind, so reused rows are
        // reset.
        viewHold.age.setSelected(vo.userFollowBean.userSex == 0);
        viewHold.school.setText(vo.userFollowBean.userSchool);
        // isAuth is compared with the string "true"; any other value hides the badge.
        viewHold.identity.setVisibility(vo.userFollowBean.isAuth.equals("true") ? View.VISIBLE : View.GONE);
        // 绑定事件
        viewHold.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreListener != null) {
                    onMoreListener.more(vo, position);
                }
            }
        });


        viewHold.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserCardActivity.class);
                intent.putExtra("userId", vo.userFollowBean.userId);
                context.startActivity(intent);
            }
        });

    }

    @Override
    protected void download(SimpleDraweeView view, String url) {
        super.download(view, url);

    }

}
