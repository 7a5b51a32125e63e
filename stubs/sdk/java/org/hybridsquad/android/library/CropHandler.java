// Stand-in of the photo-crop library's CropHandler (org.hybridsquad.android.library, the fork this
// project uses) for this project: the callbacks a picture is handed to.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
    /** A picture taken with the camera, when no crop was asked for. */
    void onPhotoTake(Uri uri);

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

    CropParams getCropParams();

    Activity getContext();
}
