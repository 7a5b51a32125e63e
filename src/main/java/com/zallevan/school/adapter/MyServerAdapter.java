/*
 * Binds each mission record and its skillBean to a row of a services list, and passes taps on a
 * row's delete and edit controls to a caller-supplied OnClickListener. The title and unit come
 * from DictVoConfig dictionary lookups by id. Price, description, date and counts come from the
 * mission and its skillBean. Every displayed field is set on each bind, so a reused row keeps
 * nothing from its previous item.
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

public class MyServerAdapter extends BwAdapter<MissionVo, MyServerAdapter.ViewHolder> {
    /**
     * Receiver for delete and edit taps; it may be null, in which case taps do nothing.
     */
    private OnClickListener listener;

    public MyServerAdapter(Context context, OnClickListener listener) {
        super(context, R.layout.list_item_my_server);
        this.listener = listener;
    }

    @Override
    protected void deal(final MissionVo vo, ViewHolder viewHold, int position, View convertView) {
        // The title joins the mission-code name and the service-content name with " · ", adding
        // the separator only when both lookups succeed: names "A" and "B" give "A · B", only "B"
        // gives "B", and neither gives an empty title.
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
        // Descriptions longer than 50 characters are cut to their first 47 plus "...", so a
        // 60-character text shows as exactly 50; a text of 50 or fewer is left as is.
        String desc = vo.skillBean.serviceDesc;
        if (desc.length() > 50) {
            desc = desc.substring(0, 47) + "...";
        }
        viewHold.describe.setText(desc);
        viewHold.date.setText(TypeTransfer.getDate(vo.missionCreateTime));
        viewHold.volume.setText("成交" + vo.skillBean.dealCount + "次");
        viewHold.assess.setText("评价" + vo.skillBean.appraiseCount + "次");
        // The unit is cleared when the price dictionary id does not resolve, so a reused row does
        // not keep the previous item's unit.
        dict = DictVoConfig.getDictById(vo.skillBean.priceDictId);
        if (dict != null) {
            viewHold.unit.setText(dict.name);
        } else {
            viewHold.unit.setText("");
        }

        // Both listeners are set again on every bind, so the captured vo is the row's current item
        // and not one it showed before.
        viewHold.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.delete(vo);
                }
            }
        });
        viewHold.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.edit(vo);
                }
            }
        });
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
        @InjectView
        View delete;
        @InjectView
        View edit;
    }

    /**
     * Each callback receives the whole MissionVo of the tapped row.
     */
    public interface OnClickListener {
        void delete(MissionVo vo);

        void edit(MissionVo vo);
    }
}
