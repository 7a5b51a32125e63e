// Stand-in of the photo-crop library's BasePhotoCropActivity (org.hybridsquad.android.library, the
// fork this project uses) for this project: routes the camera and crop results to the callbacks.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;

public abstract class BasePhotoCropActivity extends Activity implements CropHandler {

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }
}
