/*
 * Shows each Dict's name as one row of list_item_home_tab, writing the text directly onto the row
 * view.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.Dict;

public class HomeTabOtherAdapter extends
		BwAdapter<Dict, HomeTabOtherAdapter.ViewHolder> {

	public HomeTabOtherAdapter(Context context) {
		super(context, R.layout.list_item_home_tab);
	}

	/**
	 * The row's root view is cast to a TextView, so the empty ViewHolder is never used.
	 */
	@Override
	protected void deal(Dict item, ViewHolder viewHold, int position,
			View convertView) {
		((TextView) convertView).setText(item.name);
	}

	public class ViewHolder {
	}
}
