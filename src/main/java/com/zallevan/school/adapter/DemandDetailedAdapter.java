/*
 * Shows the applicants for one mission, one MissionVo per row, with message, dial, choose, pay and
 * review actions on each. receiptorType decides which of the three action views is visible.
 * Choosing an applicant calls confirmAcceptedMission; on success the row's receiptorType is set to
 * accepted locally and the list is redrawn, so the same row then shows pay instead of selected.
 * Listeners capture the row's vo and are set again on every bind.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.android.pc.util.Handler_TextStyle;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.app.ui.BaseActivity;
import com.zallevan.school.R;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.ui.DynamicReplyActivity;
import com.zallevan.school.ui.PayOffActivity;
import com.zallevan.school.ui.PrivateMessageActivity;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.DictVo;
import com.zallevan.school.vo.MissionVo;
import com.facebook.drawee.view.SimpleDraweeView;

public class DemandDetailedAdapter extends BwAdapter<MissionVo, DemandDetailedAdapter.ViewHolder> {

    public DemandDetailedAdapter(Context context) {
        super(context, R.layout.list_item_demand_detailed);
    }

    @Override
    protected void deal(final MissionVo vo, ViewHolder viewHold, int position, View convertView) {
        download(viewHold.pic, vo.userBean.userHeader);
        viewHold.name.setText(vo.userBean.userName);
        viewHold.age.setText(vo.userBean.userProfilesBean.getUserAge());
        viewHold.age.setSelected(vo.userBean.userSex == 0);
        viewHold.money.setText(vo.getPrice());
        DictVo dict = DictVoConfig.getDictById(vo.receptPriceDictId);
        if (dict != null) {
            viewHold.unit.setText(dict.name);
        }
        viewHold.date.setText(TypeTransfer.getDate(vo.receiptorTime));

        // 服务留言
        Handler_TextStyle textStyle = new Handler_TextStyle("服务留言：" + vo.receptContent);
        // The first five characters get the light color. That covers the prefix, which is four
        // characters plus the full-width colon, while receptContent keeps the default color.
        textStyle.setForegroundColor(R.color.font_light_color, 0, 5);
        viewHold.content.setText(textStyle.getSpannableString());
        // identity shows only when isAuth equals the string true; skills follows the boolean
        // isSkillAuth.
        viewHold.identity.setVisibility(vo.userBean.isAuth.equals("true") ? View.VISIBLE : View.GONE);
        viewHold.skills.setVisibility(vo.skillBean.isSkillAuth ? View.VISIBLE : View.GONE);

        // active shows selected, accepted shows pay and payed shows evaluation, each hiding the
        // other two. Any other value leaves all three as the reused view last had them.
        switch (vo.receiptorType) {
            case "active":
                viewHold.selected.setVisibility(View.VISIBLE);
                viewHold.pay.setVisibility(View.GONE);
                viewHold.evaluation.setVisibility(View.GONE);
                break;
            case "accepted":
                viewHold.selected.setVisibility(View.GONE);
                viewHold.pay.setVisibility(View.VISIBLE);
                viewHold.evaluation.setVisibility(View.GONE);
                break;
            case "payed":
                viewHold.selected.setVisibility(View.GONE);
                viewHold.pay.setVisibility(View.GONE);
                viewHold.evaluation.setVisibility(View.VISIBLE);
                break;
        }

        viewHold.letter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PrivateMessageActivity.class);
                intent.putExtra("user", vo.userBean);
                v.getContext().startActivity(intent);
            }
        });

        viewHold.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; NEW_TASK lets the activity start from the view's context.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vo.userBean.userMobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });

        viewHold.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the row's view to sit inside a BaseActivity; otherwise the cast throws
                // ClassCastException.
                final BaseActivity activity = (BaseActivity) v.getContext();
                activity.showProgress("请稍后");
                // Sends the mission id and this applicant's user id. The progress shown above is
                // hidden on every response.
                NetApi.Mission.confirmAcceptedMission(vo.missionBean.missionId, vo.userBean.userId, new ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        activity.hideProgress();
                        activity.showToast(response.getMsg());
                        // The server message is toasted either way, but only a success moves vo to
                        // accepted. notifyDataSetChanged rebinds all rows, so the switch above
                        // then shows pay for this one.
                        if (response.isSuccess()) {
                            vo.receiptorType = "accepted";
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        viewHold.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PayOffActivity.class);
                // The whole MissionVo goes to PayOffActivity as an extra.
                intent.putExtra("mission", vo);
                v.getContext().startActivity(intent);
            }
        });

        viewHold.evaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DynamicReplyActivity.class);
                // The extra named dynamicId carries the applicant's user id.
                intent.putExtra("dynamicId", vo.userBean.userId);
                v.getContext().startActivity(intent);
            }
        });
    }

    public class ViewHolder {
        @InjectView
        SimpleDraweeView pic;
        @InjectView
        TextView name, age, date, unit, money, content;
        @InjectView
        View identity, skills, letter, phone, selected, pay, evaluation;
    }
}
