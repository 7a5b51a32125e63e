/*
 * Shows a grid of profile pictures in which each item is either a local file or a remote url, and
 * a null item draws an add button. getCount reports one more cell than the data, capped at 9.
 * getData hands back the list with a trailing null removed.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.widget.SquareImageView;
import com.zallevan.school.R;
import com.zallevan.school.vo.UserHeadVO;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.util.List;

public class EditInfoImageAdapter extends BwAdapter<UserHeadVO, EditInfoImageAdapter.ViewHolder> {
    public EditInfoImageAdapter(Context context) {
        super(context, R.layout.grid_edit_info_image);
    }

    public class ViewHolder {
        @InjectView
        SquareImageView image;
    }

    @Override
    protected void deal(UserHeadVO vo, ViewHolder viewHold, int position, View convertView) {
        if (vo != null) {
            if (vo.file != null) {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of each side, a sixteenth of the pixels: a
                // 4000 by 3000 photo becomes 1000 by 750.
                opts.inSampleSize = 4;
                final Bitmap bmp = BitmapFactory.decodeFile(vo.file, opts);
                viewHold.image.setImageBitmap(bmp);
                viewHold.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                FaceBookImageUtil.display(vo.url, viewHold.image);
            }
            // Clears the add icon that a reused cell may still carry from the null branch.
            viewHold.image.setBackgroundResource(0);
        } else {
            // With no placeholder and no image, only the add background stays visible.
            GenericDraweeHierarchy hierarchy = viewHold.image.getHierarchy();
            hierarchy.setPlaceholderImage(null);
            viewHold.image.setHierarchy(hierarchy);
            viewHold.image.setImageURI(null);
            viewHold.image.setBackgroundResource(R.drawable.ic_picture_add);
        }
    }

    @Override
    public int getCount() {
        // Data of 3 items gives 4 cells, 8 gives 9, and 9 or more stay at 9.
        int count = super.getCount() + 1;
        if (count > 9) {
            count = 9;
        }
        return count;
    }

    @Override
    public List<UserHeadVO> getData() {
        List<UserHeadVO> data = super.getData();
        // Only a single null at the last index is removed; an empty list is returned as it is.
        if (!data.isEmpty() && data.get(data.size() - 1) == null) {
            data.remove(data.size() - 1);
        }
        return data;
    }
}
