/*
 * Shows plain strings in a list whose row view is itself a TextView.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;

public class SearchAdapter extends BwAdapter<String,SearchAdapter.ViewHolder>{
	public SearchAdapter(Context context) {
		super(context, R.layout.list_item_search);
	}

	/**
	 * The ViewHolder is empty, so deal casts the row view straight to TextView; the layout root
	 * must be one.
	 */
	@Override
	protected void deal(String item, ViewHolder viewHold, int position,
			View convertView) {
		((TextView)convertView).setText(item);

	}

	public class ViewHolder {

	}

}
