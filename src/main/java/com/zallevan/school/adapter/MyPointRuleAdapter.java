/*
 * Shows grouped point rules: each row carries a group title and a nested ListView whose
 * MyPointRuleItemAdapter lists that group's rules.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.GroupListItemVO;
import com.zallevan.school.vo.PointRuleVO;

public class MyPointRuleAdapter extends BwAdapter<GroupListItemVO<PointRuleVO>, MyPointRuleAdapter.ViewHolder> {

	private Context context;

	public MyPointRuleAdapter(Context context) {
		super(context, R.layout.list_item_my_point_rule);
		this.context = context;
	}

	@Override
	protected void deal(GroupListItemVO<PointRuleVO> vo, ViewHolder viewHold, int position, View convertView) {
		viewHold.title.setText(vo.title);
		// A new child adapter is created on every bind, so a reused row always shows the current
		// group's items rather than the previous group's.
		viewHold.listView.setAdapter(new MyPointRuleItemAdapter(context, vo.items));
	}

	public class ViewHolder {

		@InjectView
		TextView title;
		@InjectView
		ListView listView;
	}
}
