/*
 * Collects a user's real name, school and one identity photo, and submits them for verification.
 * Setup fills the form from the logged-in account and makes it read-only when that account is
 * already verified. The enrolled/graduated choice decides whether the student card view or the ID
 * card view is shown, and which picked file is kept. A photo is chosen in a separate activity
 * whose result arrives in onActivityResult. save validates the fields, then uploads the form with
 * the one matching photo while showing upload progress as a percentage, and closes the screen on
 * success.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnRadioChecked;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.ProgressFileBody;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.UserPostVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_auth)
public class AuthActivity extends ExtraActivity {
    @InjectView
    private EditText school;

    @InjectView
    private SimpleDraweeView id;

    @InjectView
    private SimpleDraweeView student;

    @InjectView
    private ImageView iv_choose_img;//选择图片按钮

    @InjectView
    private TextView type;

    @InjectView
    private EditText name;

    @InjectView
    private RadioGroup rg_sex;

    @InjectView
    private RadioButton rb_sex_man;

    @InjectView
    private RadioButton rb_sex_woman;

    @InjectView
    private RadioButton rb_at_school;

    @InjectView
    private RadioButton rb_level_school;

    @InjectView
    private View card;

    /**
     * Placeholder images from the app's own mipmap resources. They are built in before() so they
     * already exist when init() and the selection handlers reset a card view.
     */
    private Uri idCardImageUri;
    private Uri studentIdCardImageUri;
    /**
     * Last photo picked for each card type. Only the one matching the current enrolled/graduated
     * choice is checked in save and uploaded.
     */
    private File idImageFile;
    private File studentIdImageFile;

    @InjectBefore
    private void before() {
        studentIdCardImageUri = Uri.parse("res://com.zallevan.school/" + R.mipmap.ic_auth_student_id_card);
        idCardImageUri = Uri.parse("res://com.zallevan.school/" + R.mipmap.ic_auth_id_card);
    }

    @InjectInit
    private void init() {
        setTitle("实名认证");
        student.setImageURI(studentIdCardImageUri);
        id.setImageURI(idCardImageUri);
        // The stored login is used without a null check, so this screen expects a logged-in user.
        LoginVO vo = App.getInstance().getLoginVO();
        // isAuth is compared as the string "true". When it matches, the text fields, radio
        // buttons, pickers and save button stop accepting input, and the button reads as already
        // verified.
        if (vo.isAuth.equals("true")) {
            Button btn_save = (Button) findViewById(R.id.save);
            btn_save.setEnabled(false);
            rb_at_school.setClickable(false);
            rb_level_school.setClickable(false);
            rb_sex_man.setClickable(false);
            rb_sex_woman.setClickable(false);
            card.setClickable(false);
            iv_choose_img.setClickable(false);
            name.setKeyListener(null);//使不可编辑
            school.setKeyListener(null);
            btn_save.setText("已认证");
        }
        name.setText(vo.userRealName);
        // Sex code 0 checks the woman button and any other code unchecks it; rb_sex_man is not set
        // here.
        rb_sex_woman.setChecked(vo.userSex == 0);
        school.setText(vo.userSchool);
        // The enrolled/graduated choice is restored only when a stored auth image exists. That
        // image is shown in the view matching isGraduated, with the card placeholder used as the
        // fallback image.
        if (!TextUtil.isBlank(vo.authImages)) {
            if (vo.isGraduated) {
                rb_level_school.setChecked(true);
                FaceBookImageUtil.display(vo.authImages, id, R.mipmap.ic_auth_id_card);
            } else {
                rb_at_school.setChecked(true);
                FaceBookImageUtil.display(vo.authImages, student, R.mipmap.ic_auth_student_id_card);
            }
        }
    }

    @InjectMethod(@InjectListener(ids = R.id.rg_sex, listeners = OnRadioChecked.class))
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case changes the label and swaps which card view is visible. It also resets the
        // view being hidden to its placeholder; the picked file for that type is kept.
        switch (checkedId) {
            case R.id.rb_at_school:
                type.setText("学生证");
                id.setVisibility(View.GONE);
                student.setVisibility(View.VISIBLE);
                id.setImageURI(idCardImageUri);
                break;
            case R.id.rb_level_school:
                type.setText("身份证");
                id.setVisibility(View.VISIBLE);
                student.setVisibility(View.GONE);
                student.setImageURI(studentIdCardImageUri);
                break;
        }
    }

    @InjectMethod(@InjectListener(ids = {R.id.save, R.id.explain, R.id.card, R.id.iv_choose_img}, listeners = OnClick.class))
    private void click(View v) {
        // card and iv_choose_img open the same picker under PICK_PICTURE, which
        // onActivityResult matches.
        switch (v.getId()) {
            case R.id.save:
                save();
                break;
            case R.id.explain:
                ActivityUtils.showActivity(this, AuthExplainActivity.class);
                break;
            case R.id.card:
                Intent intent = new Intent(this, PickPhotoActivity.class);
                startActivityForResult(intent, Defines.PICK_PICTURE);
                break;
            case R.id.iv_choose_img:
                intent = new Intent(this, PickPhotoActivity.class);
                startActivityForResult(intent, Defines.PICK_PICTURE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case Defines.PICK_PICTURE:
                    // The picker returns a list of paths under PHOTO_PATH, and only the first is
                    // used. A missing or empty list leaves path empty, which fails the exists
                    // check below.
                    ArrayList<String> mSelectedImage = data.getStringArrayListExtra(Defines.PHOTO_PATH);
                    String path = "";
                    if (mSelectedImage != null && mSelectedImage.size() > 0) {
                        path = mSelectedImage.get(0);
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        showToast("未选取图片");
                    } else {
                        // The photo is assigned to whichever card type is checked at the moment it
                        // returns. The other view is reset to its placeholder, but that type's
                        // stored file is left unchanged.
                        if (rb_level_school.isChecked()) {
                            FaceBookImageUtil.display(Uri.fromFile(file), id);
                            student.setImageURI(studentIdCardImageUri);
                            idImageFile = file;
                        } else {
                            FaceBookImageUtil.display(Uri.fromFile(file), student);
                            id.setImageURI(idCardImageUri);
                            studentIdImageFile = file;
                        }
                    }
                    break;
            }
    }

    /**
     * Checks run in order and stop at the first failure: name, then school, then a picked photo
     * for the selected card type.
     */
    private void save() {
        if (TextUtil.isBlank(name)) {
            showToast("姓名不能为空");
        } else if (TextUtil.isBlank(school)) {
            showToast("学校不能为空");
        } else if ((rb_at_school.isChecked() && null == studentIdImageFile) || (rb_level_school.isChecked() && null == idImageFile)) {
            showToast("请上传图片");
        } else {
            UserPostVO userPostVO = new UserPostVO();
            userPostVO.userRealName = name.getText().toString();
            userPostVO.userSchool = school.getText().toString();
            userPostVO.isGraduated = rb_level_school.isChecked();
            userPostVO.noPic = false;
            showProgress(R.string.loading);
            NetApi.User.forSave(userPostVO, new FileListener() {

                @Override
                public void onProgress(final long current, final long total) {
                    // runOnUiThread makes the dialog update run on the main thread, whichever
                    // thread reports progress.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // For example, current 512 and total 2048 give 512 * 100 / 2048 = 25,
                            // shown as 25%.
                            showProgress("正在上传：" + (int) current * 100L / total + "%");
                        }
                    });
                }

                @Override
                public List<ProgressFileBody> getFiles() {
                    // Builds at most one file part, keyed authImages with index 1, from the photo
                    // matching the enrolled choice at upload time. The list comes back empty if
                    // that photo is null, though save has already required it.
                    List<ProgressFileBody> list = new ArrayList<>();
                    if (rb_at_school.isChecked()) {
                        if (studentIdImageFile != null) {
                            ProgressFileBody fileBody = new ProgressFileBody(studentIdImageFile);
                            fileBody.setIndex(1);
                            fileBody.setKeyName("authImages");
                            list.add(fileBody);
                        }
                    } else {
                        if (idImageFile != null) {
                            ProgressFileBody fileBody = new ProgressFileBody(idImageFile);
                            fileBody.setIndex(1);
                            fileBody.setKeyName("authImages");
                            list.add(fileBody);
                        }
                    }
                    return list;
                }

                @Override
                public void onResponse(Response response) {
                    // On failure the server message is shown and the screen stays open, so the
                    // user can submit again.
                    showToast(response.isSuccess() ? "提交成功，等待审核" : response.getMsg());
                    hideProgress();
                    if (response.isSuccess()) {
                        finish();
                    }
                }
            });
        }
    }

}
