/*
 * Binds a user's missions and their skillBean to read-only list rows. It formats the title,
 * description, unit and counts the same way as MyServerAdapter but has no delete or edit handling.
 * Labels come from DictVoConfig dictionary lookups by id, and every field is set on each bind.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.utils.TypeTransfer;
import com.zallevan.school.vo.DictVo;
import com.zallevan.school.vo.MissionVo;

public class UserInfoSkillAdapter extends BwAdapter<MissionVo, UserInfoSkillAdapter.ViewHolder> {
    public UserInfoSkillAdapter(Context context) {
        super(context, R.layout.list_item_user_info_skill);
    }

    @Override
    protected void deal(MissionVo vo, ViewHolder viewHold, int position, View convertView) {
        // The mission-code name and the service-content name are joined by " · " only when both
        // resolve; either one alone shows without the separator.
        StringBuilder skillTitle = new StringBuilder();
        DictVo dict = DictVoConfig.getDictById(vo.missionCode);
        if (dict != null) {
            skillTitle.append(dict.name);
        }
        dict = DictVoConfig.getDictById(vo.skillBean.serviceContentDicts);
        if (dict != null) {
            if (skillTitle.length() > 0) {
                skillTitle.append(" · ");
            }
            skillTitle.append(dict.name);
        }
        viewHold.skill.setText(skillTitle.toString());
        viewHold.money.setText(vo.skillBean.getPrice());
        viewHold.certified.setVisibility(vo.skillBean.isSkillAuth ? View.VISIBLE : View.INVISIBLE);
        // Text over 50 characters becomes its first 47 plus "...", so an 80-character description
        // displays as 50.
        String desc = vo.skillBean.serviceDesc;
        if (desc.length() > 50) {
            desc = desc.substring(0, 47) + "...";
        }
        viewHold.describe.setText(desc);
        viewHold.date.setText(TypeTransfer.getDate(vo.missionCreateTime));
        // The deal and review counts are wrapped in fixed Chinese labels, so 12 deals shows
        // "成交12次".
        viewHold.volume.setText("成交" + vo.skillBean.dealCount + "次");
        viewHold.assess.setText("评价" + vo.skillBean.appraiseCount + "次");
        // The unit is reset to empty when the price dictionary id does not resolve, so reused rows
        // do not keep an old unit.
        dict = DictVoConfig.getDictById(vo.skillBean.priceDictId);
        if (dict != null) {
            viewHold.unit.setText(dict.name);
        } else {
            viewHold.unit.setText("");
        }
    }

    public class ViewHolder {
        @InjectView
        TextView skill;
        @InjectView
        TextView money;
        @InjectView
        View certified;
        @InjectView
        TextView describe;
        @InjectView
        TextView unit;
        @InjectView
        TextView volume;
        @InjectView
        TextView assess;
        @InjectView
        TextView date;
    }
}
