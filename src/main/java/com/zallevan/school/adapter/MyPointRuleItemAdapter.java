/*
 * Lists individual point rules with a title and an amount label whose text depends on the rule
 * type: point rules and credit rules each prefer a numeric amount and fall back to ruleContent.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.PointRuleVO;

import java.util.List;

public class MyPointRuleItemAdapter extends BwAdapter<PointRuleVO, MyPointRuleItemAdapter.ViewHolder> {

	public MyPointRuleItemAdapter(Context context, List<PointRuleVO> data) {
		super(context, data, R.layout.list_item_my_point_rule_item);
	}

	@Override
	protected void deal(PointRuleVO pointRuleVO, ViewHolder viewHold, int position, View convertView) {
		viewHold.content.setText(pointRuleVO.ruleTitle);
		if (pointRuleVO.type.toString().equals("point")) {
			// Point rules use pointAmount when it is positive, else creditAmount when set, else
			// the rule text; a type other than point or credit leaves the label as the reused row
			// had it.
			if (pointRuleVO.pointAmount > 0 ) {
				viewHold.point.setText(context.getString(R.string.point, pointRuleVO.pointAmount));
			} else if (pointRuleVO.creditAmount != null){
				viewHold.point.setText(context.getString(R.string.point, pointRuleVO.creditAmount));
			} else {
				viewHold.point.setText(pointRuleVO.ruleContent);
			}
		} else if (pointRuleVO.type.toString().equals("credit")) {
			if (pointRuleVO.creditAmount != null){
				// A credit rule titled 商家评价 that has a creditAmount shows -1 instead of that
				// amount.
				if(pointRuleVO.ruleTitle.equals("商家评价")){
					viewHold.point.setText(context.getString(R.string.point, "-1"));
				}else{
					viewHold.point.setText(context.getString(R.string.point, pointRuleVO.creditAmount));
				}
			}else{
				viewHold.point.setText(pointRuleVO.ruleContent);
			}

		}
	}

	public class ViewHolder {
		@InjectView
		TextView content;
		@InjectView
		TextView point;
	}
}
