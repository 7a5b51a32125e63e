/*
 * Lets the user attach a picture to the certificate passed in the vo extra and upload it. The
 * current picture is shown first. Tapping the image opens PickPhotoActivity, and the first path it
 * returns becomes imageFile and replaces the preview. Saving sends the certificate fields and any
 * picked image through NetApi.User.forSaveUserCertificate while showing upload percentage. On
 * success it returns the server's data to the caller as the url extra, which CategorySkillActivity
 * stores in its certificate list.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.ProgressFileBody;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.vo.CertificateVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 证书信息上传
 *
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_certificate_auth)
public class CertificateAuthActivity extends ExtraActivity {
    /**
     * Read from the vo extra; a missing extra finishes the screen before anything else uses it.
     */
    private CertificateVO certificateVO;
    /**
     * Stays null until a picture is picked, and save() then uploads no file.
     */
    private File imageFile;

    @InjectView
    private SimpleDraweeView image;

    @InjectInit
    private void init() {
        setTitle("技能认证");
        certificateVO = (CertificateVO) getIntent().getSerializableExtra("vo");
        if (certificateVO == null) {
            showToast("未知错误");
            finish();
            return;
        }
        FaceBookImageUtil.display(certificateVO.certificatePicture, image, R.mipmap.ic_auth_student_id_card);
    }

    @InjectMethod(@InjectListener(ids = {R.id.image, R.id.save}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.image:
                Intent intent = new Intent(this, PickPhotoActivity.class);
                // The request code is matched in onActivityResult.
                startActivityForResult(intent, Defines.PICK_PICTURE);
                break;
            case R.id.save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the first returned path is used. If none came back or the file does not exist, a
        // toast shows and the previous imageFile stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Defines.PICK_PICTURE:
                    ArrayList<String> mSelectedImage = intent.getStringArrayListExtra(Defines.PHOTO_PATH);
                    String path = "";
                    if (mSelectedImage != null && mSelectedImage.size() > 0) {
                        path = mSelectedImage.get(0);
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        showToast("未选取图片");
                        return;
                    }
                    imageFile = file;
                    FaceBookImageUtil.display(Uri.fromFile(file), image);
                    break;
            }
        }
    }

    private void save() {
        long userId = App.getInstance().getLoginVO().userId;
        NetApi.User.forSaveUserCertificate(certificateVO.certificateId, userId, certificateVO.certificateName, new FileListener() {
            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread before the dialog is touched. For example,
                        // current 512 of total 2048 shows 25%.
                        showProgress("正在上传：" + (int) (current * 100 / total) + "%");
                    }
                });
            }

            @Override
            public List<ProgressFileBody> getFiles() {
                List<ProgressFileBody> list = new ArrayList<>();
                // Without a picked image the list is empty and only the text fields are sent.
                if (imageFile != null) {
                    ProgressFileBody fileBody = new ProgressFileBody(imageFile);
                    fileBody.setIndex(0);
                    fileBody.setKeyName("certificatePicture");
                    list.add(fileBody);
                }
                return list;
            }

            @Override
            public void onResponse(Response response) {
                // On failure the dialog closes but the screen stays open, so the user can retry.
                hideProgress();
                if (response.isSuccess()) {
                    Intent intent = new Intent();
                    intent.putExtra("url", response.getData());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


}
