/*
 * Drives the account screens end to end against the app's server API. It covers the Mine tab as
 * guest and as logged-in user, and login with its refusals and its restore after a restart. It
 * also covers registration through the agreement, SMS code and profile, a gallery pick through the
 * photo picker, and a password reset. Each test acts through taps and typing, waits for
 * asynchronous answers, then asserts screens, toasts and what the server stored. galleryPicture
 * and Gallery put one picture on external storage and answer every media-store query with its
 * path, so the image picker has something to scan.
 */
package com.zallevan.school;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.school.imageMultipleChoice.ImageMultipleChoiceActivity;
import com.zallevan.school.standin.BackendStandIn;
import com.zallevan.school.ui.AgreeOnDetailActivity;
import com.zallevan.school.ui.ForgotPasswordActivity;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.PickPhotoActivity;
import com.zallevan.school.ui.RegisterActivity;
import com.zallevan.school.ui.RegisterEditInfoActivity;
import com.zallevan.school.ui.SettingActivity;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.UserVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5-J9, J73: the Mine tab, login, registration with its agreement and profile, forgotten password. */
public class AccountTest extends AccountScreens {

    @Test
    public void theMineTabSendsAGuestToLoginAndShowsTheLoggedInUser() throws Exception {
        MainActivity main = mineTab();
        assertEquals("点击登录", text(main, R.id.username));
        assertEquals("0\n积分", text(main, R.id.my_point));
        // Each of these ten entries must send a guest to LoginActivity. The main screen is brought
        // back before every tap, and login keeps the last screen opened, which the login steps
        // below use.
        int[] items = {R.id.image, R.id.my_point, R.id.my_credit_point, R.id.tv_wallet, R.id.auth, R.id.resume,
                R.id.job_list, R.id.tv_collection, R.id.attention_people, R.id.setting};
        LoginActivity login = null;
        for (int id : items) {
            comeBack(main);
            click(main, id);
            login = next(main, LoginActivity.class);
        }

        // Login: empty fields and a wrong password are refused; the seeded user logs in.
        click(login, R.id.btn_login);
        // Field checks answer at once, so the latest toast is asserted directly without waiting.
        toast("请输入用户名/手机号码");
        type(login, R.id.et_account, "13800000000");
        click(login, R.id.btn_login);
        toast("请输入密码");
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        // Unlike the field checks, a wrong password is known only after the login request returns,
        // so the toast is awaited.
        waitForToast("账号或密码错误");
        // A refused login leaves the login screen open for another try.
        assertFalse(login.isFinishing());
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // Only a successful login finishes the screen; 123456 is the seeded account's password.
        waitFor(login::isFinishing);
        String token = App.getInstance().getLoginVO().token;

        // The login survives a restart: App.onCreate restores it from the preferences.
        Field field = App.class.getDeclaredField("mLoginVO");
        field.setAccessible(true);
        // Clearing the field first proves the token comes back from storage through loadInitData,
        // not from memory left by the login.
        field.set(App.getInstance(), null);
        Method restore = App.class.getDeclaredMethod("loadInitData");
        restore.setAccessible(true);
        restore.invoke(App.getInstance());
        assertEquals(token, App.getInstance().getLoginVO().token);
        // Logged in, the login screen closes at once.
        assertTrue(launch(LoginActivity.class).isFinishing());

        comeBack(main);
        // The profile loads asynchronously, so the test waits until the user's name replaces 点击登录.
        waitFor(() -> "小林".equals(text(main, R.id.username)));
        assertEquals("10\n积分", text(main, R.id.my_point));
        assertEquals("0\n信用", text(main, R.id.my_credit_point));
        assertEquals("0\n钱包", text(main, R.id.tv_wallet));
        assertEquals("未认证", text(main, R.id.isAuth));
        // Logged in, the avatar opens the user's card instead of the login screen. The userId
        // extra must equal the logged-in id, and the default of 0 makes a missing extra fail.
        click(main, R.id.image);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(App.getInstance().getLoginVO().userId, card.getLongExtra("userId", 0));
        comeBack(main);
        click(main, R.id.setting);
        next(main, SettingActivity.class);
    }

    @Test
    public void aNewUserRegistersReadsTheAgreementAndCompletesTheProfile() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.header_right);
        RegisterActivity register = next(login, RegisterActivity.class);

        click(register, R.id.tv_see_more_agree_on);
        AgreeOnDetailActivity agreement = next(register, AgreeOnDetailActivity.class);
        assertEquals("用户协议", text(agreement, R.id.header_title));
        String page = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
        // The agreement page must load from the server's static path, and the request on the next
        // line shows the server really serves it with 200.
        assertEquals(server.baseUrl() + "static/app/agreement.html", page);
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        agreement.finish();
        comeBack(register);

        type(register, R.id.et_phone, "13912345678");
        click(register, R.id.tv_send);
        waitForToast("已发送验证码");
        // After a code is sent, the send button turns off and shows a 60-second countdown.
        assertFalse(register.findViewById(R.id.tv_send).isEnabled());
        assertEquals("60秒后重发", text(register, R.id.tv_send));
        // A 5-character password is refused locally, before any code is checked.
        type(register, R.id.et_password, "12345");
        click(register, R.id.btn_register);
        toast("密码至少6位");
        type(register, R.id.et_password, "abc12345");
        // A wrong code passes the local checks but is refused by the server.
        type(register, R.id.et_code, "000000");
        click(register, R.id.btn_register);
        waitForToast("验证码错误");
        type(register, R.id.et_code, BackendStandIn.SMS_CODE);
        type(register, R.id.et_invite_code, "FRIEND");
        click(register, R.id.btn_register);
        waitForToast("注册成功");
        // Registration closes both the login and register screens and opens the profile editor.
        assertTrue(login.isFinishing());
        RegisterEditInfoActivity edit = next(register, RegisterEditInfoActivity.class);
        assertTrue(register.isFinishing());
        // The app logs the new account in behind the profile screen.
        waitFor(() -> App.getInstance().isLogin());
        assertEquals("13912345678", App.getInstance().getLoginVO().userAccount);

        // The profile editor checks name, then birth date, then picture, in that order, so each
        // step fills one field and expects the next refusal.
        click(edit, R.id.save);
        toast("请输入用户名");
        type(edit, R.id.name, "小周");
        click(edit, R.id.save);
        toast("请选择出生日期");
        click(edit, R.id.age);
        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 1);
        // A date one year ahead is refused, and the age field stays empty.
        pickDate(future.get(Calendar.YEAR), 0, 1);
        toast("时间选择错误");
        assertEquals("", text(edit, R.id.age));
        click(edit, R.id.age);
        // Months count from 0 here, so 4 is May; the stored birthday below must read 2000-05-20.
        pickDate(2000, 4, 20);
        // The field shows an age in years, digits only, rather than the picked date.
        assertTrue(text(edit, R.id.age).matches("\\d+"));
        click(edit, R.id.save);
        toast("请选择头像");

        // The picture, from the gallery through the photo picker.
        File picture = galleryPicture();
        click(edit, R.id.image);
        PickPhotoActivity pick = next(edit, PickPhotoActivity.class);
        click(pick, R.id.bt_gallery);
        ImageMultipleChoiceActivity choice = next(pick, ImageMultipleChoiceActivity.class);
        GridView grid = (GridView) choice.findViewById(R.id.id_gridView);
        // The picker scans the media store asynchronously, so the grid fills only later.
        waitFor(() -> grid.getChildCount() > 0);
        // The folder list: the gallery's one folder holds the picture.
        click(choice, R.id.id_bottom_ly);
        ListView folders = (ListView) choice.findViewById(R.id.id_list_dir);
        // The DCIM folder is read from row 1 of the folder list, so the list must hold at least
        // two rows.
        waitFor(() -> folders.getChildCount() > 1);
        assertEquals("DCIM", ((TextView) folders.getChildAt(1).findViewById(R.id.id_dir_item_name)).getText().toString());
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        idle();
        assertEquals("DCIM", text(choice, R.id.id_choose_dir));
        assertEquals("1张", text(choice, R.id.id_total_count));
        waitFor(() -> grid.getChildCount() > 0);
        // Selecting the only picture moves the counter from 0/1 to 1/1.
        assertEquals("0/1", text(choice, R.id.selected_count));
        View cell = grid.getChildAt(0).findViewById(R.id.id_item_image);
        assertTrue(cell.performClick());
        assertEquals("1/1", text(choice, R.id.selected_count));
        click(choice, R.id.header_right);
        // Results travel back up the chain: the chooser answers the picker, and the picker answers
        // the profile editor.
        returnTo(pick, choice);
        returnTo(edit, pick);
        // The path handed back is the file written by galleryPicture, in the list extra
        // photo_path.
        assertEquals(picture.getAbsolutePath(), shadowOf(pick).getResultIntent().getStringArrayListExtra("photo_path").get(0));

        tap(edit, R.id.rb_man);
        click(edit, R.id.save);
        waitFor(edit::isFinishing);
        toast("保存成功");
        // Reads the saved profile back from the server, not from the screen.
        UserVO user = stored();
        assertEquals("小周", user.userName);
        // The rb_man choice is stored as sex 1.
        assertEquals(1, user.userSex);
        assertEquals("2000-05-20", new SimpleDateFormat("yyyy-MM-dd").format(user.userProfilesBean.userBirthday));
        // A header URL under the server's files/ path shows the picture was uploaded.
        assertTrue(user.userHeader.startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void anEmptyGalleryHandsBackNoPicture() throws Exception {
        // The media store answers nothing: the scan finds no picture, and 确定 hands back none.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No Gallery provider is registered in this test, unlike the registration test.
        ImageMultipleChoiceActivity choice = launch(ImageMultipleChoiceActivity.class);
        waitForToast("一张图片没扫描到");
        click(choice, R.id.header_right);
        assertTrue(choice.isFinishing());
        // The extra is present but empty; an absent list would make isEmpty throw.
        assertTrue(shadowOf(choice).getResultIntent().getStringArrayListExtra("photo_path").isEmpty());
    }

    @Test
    public void aForgottenPasswordIsReset() throws Exception {
        // The account starts with password oldpass1.
        login("13700001111", "oldpass1");
        // A logged-in user's login screen closes at once, so the login is cleared first.
        App.getInstance().setLoginVO(null);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.forgot_password);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.et_phone, "13700001111");
        click(forgot, R.id.tv_send);
        waitForToast("已发送验证码");
        // Opened again within the minute, the screen keeps the send button off.
        assertFalse(launch(ForgotPasswordActivity.class).findViewById(R.id.tv_send).isEnabled());
        type(forgot, R.id.et_code, BackendStandIn.SMS_CODE);
        type(forgot, R.id.et_password, "newpass1");
        click(forgot, R.id.btn_send);
        waitForToast("修改成功");
        assertTrue(forgot.isFinishing());
        comeBack(login);

        type(login, R.id.et_account, "13700001111");
        // After the reset the old password is refused and only the new one logs in.
        type(login, R.id.et_password, "oldpass1");
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误");
        type(login, R.id.et_password, "newpass1");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        LoginVO vo = App.getInstance().getLoginVO();
        assertEquals("13700001111", vo.userAccount);
    }

    /** A picture in the phone's gallery (external storage, listed by the media store). */
    private File galleryPicture() throws Exception {
        // External storage must read as mounted for the gallery directory and the picker's scan.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Passes whether DCIM already exists or is created now.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File picture = new File(dir, "IMG_1.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes the decoded PNG bytes, so the file is a real image the picker can show.
            out.write(Base64.getDecoder().decode(PNG));
        }
        // The path must be set before the provider is registered and queried, because query
        // returns this static value.
        Gallery.path = picture.getPath();
        // Registering under the media store's authority routes the app's image queries to Gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        return picture;
    }

    /**
     * Base64 text of the PNG written as the gallery picture.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** The media store: the one gallery picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it without holding the provider instance the resolver uses.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection, selection and order are all ignored: every query returns one row
            // holding only the DATA column with the picture's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        // Unused parts of a provider.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
