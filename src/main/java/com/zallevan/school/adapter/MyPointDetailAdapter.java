/*
 * Lists point transactions: each tradeSource is resolved to a string resource for the title, time
 * and amount are formatted through string templates, and the divider is hidden under the last row
 * only.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.NumberUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.vo.TradeVO;

public class MyPointDetailAdapter extends BwAdapter<TradeVO, MyPointDetailAdapter.ViewHolder> {

	public MyPointDetailAdapter(Context context) {
		super(context, R.layout.list_item_my_point_detail);
	}

	@Override
	protected void deal(TradeVO vo, ViewHolder viewHold, int position, View convertView) {
		// tradeSource is used directly as a string resource name; an id of 0 or less falls back to
		// R.string.unknown.
		int id = App.getInstance().getResourceId(vo.tradeSource, "string", null);
		viewHold.title.setText(id > 0 ? id : R.string.unknown);
		viewHold.hint.setText(vo.tradeDescription);
		viewHold.datetime.setText(context.getString(R.string.date_short, vo.tradeTime));
		viewHold.point.setText(context.getString(R.string.point, NumberUtil.subZeroAndDot(vo.tradeAmount)));
		// Checked on every bind because a reused row may earlier have been the last one and had
		// its divider hidden.
		if (position == getCount() - 1) {
			viewHold.driver.setVisibility(View.GONE);
		} else {
			viewHold.driver.setVisibility(View.VISIBLE);
		}
	}

	public class ViewHolder {
		@InjectView
		TextView title;
		@InjectView
		TextView hint;
		@InjectView
		TextView datetime;
		@InjectView
		TextView point;
		@InjectView
		View driver;
	}
}
