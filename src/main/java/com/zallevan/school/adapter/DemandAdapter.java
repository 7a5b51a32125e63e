/*
 * Fills each row of a mission list from a MissionVo, using one of two data shapes and one of three
 * status styles fixed at construction. The send flag picks where the row's fields live: on the
 * MissionVo itself, or nested under its missionBean. The type picks the status icon and whether
 * the invitation count is shown. Each bind also wires the avatar to open UserCardActivity for the
 * row's user.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.DictVo;
import com.zallevan.school.vo.MissionVo;
import com.facebook.drawee.view.SimpleDraweeView;

public class DemandAdapter extends BwAdapter<MissionVo, DemandAdapter.ViewHolder> {
    /**
     * True when rows read their fields from vo directly; false reads every field through
     * vo.missionBean.
     */
    private boolean send;
    /**
     * Status selector: 0 uses the going icon, 1 the finish icon and 2 the close icon; any other
     * value sets no icon.
     */
    private int type;

    public DemandAdapter(Context context, boolean send, int type) {
        super(context, R.layout.list_item_demand);
        this.send = send;
        this.type = type;
    }


    @Override
    protected void deal(final MissionVo vo, ViewHolder viewHold, int position, View convertView) {
        // Only type 0 makes invitation visible and fills the count; types 1 and 2 change just the
        // icon. The count comes from the same object that the send branch below reads.
        if (type == 0) {
            viewHold.sign_up.setImageResource(R.mipmap.ic_demand_list_going);
            viewHold.invitation.setVisibility(View.VISIBLE);
            if (send) {
                viewHold.count.setText(String.valueOf(vo.receptedCount));
            } else {
                viewHold.count.setText(String.valueOf(vo.missionBean.receptedCount));
            }
        } else if (type == 1) {
            viewHold.sign_up.setImageResource(R.mipmap.ic_demand_list_finish);
        } else if (type == 2) {
            viewHold.sign_up.setImageResource(R.mipmap.ic_demand_list_close);
        }

        if (send) {// 发出需求列表
            download(viewHold.pic, vo.userBean.userHeader);
            viewHold.name.setText(vo.userBean.userName);
            viewHold.age.setText(vo.userBean.userProfilesBean.getUserAge());
            // Selected only when userSex is 0; any other value clears the selected state, so a
            // reused row does not keep the previous user's state.
            viewHold.age.setSelected(vo.userBean.userSex == 0);
            viewHold.date.setText(TypeTransfer.getDate(vo.missionCreateTime));

            // serviceContentDicts is looked up in DictVoConfig; when no entry matches, info is
            // left untouched.
            DictVo dict = DictVoConfig.getDictById(vo.demandBean.serviceContentDicts);
            if (dict != null) {
                viewHold.info.setText(dict.name);
            }

            // The listener captures the final vo, so a tap opens the card for the user bound in
            // this call until the row is rebound and the listener is replaced.
            viewHold.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserCardActivity.class);
                    intent.putExtra("from", "dynamic");
                    intent.putExtra("userId", vo.userBean.userId);
                    context.startActivity(intent);
                }
            });
            viewHold.time.setText(TypeTransfer.getFullDateRange(vo.demandBean.startTime, vo.demandBean.endTime));
            viewHold.address.setText(vo.demandBean.address01);
        } else {// 我接收的需求列表
            download(viewHold.pic, vo.missionBean.userBean.userHeader);
            viewHold.name.setText(vo.missionBean.userBean.userName);
            viewHold.age.setText(vo.missionBean.userBean.userProfilesBean.getUserAge());
            viewHold.age.setSelected(vo.missionBean.userBean.userSex == 0);
            viewHold.date.setText(TypeTransfer.getDate(vo.missionBean.missionCreateTime));

            DictVo dict = DictVoConfig.getDictById(vo.missionBean.demandBean.serviceContentDicts);
            if (dict != null) {
                viewHold.info.setText(dict.name);
            }
            viewHold.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserCardActivity.class);
                    intent.putExtra("userId", vo.missionBean.userBean.userId);
                    intent.putExtra("from", "dynamic");
                    context.startActivity(intent);
                }
            });
            viewHold.time.setText(TypeTransfer.getFullDateRange(vo.missionBean.demandBean.startTime, vo.missionBean.demandBean.endTime));
            viewHold.address.setText(vo.missionBean.demandBean.address01);
        }
    }

    public class ViewHolder {
        @InjectView
        SimpleDraweeView pic;
        @InjectView
        TextView name, age, date, info, time, address, count;
        @InjectView
        ImageView sign_up;
        @InjectView
        View invitation;
    }
}
