/*
 * Shows one folder's images in the grid and tracks which positions the user has selected. deal
 * binds each cell: it resets the cell to the placeholder, loads the image through ImageLoader,
 * attaches a click handler that changes the selection, and repaints cells already marked. The
 * selection lives in mSelectedImage, keyed by position, together with the public count, which the
 * activity reads in onChange. getSelectedImage turns the marked positions back into file paths. A
 * limit of 1 uses a single-choice branch, and any other limit uses the multi-choice branch.
 */
package com.zallevan.school.imageMultipleChoice;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.school.R;

import java.util.ArrayList;
import java.util.List;

public class ImageMultipleChoiceAdapter extends BwAdapter<String, ImageMultipleChoiceAdapter.ViewHolder> {

    /**
     * Notified after each change to count; may be null, which every call site checks.
     */
    private OnChangeListener listener;
    //单张时使用
    private int previousPosition = -1;
    /**
     * With a limit of 1, remembers the chosen cell so its marks can be cleared later; both fields
     * are reset when that cell is unselected.
     */
    private ViewHolder previousHolder;

    public class ViewHolder {

        @InjectView
        ImageView id_item_image;
        @InjectView
        ImageButton id_item_select;
    }

    /**
     * Null means items are absolute paths; otherwise each item is a file name joined to this
     * directory with "/", both for loading and for results.
     */
    private String mDirPath;
    /**
     * Keyed by position in the data list; a deselected position stays as a false entry rather than
     * being removed.
     */
    public SparseBooleanArray mSelectedImage;
    /**
     * Number of selected images, read by the activity to update its x/limit counter.
     */
    public int count;
    private int photo_top_limit;
    private Context context;

    public ImageMultipleChoiceAdapter(Context context, List<String> data, String dirPath, int photo_top_limit, OnChangeListener listener) {
        super(context, data, R.layout.grid_item_image);
        mDirPath = dirPath;
        this.photo_top_limit = photo_top_limit;
        this.context = context;
        mSelectedImage = new SparseBooleanArray();
        this.listener = listener;
    }

    @Override
    protected void deal(final String item, final ViewHolder viewHold, final int position, View convertView) {
        // Views are recycled, so the placeholder, the unselected icon and a cleared filter are
        // applied first; the selected look is restored at the end from mSelectedImage.
        viewHold.id_item_image.setImageResource(R.mipmap.pictures_no);
        viewHold.id_item_select.setImageResource(R.mipmap.picture_unselected);
        if (mDirPath != null)
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                    .loadImage(mDirPath + "/" + item, viewHold.id_item_image);
        else
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                    .loadImage(item, viewHold.id_item_image);

        viewHold.id_item_image.setColorFilter(null);
        // 设置ImageView的点击事件
        viewHold.id_item_image.setOnClickListener(new View.OnClickListener() {
            // 选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                // 多张选择模式
                if (photo_top_limit != 1) {
                    // 已经选择过该图片
                    if (mSelectedImage.get(position)) {
                        // Multi-choice deselect: clears the mark and the dim, then decrements
                        // count.
                        mSelectedImage.put(position, false);
                        viewHold.id_item_select.setImageResource(R.mipmap.picture_unselected);
                        viewHold.id_item_image.setColorFilter(null);
                        count--;
                        if (listener != null) {
                            listener.onChange(false);
                        }
                    }
                    //未选中的要再选
                    else {
                        // 未选择该图片
                        if (photo_top_limit > count) {
                            // Selects only while count is under the limit; with a limit of 9, the
                            // ninth tap brings count to 9 and a tenth tap on an unselected image
                            // shows the dialog instead.
                            mSelectedImage.put(position, true);
                            viewHold.id_item_select.setImageResource(R.mipmap.pictures_selected);
                            // The dim overlay is black with alpha 0x77, about 47% opaque.
                            viewHold.id_item_image.setColorFilter(Color.parseColor("#77000000"));
                            count++;
                            if (listener != null) {
                                listener.onChange(true);
                            }
                        }
                        //已经选了最大张数
                        else if (photo_top_limit <= count) {
                            AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                                    .setMessage("最多可添加9张图片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).create();
                            dialog.show();
                        }
                    }
                } else if (mSelectedImage.get(position)) {
                    // Single-choice: tapping the chosen image clears it and sets count to 0,
                    // freeing the one slot.
                    mSelectedImage.put(position, false);
                    previousPosition = -1;
                    previousHolder = null;
                    viewHold.id_item_select.setImageResource(R.mipmap.picture_unselected);
                    viewHold.id_item_image.setColorFilter(null);
                    count = 0;
                    if (listener != null) {
                        listener.onChange(false);
                    }
                } else if (photo_top_limit <= count) {
                    // Single-choice with an image already chosen: count is 1, so tapping another
                    // image shows this dialog, and the first must be unselected before a different
                    // one is picked.
                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage("最多可添加9张图片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create();
                    dialog.show();
                } else {

                    // Clears the marks of any recorded earlier pick before recording this one.
                    if (previousPosition != -1 && previousHolder != null) {
                        mSelectedImage.put(previousPosition, false);
                        previousHolder.id_item_select.setImageResource(R.mipmap.picture_unselected);
                        previousHolder.id_item_image.setColorFilter(null);
                    }
                    mSelectedImage.put(position, true);
                    previousPosition = position;
                    previousHolder = viewHold;
                    viewHold.id_item_select.setImageResource(R.mipmap.pictures_selected);
                    viewHold.id_item_image.setColorFilter(Color.parseColor("#77000000"));
                    // Count is set rather than incremented, since single-choice holds at most one
                    // selection.
                    count = 1;
                    if (listener != null) {
                        listener.onChange(true);
                    }
                }
            }
        });
        // 已经选择过的则高亮显示
        if (mSelectedImage.get(position)) {
            // Repaints cells whose position is marked, so a recycled view shows the right state.
            viewHold.id_item_select.setImageResource(R.mipmap.pictures_selected);
            viewHold.id_item_image.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    /**
     * 返回已选择的照片地址
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getSelectedImage() {
        ArrayList<String> selectedImage = new ArrayList<>();
        // Keys are visited in ascending position order, and false entries left by deselection are
        // skipped by the value check.
        for (int i = 0; i < mSelectedImage.size(); i++) {
            int position = mSelectedImage.keyAt(i);
            if (mSelectedImage.get(position))
                if (mDirPath != null)
                    selectedImage.add(mDirPath + "/" + getItem(position));
                else
                    selectedImage.add(getItem(position));
        }
        return selectedImage;
    }

    /**
     * Implemented by the activity to refresh its counter; selected is true when an image was
     * added.
     */
    public interface OnChangeListener {
        void onChange(boolean selected);
    }
}
