/*
 * Shows tag descriptions in a list, with each row's delete control sharing one caller-supplied
 * View.OnClickListener.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;
import com.zallevan.school.vo.TagVO;

public class MyTagAdapter extends BwAdapter<TagVO, MyTagAdapter.ViewHolder> {
    private View.OnClickListener onClickListener;

    public MyTagAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, R.layout.list_item_my_tag);
        this.onClickListener = onClickListener;
    }

    @Override
    protected void deal(TagVO item, ViewHolder viewHold, int position, View convertView) {
        viewHold.tag.setText(item.tagDesc);
        // The row position is stored under R.id.tag_position on the delete view so the shared
        // listener can tell which tag was tapped. It is rewritten on every bind because a reused
        // row can sit at a new position.
        viewHold.delete.setTag(R.id.tag_position, position);
        viewHold.delete.setOnClickListener(onClickListener);
    }

    public class ViewHolder {
        @InjectView(R.id.tv_tag)
        TextView tag;
        @InjectView(R.id.tv_delete)
        TextView delete;
    }
}
