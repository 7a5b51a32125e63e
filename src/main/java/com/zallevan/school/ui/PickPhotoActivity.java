/*
 * Lets the caller get photos, either taken with the camera or picked from the gallery, and returns
 * the paths in the PHOTO_PATH extra. The gallery path starts ImageMultipleChoiceActivity with
 * request code 127 and passes its list back unchanged. The capture path is driven by
 * BasePhotoCropActivity through mCropParams, which calls back onPhotoTake, or onPhotoCropped when
 * the "crop" extra asks for cropping. The gallery and capture paths return an ArrayList of paths,
 * while the crop path returns the single path mFilePath.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.zallevan.library.util.CacheUtil;
import com.zallevan.school.R;
import com.zallevan.school.imageMultipleChoice.ImageMultipleChoiceActivity;
import com.zallevan.school.utils.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.hybridsquad.android.library.BasePhotoCropActivity;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

@InjectLayer(R.layout.activity_pick_photo)
public class PickPhotoActivity extends BasePhotoCropActivity implements View.OnClickListener, Defines {

    // photo cache path
    private String mFilePath;
    /**
     * Created in init; onPhotoTake stores the captured file through it and returns the path that
     * put gives back.
     */
    private CacheUtil cacheDir;
    /**
     * Handed to the base class by getCropParams; its uri is where the camera writes, and
     * onPhotoTake reads from the same uri.
     */
    private CropParams mCropParams = new CropParams();

    /**
     * 获取 Intent 中的参数
     */
    @InjectInit
    protected void init() {
        setTitle(R.string.pick_photo);
        findViewById(R.id.bt_capture).setOnClickListener(this);
        findViewById(R.id.bt_gallery).setOnClickListener(this);
        // The caller's target path; onPhotoCropped copies the cropped image here.
        mFilePath = getIntent().getStringExtra(Defines.PHOTO_PATH);
        // Cropping is off unless the caller sets "crop" to true.
        mCropParams.crop = getIntent().getBooleanExtra("crop", false);
        // A tap outside the buttons closes the screen without setting a result.
        findViewById(R.id.out_side).setOnClickListener(this);

        cacheDir = new CacheUtil(this);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.out_side:
                finish();
                break;
            case R.id.bt_gallery:
                Intent intent = new Intent(this, ImageMultipleChoiceActivity.class);
                // Passes the caller's limit on selected images to the picker, with 1 as the
                // default.
                intent.putExtra("photo_top_limit", getIntent().getIntExtra("photo_top_limit", 1));
                // 127 is handled in onActivityResult here; any other request code, such as the
                // capture's CropHelper.REQUEST_CAMERA, goes to the base class.
                startActivityForResult(intent, 127);
                break;

            case R.id.bt_capture:
                Intent captureIntent = CropHelper.buildCaptureIntent(mCropParams.uri);
                startActivityForResult(captureIntent, CropHelper.REQUEST_CAMERA);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 127) {
            // Any result other than OK finishes without setResult, so the caller sees a cancel.
            if (resultCode == RESULT_OK) {
                ArrayList<String> selectedImages = data.getStringArrayListExtra(Defines.PHOTO_PATH);
                Intent intent = new Intent();
                intent.putExtra(Defines.PHOTO_PATH, selectedImages);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Intent intent = new Intent();
        // Copies the cropped file to the caller's path and returns that path as one string.
        FileUtil.copyFile(FileUtil.getPath(this, uri), mFilePath);
        intent.putExtra(Defines.PHOTO_PATH, mFilePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPhotoTake(Uri uri) {
        ArrayList<String> selectedImages = new ArrayList<String>();
        // The path is taken from the capture uri in mCropParams, and null is replaced before
        // caching.
        String path = FileUtil.getRealFilePath(this, mCropParams.uri);
        if (path == null) {
            path = "";
        }
        // The result list holds exactly one entry, matching the list shape the gallery path
        // returns.
        selectedImages.add(cacheDir.put(this, path));
        Intent intent = new Intent();
        intent.putExtra(Defines.PHOTO_PATH, selectedImages);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCropFailed(String message) {
    }

    @Override
    public void onCropCancel() {
    }
}
