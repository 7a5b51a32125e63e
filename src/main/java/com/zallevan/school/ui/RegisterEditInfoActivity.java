/*
 * Collects a new user's profile after registration: name, sex, a birthday chosen in a date picker,
 * and an avatar picked through PickPhotoActivity. The picker result stores the chosen file and
 * displays it. onDateSet keeps the accepted date in time and shows the derived age. saveInfo
 * builds a UserPostVO from these values and refuses to send without a name, a displayed age and an
 * existing image file. It uploads through NetApi.User.forSave, reports upload progress as a
 * percentage and finishes the screen on success.
 */
package com.zallevan.school.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Time;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_register_edit_info)
public class RegisterEditInfoActivity extends ExtraActivity implements
        DatePickerDialog.OnDateSetListener {
    @InjectView
    private SimpleDraweeView image;
    @InjectView
    private EditText name;
    @InjectView
    private TextView age;
    @InjectView(R.id.rb_man)
    private RadioButton mRbMan;
    @InjectView(R.id.rb_woman)
    private RadioButton mRbWoman;

    /**
     * Set from the photo picker result. It may point to a missing file, so every use checks
     * exists().
     */
    private File file;

    private DatePickerDialog datePickerDialog;

    /**
     * Source of the birthday sent in saveInfo. It starts as Handler_Time.getInstance() and is
     * replaced only by a date accepted in onDateSet.
     */
    private Handler_Time time;

    @InjectInit
    private void init() {
        setTitle("完善信息");
        Uri uri= Uri.parse("res://com.zallevan.school/" + R.mipmap.ic_my_point_user_default);
        image.setImageURI(uri);

        time = Handler_Time.getInstance();

        // Handler_Time months are 1-based while DatePickerDialog expects 0-based months, hence the
        // -1: month 3 opens the picker on index 2, which is March.
        datePickerDialog = new DatePickerDialog(this,this, time.getYear(), time.getMonth() - 1, time.getDay());
    }

    @InjectMethod(@InjectListener(ids = {R.id.image, R.id.save, R.id.age}, listeners = OnClick.class))
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.image:
                Intent intent = new Intent(this, PickPhotoActivity.class);
                // The chosen paths come back in onActivityResult under the same PICK_PICTURE
                // request code.
                startActivityForResult(intent, Defines.PICK_PICTURE);
                break;
            case R.id.save:
                saveInfo();
                break;
            case R.id.age:
                datePickerDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case Defines.PICK_PICTURE:
                    // Only the first selected path is used. With no selection the path stays
                    // empty, so the File does not exist and the toast path returns early.
                    ArrayList<String> selectedImages = data.getStringArrayListExtra(Defines.PHOTO_PATH);
                    String imagePath = "";
                    if(selectedImages != null && selectedImages.size() > 0 ) {
                        imagePath = selectedImages.get(0);
                    }
                    file = new File(imagePath);
                    if (!file.exists()) {
                        showToast("未选取图片");
                        return;
                    }
                    Uri uri = Uri.fromFile(file);
                    FaceBookImageUtil.display(uri, image);
                    break;
            }
        }
    }

    private void saveInfo() {

        UserPostVO userPostVO = new UserPostVO();
        userPostVO.userName = name.getText().toString();
        // Sex is encoded as 0 when the woman button is checked and 1 otherwise, including when
        // neither button is checked.
        userPostVO.userSex = mRbWoman.isChecked() ? 0 : 1;
        userPostVO.userBirthday = time.getYYYYMMDD();

        if (TextUtils.isEmpty(userPostVO.userName)) {
            showToast("请输入用户名");
            return;
        } else if (TextUtil.isBlank(age)) {
            showToast("请选择出生日期");
            return;
        }

        if (file == null || !file.exists()) {
            showToast("请选择头像");
            return;
        }

        showProgress(R.string.loading);

        NetApi.User.forSave(userPostVO, new FileListener() {

            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The percentage uses long arithmetic before the int cast: 512 of 2048
                        // bytes gives 51200 / 2048 = 25%. The update is posted with runOnUiThread
                        // so the dialog changes on the UI thread.
                        showProgress("正在上传：" + (int) (current * 100 / total) + "%");
                    }
                });
            }

            @Override
            public List<ProgressFileBody> getFiles() {
                // Sends the avatar as the part keyed "userHeader" at index 0, or an empty list if
                // the file no longer exists.
                List<ProgressFileBody> list = new ArrayList<>();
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
                // The server message is shown whether or not the save succeeded; only success
                // closes the screen.
                showToast(response.getMsg());
                hideProgress();
                if (response.isSuccess()) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // monthOfYear is 0-based, so +1 gives Handler_Time's 1-based month.
        Handler_Time time = Handler_Time.getInstance(year, monthOfYear + 1, dayOfMonth);
        Calendar inTime = time.getCalendar();
        Calendar outTime = Calendar.getInstance();
        // A date later than now is rejected and the picker is reset to the last accepted date in
        // this.time. Otherwise the date is kept and AgeUtil's age is shown, with a toast if that
        // computation throws.
        if (inTime.after(outTime)) {
            showToast("时间选择错误");
            datePickerDialog.updateDate(this.time.getYear(), this.time.getMonth() - 1, this.time.getDay());
        } else {
            this.time = time;
            try {
                age.setText(AgeUtil.getAge(this.time.getDate()));
            } catch (Exception e) {
                showToast("时间选择错误");
            }
        }
    }

    /**
     * 注册完成后进行登录
     */
    public void doLogin(final String mobile, final String password) {
        // Logs in with the given credentials. On success it stores the LoginVO in App and closes
        // the screen; on failure it shows the server message.
        showProgress("正在登录");
        String cid = PushManager.getInstance().getClientid(this);
        NetApi.System.login(mobile, password, cid, new ResponseListener<ResponseVo<LoginVO>>() {
            @Override
            public void onResponse(ResponseVo<LoginVO> response) {
                hideProgress();
                if (response.isSuccess()) {
                    App.getInstance().setLoginVO(response.getVo());
                    finish();
                }else {
                	showToast(response.getMsg());
                }
            }
        });
    }
}
