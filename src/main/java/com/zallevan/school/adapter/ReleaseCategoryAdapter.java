/*
 * Lists dictionary entries in a release-category list, with each row showing only the entry's name
 * in its title view.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.Dict;

public class ReleaseCategoryAdapter extends BwAdapter<Dict, ReleaseCategoryAdapter.ViewHolder> {
    public ReleaseCategoryAdapter(Context context) {
        super(context, R.layout.list_item_release_category);
    }

    @Override
    protected void deal(Dict item, ViewHolder viewHold, int position, View convertView) {
        // Only the name is bound, so a reused row has no other per-item state that needs
        // resetting.
        viewHold.title.setText(item.name);
    }

    public class ViewHolder {
        @InjectView
        TextView title;
    }
}
