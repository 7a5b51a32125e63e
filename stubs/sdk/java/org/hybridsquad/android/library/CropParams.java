// Stand-in of the photo-crop library's CropParams (org.hybridsquad.android.library, the fork this
// project uses) for this project.
package org.hybridsquad.android.library;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class CropParams {
    /** Where the camera writes the picture and the crop its result. */
    public Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "photo_crop_cache.jpg"));

    /** Whether a picture taken is cropped before it is handed on. */
    public boolean crop;

    public CropParams() {
    }
}
