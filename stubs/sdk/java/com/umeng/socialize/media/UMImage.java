// Stand-in of the Umeng social SDK's UMImage (com.umeng.socialize.media) for this project: an image
// to share, from a bitmap or an url. The stand-in shares text only, so it keeps neither.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, String url) {
    }
}
