/*
 * Lists dictionary entries by name in rows whose title view is a CheckedTextView.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.Dict;

public class ReleaseCategoryContentAdapter extends BwAdapter<Dict, ReleaseCategoryContentAdapter.ViewHolder> {

	public ReleaseCategoryContentAdapter(Context context) {
		super(context, R.layout.list_item_release_category_content);
	}

	@Override
	protected void deal(Dict item, ViewHolder viewHold, int position,
			View convertView) {
		// Only the text is set here; this adapter never changes the CheckedTextView's checked
		// state.
		viewHold.title.setText(item.name);
	}

	public class ViewHolder {
		@InjectView
		CheckedTextView title;
	}
}
