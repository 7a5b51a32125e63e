/*
 * Shows image URLs in grid cells, loading each into a square image view through the base adapter's
 * download helper.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.view.View;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.widget.SquareImageView;
import com.zallevan.school.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserInfoImageAdapter extends BwAdapter<String, UserInfoImageAdapter.ViewHolder> {
    public UserInfoImageAdapter(Context context) {
        super(context, R.layout.grid_edit_info_image);
    }

    @Override
    protected void deal(String item, ViewHolder viewHold, int position, View convertView) {
        download(viewHold.image, item);
    }

    /**
     * This override passes straight through to BwAdapter.download with the same view and URL.
     */
    @Override
    protected void download(SimpleDraweeView image, String url) {
        super.download(image, url);
    }

    public class ViewHolder {
        @InjectView
        SquareImageView image;
    }
}
