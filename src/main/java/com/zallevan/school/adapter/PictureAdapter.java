/*
 * Shows image URLs in grid cells, with the cell count capped at nine.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;

import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.widget.SquareImageView;
import com.zallevan.school.R;

public class PictureAdapter extends BwAdapter<String, PictureAdapter.ViewHolder> {
    public PictureAdapter(Context context) {
        super(context, R.layout.list_item_picure);
    }

    @Override
    protected void deal(String item, ViewHolder viewHold, int position, View convertView) {
        // The row view is cast to SquareImageView, so the item layout's root must be one; a null
        // URL is passed on as an empty string.
        download((SquareImageView) convertView, item == null ? "" : item);
    }

    @Override
    public int getCount() {
        // With 12 URLs only the first 9 positions are shown; with 9 or fewer, all are shown.
        return Math.min(super.getCount(), 9);
    }

    public class ViewHolder {
    }
}
