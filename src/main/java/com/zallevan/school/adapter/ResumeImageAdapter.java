/*
 * Shows a user's resume images in a grid with one extra cell beyond the items, capped at eight
 * cells. An item with a file path loads from local storage, one without loads its url, and a null
 * item is drawn as an add-picture cell.
 */
package com.zallevan.school.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.app.adapter.BwAdapter;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.widget.SquareImageView;
import com.zallevan.school.R;
import com.zallevan.school.vo.UserHeadVO;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class ResumeImageAdapter extends BwAdapter<UserHeadVO, ResumeImageAdapter.ViewHolder> {
    public ResumeImageAdapter(Context context) {
        super(context, R.layout.grid_edit_info_image);
    }

    @Override
    protected void deal(UserHeadVO item, ViewHolder viewHold, int position, View convertView) {
        if (item != null) {
            if(item.file!=null){
                Uri uri = Uri.parse("file://" + item.file);
                FaceBookImageUtil.display(uri, viewHold.image);
            }else{
                FaceBookImageUtil.display(item.url, viewHold.image);
            }
            // Clears the add-picture background that a reused cell may still carry.
            viewHold.image.setBackgroundResource(0);
        } else {
            // Removes the placeholder and image so a reused cell does not show its earlier picture
            // behind the add icon.
            GenericDraweeHierarchy hierarchy = viewHold.image.getHierarchy();
            hierarchy.setPlaceholderImage(null);
            viewHold.image.setHierarchy(hierarchy);
            viewHold.image.setImageURI(null);
            viewHold.image.setBackgroundResource(R.drawable.ic_picture_add);
        }
    }

    @Override
    public int getCount() {
        // Returns one cell more than there are items: 3 images give 4 cells, and 7 or more give 8.
        int count = super.getCount() + 1;
        if (count > 8) {
            count = 8;
        }
        return count;
    }

    public class ViewHolder {
        @InjectView
        SquareImageView image;
    }
}
