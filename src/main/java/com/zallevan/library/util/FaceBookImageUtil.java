/*
 * Loads images into Fresco SimpleDraweeViews with a placeholder resource shown until the image
 * arrives. A blank URL string shows the default resource at once and does not start a load; the
 * Uri overload always loads.
 */
package com.zallevan.library.util;

import android.net.Uri;

import com.zallevan.library.app.config.BaseAppConfig;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class FaceBookImageUtil
{

    public static void display(String imgurl, SimpleDraweeView view, int defaultId)
    {
        if(TextUtil.isBlank(imgurl))
        {
            // Sets the resource directly, so no request is made and nothing is left for the
            // placeholder to cover.
            view.setImageResource(defaultId);
        }
        else
        {

            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            // The placeholder shows until the image from the URL has loaded.
            hierarchy.setPlaceholderImage(defaultId);// 占位符图片，图片加载出来前显示

            // The changed hierarchy is set back on the view before the URI is set.
            view.setHierarchy(hierarchy);
            view.setImageURI(Uri.parse(imgurl));
        }

    }

    public static void display(String imgurl, SimpleDraweeView view)
    {
        // Uses BaseAppConfig.DEFAULT_PIC as the default.
        display(imgurl, view, BaseAppConfig.DEFAULT_PIC);

    }

    /**
     * Always uses BaseAppConfig.DEFAULT_PIC as the placeholder.
     */
    public static void display(Uri uri, SimpleDraweeView view)
    {

        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setPlaceholderImage(BaseAppConfig.DEFAULT_PIC);// 占位符图片，图片加载出来前显示

        view.setHierarchy(hierarchy);
        view.setImageURI(uri);

    }

}
