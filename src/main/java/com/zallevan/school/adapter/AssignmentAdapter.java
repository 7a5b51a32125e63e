/*
 * List adapter binding each MissionVo into a list_item_assignment row. A row shows the poster's
 * avatar, name, signature, distance and age, plus the mission title and the price with its unit,
 * both looked up in DictVoConfig. It also shows badges for skill and identity authorization. deal
 * fills one row's injected ViewHolder, and tapping the avatar opens the poster's user card.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.school.R;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.DictVo;
import com.zallevan.school.vo.MissionVo;
import com.facebook.drawee.view.SimpleDraweeView;

public class AssignmentAdapter extends BwAdapter<MissionVo, AssignmentAdapter.ViewHolder> {

    public class ViewHolder {
        @InjectView
        SimpleDraweeView pic;
        @InjectView
        TextView name;
        @InjectView
        TextView signature;
        @InjectView
        TextView distance;
        @InjectView
        ImageView skill;
        @InjectView
        TextView title;
        @InjectView
        TextView money;
        @InjectView
        TextView age;
        @InjectView
        TextView unit;
        @InjectView
        ImageView identity;

    }

    /**
     * Kept so click handlers can build the Intent and start UserCardActivity.
     */
    private Context context;

    public AssignmentAdapter(Context context) {
        super(context, R.layout.list_item_assignment);
        this.context = context;
    }

    @Override
    protected void deal(final MissionVo data, final ViewHolder viewHold,
                        int position, View convertView) {
        FaceBookImageUtil.display(data.userBean.userHeader, viewHold.pic);
        viewHold.name.setText(data.userBean.userName);
        viewHold.signature.setText(data.userBean.userProfilesBean.userSignature);
        viewHold.distance.setText(TypeTransfer.getDistance(context,data.distance));
        viewHold.age.setText(data.userBean.userProfilesBean.getUserAge());
        // The selected state of age and title follows userSex == 0, so their state-dependent
        // styling tracks the user's sex. It is set on every bind, which also resets a reused row.
        viewHold.age.setSelected(data.userBean.userSex == 0);
        viewHold.title.setSelected(data.userBean.userSex== 0);

        // Dictionary lookups can return null; the title or unit text is then cleared.
        DictVo dict = DictVoConfig.getDictById(data.missionCode);
        if(dict!=null)
            viewHold.title.setText(dict.name);
        else
            viewHold.title.setText("");
        viewHold.money.setText(data.skillBean.getPrice());
        // The same dict variable is reused for the price-unit lookup, keyed by the skill's
        // priceDictId.
        dict = DictVoConfig.getDictById(data.skillBean.priceDictId);
        if(dict!=null)
            viewHold.unit.setText(dict.name);
        else
            viewHold.unit.setText("");
        // A new listener is attached on each bind, so the avatar always opens the user of the
        // row's current item, tagged "assignment".
        viewHold.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserCardActivity.class);
                intent.putExtra("from","assignment");
                intent.putExtra("userId", data.userBean.userId);
                context.startActivity(intent);
            }
        });
        // Both badges set visibility in both branches, so a reused row never keeps a stale badge.
        // isAuth counts only when it equals the string "true".
        viewHold.skill.setVisibility(data.skillBean.isSkillAuth?View.VISIBLE:View.GONE);
        viewHold.identity.setVisibility(data.userBean.isAuth.equals("true")?View.VISIBLE:View.GONE);

    }
}
