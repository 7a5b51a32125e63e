/*
 * Fills the folder list of the image picker. The base adapter is built with the list_dir_item
 * layout, and for each ImageFolder deal does two things: it passes the folder's cover path to the
 * ImageLoader instance obtained with (3, LIFO), and it writes the folder's name and image count
 * into the injected row views.
 */
package com.zallevan.school.imageMultipleChoice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;

import java.util.List;

/**
 * Binds each ImageFolder to one directory row showing its first image as a cover, its name and its
 * image count.
 */
public class FileAdapter extends BwAdapter<ImageFolder, FileAdapter.ViewHolder> {

    public FileAdapter(Context context, List<ImageFolder> data) {
        super(context, data, R.layout.list_dir_item);
    }

    @Override
    protected void deal(ImageFolder item, FileAdapter.ViewHolder viewHold, int position, View convertView) {
        // 图片的下载加载
        ImageLoader
                .getInstance(3, ImageLoader.Type.LIFO)
                .loadImage(item.getFirstImagePath(), viewHold.id_dir_item_image);
        viewHold.id_dir_item_name.setText(item.getName());
        // The count is the number of matching files found when the folder was listed, shown with
        // the 张 suffix, so 12 becomes "12张".
        viewHold.id_dir_item_count.setText(item.getCount() + "张");
    }

    public class ViewHolder {

        @InjectView
        ImageView id_dir_item_image;
        @InjectView
        TextView id_dir_item_name;
        @InjectView
        TextView id_dir_item_count;
    }
}
