package com.zallevan.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.util.MD5;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.ui.AboutUsActivity;
import com.zallevan.school.ui.AccountSettingActivity;
import com.zallevan.school.ui.AuthActivity;
import com.zallevan.school.ui.AuthExplainActivity;
import com.zallevan.school.ui.ChatActivity;
import com.zallevan.school.ui.EditInfoActivity;
import com.zallevan.school.ui.EditInfoTextActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.PickPhotoActivity;
import com.zallevan.school.ui.RemindSettingActivity;
import com.zallevan.school.ui.SettingActivity;
import com.zallevan.school.ui.UpdatePasswordActivity;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.UserVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10-J17: settings, profile editing, password, reminders, about, real-name verification. */
public class SettingsTest extends AccountScreens {

    /**
     * Kept in a field so the log-off test can resume the Mine tab after settings has finished and
     * check how it redraws.
     */
    private MainActivity main;

    /** The settings screen, opened from the Mine tab. */
    private SettingActivity settings() throws Exception {
        main = mineTab();
        click(main, R.id.setting);
        return next(main, SettingActivity.class);
    }

    @Test
    public void theSettingsOpenTheirScreensAndLogOff() throws Exception {
        // A login is needed first, since settings and the Mine tab act on the login that login()
        // puts in App.
        login("13600002222", "secret1");
        SettingActivity setting = settings();
        click(setting, R.id.about_us);
        // next() checks that the started intent names the about screen before launching it, so the
        // title can be read right after setup.
        assertEquals("关于求职帮", text(next(setting, AboutUsActivity.class), R.id.header_title));
        comeBack(setting);
        click(setting, R.id.feedback);
        // Feedback is only checked as an intent, a chat screen with a title extra; the chat screen
        // itself is never launched.
        Intent feedback = shadowOf(setting).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("意见反馈", feedback.getStringExtra("title"));
        // Resuming settings again lets its next click start another screen.
        comeBack(setting);
        click(setting, R.id.ll_check_new_version);
        // The version check starts no screen and only reports a message.
        toast("当前版本已是最新版本");

        click(setting, R.id.log_off);
        // The confirmation is the latest dialog shown. Cancelling it must close it and leave the
        // user logged in.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定注销吗", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.negative).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(App.getInstance().isLogin());
        click(setting, R.id.log_off);
        // Confirming logs the user out and finishes settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertFalse(App.getInstance().isLogin());
        assertTrue(setting.isFinishing());
        // Once resumed, the Mine tab redraws from the empty login, so the name reads as the log-in
        // prompt.
        comeBack(main);
        assertEquals("点击登录", text(main, R.id.username));
    }

    @Test
    public void theProfileIsEditedAndSaved() throws Exception {
        login("13600003333", "secret1");
        SettingActivity setting = settings();
        click(setting, R.id.edit_info);
        EditInfoActivity edit = next(setting, EditInfoActivity.class);
        // Right after launch the name is the one given at registration, ending in the mobile's
        // last four digits, 3333 here.
        assertEquals("用户3333", text(edit, R.id.name));
        // The profile's answer sets the signature: it comes before the edits.
        waitLoaded();

        click(edit, R.id.name);
        EditInfoTextActivity name = next(edit, EditInfoTextActivity.class);
        assertEquals("名字", text(name, R.id.header_title));
        assertEquals("用户3333", text(name, R.id.edit_text));
        assertEquals("请输入昵称", ((EditText) name.findViewById(R.id.edit_text)).getHint().toString());
        // A name of one space is sent back by the text screen, but saving the profile then refuses
        // it, so the blank check works on the trimmed value.
        type(name, R.id.edit_text, " ");
        click(name, R.id.header_right);
        returnTo(edit, name);
        click(edit, R.id.header_right);
        toast("请输入用户名");
        click(edit, R.id.name);
        name = next(edit, EditInfoTextActivity.class);
        // Surrounding spaces are trimmed, so " 阿明 " comes back as the bare name.
        type(name, R.id.edit_text, " 阿明 ");
        click(name, R.id.header_right);
        returnTo(edit, name);
        assertEquals("阿明", text(edit, R.id.name));
        click(edit, R.id.sign);
        EditInfoTextActivity sign = next(edit, EditInfoTextActivity.class);
        assertEquals("个性签名", text(sign, R.id.header_title));
        type(sign, R.id.edit_text, "爱运动");
        click(sign, R.id.header_right);
        returnTo(edit, sign);

        // The male button is stored as userSex 1.
        tap(edit, R.id.rb_man);
        click(edit, R.id.header_right);
        // Saving is a request, so the screen finishes only once its answer arrives, and the toast
        // is checked after that.
        waitFor(edit::isFinishing);
        toast("保存成功");
        UserVO user = stored();
        assertEquals("阿明", user.userName);
        assertEquals(1, user.userSex);
        assertEquals("爱运动", user.userProfilesBean.userSignature);

        // Opened again, the screen shows the stored signature.
        EditInfoActivity again = launch(EditInfoActivity.class);
        // The signature comes with the profile answer, so the fresh screen is polled until it
        // shows the saved one.
        waitFor(() -> "爱运动".equals(text(again, R.id.sign)));
    }

    @Test
    public void thePasswordIsChangedUnderItsRules() throws Exception {
        login("13600004444", "secret1");
        SettingActivity setting = settings();
        click(setting, R.id.account_setting);
        AccountSettingActivity account = next(setting, AccountSettingActivity.class);
        // The account screen shows the logged-in mobile.
        assertEquals("13600004444", text(account, R.id.phone));
        click(account, R.id.pwd);
        UpdatePasswordActivity update = next(account, UpdatePasswordActivity.class);
        // Each rule is checked locally before any request: old password empty, new equal to old,
        // new too short, then confirmation different. Each step below meets one rule and runs into
        // the next.
        click(update, R.id.save);
        toast("请输入旧密码");
        type(update, R.id.old_pwd, "secret1");
        type(update, R.id.new_pwd, "secret1");
        click(update, R.id.save);
        toast("新密码和旧密码不能一样");
        // "abc" (three characters) is refused as too short, and the eight-character "secret22"
        // passes.
        type(update, R.id.new_pwd, "abc");
        click(update, R.id.save);
        toast("密码太短");
        type(update, R.id.new_pwd, "secret22");
        type(update, R.id.confirm_pwd, "secret23");
        click(update, R.id.save);
        toast("两次密码输入不同");
        type(update, R.id.confirm_pwd, "secret22");
        // A wrong old password passes the local checks and is refused by the server, so its
        // message is awaited rather than read at once.
        type(update, R.id.old_pwd, "wrong11");
        click(update, R.id.save);
        waitForToast("原密码错误");
        type(update, R.id.old_pwd, "secret1");
        click(update, R.id.save);
        waitForToast("修改成功");
        assertTrue(update.isFinishing());
        // Fresh logins through the API prove the change: the old password now fails, and the new
        // one succeeds with an empty message.
        assertEquals("账号或密码错误", loginAnswer("13600004444", "secret1"));
        assertEquals("", loginAnswer("13600004444", "secret22"));
    }

    @Test
    public void reminderSwitchesAreSavedAndReadBack() throws Exception {
        login("13600006666", "secret1");
        SettingActivity setting = settings();
        click(setting, R.id.remind_setting);
        RemindSettingActivity remind = next(setting, RemindSettingActivity.class);
        CheckBox sound = (CheckBox) remind.findViewById(R.id.sound);
        // Both switches turn on once the stored settings load, so the test waits on the sound box
        // before reading the other.
        waitFor(sound::isChecked);
        assertTrue(((CheckBox) remind.findViewById(R.id.shock)).isChecked());
        // Each toggle sends a request and shows a dialog until the answer comes, which is why
        // every press is followed by a wait for the dialog to close.
        press(remind, R.id.sound);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sound.isChecked());
        press(remind, R.id.shock);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The comment box has no setting at the server: it switches back and the message shows.
        press(remind, R.id.comment);
        waitForToast("设置不存在");
        assertFalse(((CheckBox) remind.findViewById(R.id.comment)).isChecked());

        // A fresh screen reads the settings back from the server, so both switches must stay off.
        RemindSettingActivity again = launch(RemindSettingActivity.class);
        waitLoaded();
        assertFalse(((CheckBox) again.findViewById(R.id.sound)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.shock)).isChecked());
    }

    @Test
    public void realNameAuthIsSubmittedWithACardPhoto() throws Exception {
        login("13600005555", "secret1");
        MainActivity main = mineTab();
        // The status label is filled from a request, hence the wait.
        waitFor(() -> "未认证".equals(text(main, R.id.isAuth)));
        click(main, R.id.auth);
        AuthActivity auth = next(main, AuthActivity.class);
        click(auth, R.id.explain);
        assertEquals("实名特权及说明", text(next(auth, AuthExplainActivity.class), R.id.header_title));
        comeBack(auth);
        // The required fields are checked in order: name, school, then the photo.
        click(auth, R.id.save);
        toast("姓名不能为空");
        type(auth, R.id.name, "周明");
        click(auth, R.id.save);
        toast("学校不能为空");
        type(auth, R.id.school, "四川大学");
        click(auth, R.id.save);
        toast("请上传图片");
        // Choosing the school level shows the ID card as the document type.
        tap(auth, R.id.rb_level_school);
        assertEquals("身份证", text(auth, R.id.type));

        // The ID card photo, taken with the camera through the photo picker.
        click(auth, R.id.card);
        PickPhotoActivity pick = next(auth, PickPhotoActivity.class);
        click(pick, R.id.bt_capture);
        // The picker asks the camera to write to an output Uri. The test writes the image into
        // that file itself, as a camera would.
        Intent capture = shadowOf(pick).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // mkdirs creates the folder when it is missing, so the file can be opened for writing.
        assertTrue(photo.getParentFile().isDirectory() || photo.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(Base64.getDecoder().decode(AccountTest.PNG));
        }
        // The picker gets the camera's result and finishes, and returnTo then passes the picker's
        // own result to the auth screen.
        shadowOf(pick).receiveResult(capture, Activity.RESULT_OK, null);
        returnTo(auth, pick);
        // The network drops at the first try: its failure is shown and the screen stays.
        String url = App.getInstance().getChannel().channelUrl;
        // Pointed here, the upload cannot connect and shows the network failure. The saved url is
        // put back afterward, so the second try reaches the server.
        App.getInstance().getChannel().channelUrl = "http://127.0.0.1:1/";
        click(auth, R.id.save);
        waitForToast("网络连接失败，请检查网络");
        assertFalse(auth.isFinishing());
        App.getInstance().getChannel().channelUrl = url;
        click(auth, R.id.save);
        waitFor(auth::isFinishing);
        toast("提交成功，等待审核");
        UserVO user = stored();
        assertEquals("周明", user.userProfilesBean.userRealName);
        assertEquals("四川大学", user.userSchool);
        // The school-level choice is stored as isGraduated true.
        assertTrue(user.isGraduated);
        // The photo was uploaded, and its stored address lies under the server's files path.
        assertTrue(user.authImages.startsWith(server.baseUrl() + "files/"));

        comeBack(main);
        waitFor(() -> "待审核".equals(text(main, R.id.isAuth)));
        // Once verified, the screen shows the data and takes no new submission.
        App.getInstance().getLoginVO().isAuth = "true";
        AuthActivity verified = launch(AuthActivity.class);
        assertEquals("周明", text(verified, R.id.name));
        assertEquals("已认证", text(verified, R.id.save));
        assertFalse(verified.findViewById(R.id.save).isEnabled());
    }

    /** A finger on a switch: pressed while it toggles, as a real tap. */
    private void press(Activity activity, int id) {
        CheckBox box = (CheckBox) activity.findViewById(id);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        // Idling runs the work the click posted to the main looper before the caller starts
        // waiting.
        idle();
    }

    /** The stand-in's message for a login with this password ("" when it succeeds). */
    private String loginAnswer(String mobile, String password) throws Exception {
        // The one-element array lets the callback hand back its answer. It stays null until the
        // answer comes, which is what waitFor watches.
        final String[] msg = new String[1];
        NetApi.System.login(mobile, MD5.Md5(password), null, new ResponseListener<ResponseVo<LoginVO>>() {
            @Override
            public void onResponse(ResponseVo<LoginVO> response) {
                // Success maps to the empty string, so callers compare a single String either way.
                msg[0] = response.isSuccess() ? "" : response.getMsg();
            }
        });
        waitFor(() -> msg[0] != null);
        return msg[0];
    }
}
