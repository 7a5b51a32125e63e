/*
 * Lets the logged-in user edit their profile. init fills the fields from the login snapshot held
 * by App, then loadData asks the server for the profile and lays its birthday and signature over
 * them. Text fields go to EditInfoTextActivity and come back through onActivityResult, which
 * writes into whichever view editTextView points at. The avatar comes from PickPhotoActivity into
 * file, and the birthday comes from the date dialog into time. save sends every field plus the
 * optional avatar upload, and on success copies the fields into the login snapshot before closing.
 */
package com.zallevan.school.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Time;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zallevan.library.util.FaceBookImageUtil;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ProgressFileBody;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.utils.AgeUtil;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.UserPostVO;
import com.zallevan.school.vo.UserProfileVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Edits the logged-in user's profile: avatar, nickname, sex, birthday, school and signature.
 * Text fields are edited in EditInfoTextActivity.
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_edit_info)
public class EditInfoActivity extends ExtraActivity implements DatePickerDialog.OnDateSetListener, Defines {
    @InjectView
    private SimpleDraweeView image;
    @InjectView
    private TextView name, age, school, sign;
    @InjectView(R.id.rb_man)
    private RadioButton mRbMan;
    @InjectView(R.id.rb_woman)
    private RadioButton mRbWoman;

    /**
     * The new avatar; null keeps the current one.
     */
    private File file;

    /**
     * The birthday; null while none is known, and then none is sent.
     */
    private Handler_Time time;

    /**
     * The field EditInfoTextActivity is editing.
     */
    private TextView editTextView;

    @InjectInit
    private void init() {
        setTitle("编辑资料");
        setRight("保存");
        // The login snapshot holds all but the signature; the profile request adds it.
        LoginVO loginVO = App.getInstance().getLoginVO();
        name.setText(loginVO.userName);
        // 0 is female, as RegisterEditInfoActivity saves it.
        if (loginVO.userSex == 0) {
            mRbWoman.setChecked(true);
        } else {
            mRbMan.setChecked(true);
        }
        // With no birthday in the snapshot, showBirthday leaves time null and the age text
        // unchanged.
        showBirthday(loginVO.userBirthday);
        school.setText(loginVO.userSchool);
        FaceBookImageUtil.display(loginVO.userHeader, image);
        // Runs after the fields are filled, so a successful answer replaces the snapshot's
        // birthday and shows the signature, which the snapshot lacks; a failed one only toasts and
        // keeps the snapshot values.
        loadData();
    }

    private void loadData() {
        NetApi.User.forUserProfileDetail(new ResponseListener<ResponseVo<UserProfileVO>>() {
            @Override
            public void onResponse(ResponseVo<UserProfileVO> response) {
                if (response.isSuccess()) {
                    UserProfileVO vo = response.getVo();
                    if (vo != null) {
                        showBirthday(vo.userBirthday);
                        sign.setText(vo.userSignature);
                    }
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Builds time from the date's millisecond value and shows the age; a null date changes
     * nothing, so any birthday already held stays.
     */
    private void showBirthday(Date birthday) {
        if (birthday != null) {
            time = Handler_Time.getInstance(birthday.getTime());
            showAge();
        }
    }

    /**
     * AgeUtil.getAge throws for a birthday after today; that becomes a toast and the age text
     * keeps its old value, although time already holds the new date.
     */
    private void showAge() {
        try {
            age.setText(AgeUtil.getAge(time.getDate()));
        } catch (Exception e) {
            showToast("时间选择错误");
        }
    }

    @InjectMethod(@InjectListener(ids = {R.id.header_right, R.id.image, R.id.name, R.id.age, R.id.school,
            R.id.sign}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.header_right:
                save();
                break;
            case R.id.image:
                startActivityForResult(new Intent(this, PickPhotoActivity.class), PICK_PICTURE);
                break;
            case R.id.name:
                editText(name, USERNAME_INFO);
                break;
            case R.id.age:
                // With no birthday known yet, the dialog opens on the current date.
                Handler_Time shown = time != null ? time : Handler_Time.getInstance();
                // DatePickerDialog counts months from 0 while Handler_Time is read and built here
                // with months from 1, so 1 is taken off here and added back in onDateSet; March is
                // 3 for Handler_Time and 2 for the dialog.
                new DatePickerDialog(this, this, shown.getYear(), shown.getMonth() - 1, shown.getDay()).show();
                break;
            case R.id.school:
                editText(school, SCHOOL_INFO);
                break;
            case R.id.sign:
                editText(sign, SIGN_INFO);
                break;
        }
    }

    private void editText(TextView textView, int requestType) {
        // Remembered so onActivityResult knows which of name, school or sign receives the edited
        // text.
        editTextView = textView;
        Intent intent = new Intent(this, EditInfoTextActivity.class);
        intent.putExtra(EDIT_TEXT, textView.getText().toString());
        intent.putExtra(HINT_TEXT, textView.getHint());
        intent.putExtra(REQUEST_TYPE, requestType);
        startActivityForResult(intent, REQUEST_TYPE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit or pick comes back with another result code and leaves every field as
        // it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TYPE_CODE:
                    editTextView.setText(data.getStringExtra(EDIT_TEXT));
                    break;
                case PICK_PICTURE:
                    ArrayList<String> mSelectedImage = data.getStringArrayListExtra(PHOTO_PATH);
                    // Only the first returned path is used, and only if that file exists;
                    // otherwise the current avatar and file are kept.
                    if (mSelectedImage == null || mSelectedImage.isEmpty()
                            || !new File(mSelectedImage.get(0)).exists()) {
                        showToast("未选取图片");
                        return;
                    }
                    file = new File(mSelectedImage.get(0));
                    // The picked picture is shown at once but only uploaded when save runs.
                    FaceBookImageUtil.display(Uri.fromFile(file), image);
                    break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Handler_Time picked = Handler_Time.getInstance(year, monthOfYear + 1, dayOfMonth);
        // A date after now is refused, and time keeps its previous value.
        if (picked.getCalendar().after(Calendar.getInstance())) {
            showToast("时间选择错误");
        } else {
            time = picked;
            showAge();
        }
    }

    private void save() {
        // The name is the only field that must not be blank.
        if (TextUtil.isBlank(name)) {
            showToast("请输入用户名");
            return;
        }
        final UserPostVO userPostVO = new UserPostVO();
        userPostVO.userName = name.getText().toString();
        // The same encoding init reads: 0 when the woman button is checked, 1 otherwise.
        userPostVO.userSex = mRbWoman.isChecked() ? 0 : 1;
        // Without a known birthday the field is left unset rather than sent empty.
        if (time != null) {
            userPostVO.userBirthday = time.getYYYYMMDD();
        }
        userPostVO.userSchool = school.getText().toString();
        userPostVO.userSignature = sign.getText().toString();

        showProgress(R.string.loading);
        NetApi.User.forSave(userPostVO, new FileListener() {

            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Percentage of bytes sent, e.g. 512 of 2048 gives 25; runOnUiThread keeps
                        // the dialog update on the main thread whichever thread reports progress.
                        showProgress("正在上传：" + (int) (current * 100 / total) + "%");
                    }
                });
            }

            @Override
            public List<ProgressFileBody> getFiles() {
                List<ProgressFileBody> list = new ArrayList<>();
                // The avatar goes as part userHeader only when one was picked and the file still
                // exists; an empty list sends the fields alone.
                if (file != null && file.exists()) {
                    ProgressFileBody body = new ProgressFileBody(file);
                    body.setIndex(0);
                    body.setKeyName("userHeader");
                    list.add(body);
                }
                return list;
            }

            @Override
            public void onResponse(Response response) {
                hideProgress();
                showToast(response.getMsg());
                if (response.isSuccess()) {
                    // Other screens read the profile from the login snapshot until they reload it.
                    LoginVO loginVO = App.getInstance().getLoginVO();
                    loginVO.userName = userPostVO.userName;
                    loginVO.userSex = userPostVO.userSex;
                    loginVO.userSchool = userPostVO.userSchool;
                    if (time != null) {
                        loginVO.userBirthday = time.getDate();
                    }
                    App.getInstance().setLoginVO(loginVO);
                    finish();
                }
            }
        });
    }
}
