// Stand-in of the photo-crop library's CropHelper (org.hybridsquad.android.library, the fork this
// project uses) for this project: builds the camera intent and turns the activity results into the
// CropHandler's callbacks.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public final class CropHelper {
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    private CropHelper() {
    }

    /** Asks a camera app for a picture written to uri. */
    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (requestCode == REQUEST_CAMERA) {
            // A camera app that ignores EXTRA_OUTPUT says in the result where it put the picture.
            Uri taken = data != null && data.getData() != null ? data.getData() : params.uri;
            if (!params.crop) {
                handler.onPhotoTake(taken);
                return;
            }
            try {
                handler.getContext().startActivityForResult(buildCropIntent(taken, params.uri), REQUEST_CROP);
            } catch (ActivityNotFoundException e) {
                handler.onCropFailed("no app can crop the picture");
            }
        } else if (requestCode == REQUEST_CROP) {
            handler.onPhotoCropped(params.uri);
        }
    }

    private static Intent buildCropIntent(Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        return intent;
    }
}
