/*
 * Adapter for plain string choices: each row's root view is a CheckedTextView whose text is set to
 * the item.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;

public class ChooseAdapter extends BwAdapter<String, ChooseAdapter.ViewHolder> {

    /**
     * Empty because the row has no child views to inject; deal works on convertView directly.
     */
    public class ViewHolder {
    }

    public ChooseAdapter(Context context) {
        super(context, R.layout.list_item_choose);
    }

    @Override
    protected void deal(String text, ViewHolder viewHold, int position,
                        View convertView) {
        ((CheckedTextView)convertView).setText(text);
    }

}
