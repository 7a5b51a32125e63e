package com.zallevan.school;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.ui.AddEducationalActivity;
import com.zallevan.school.ui.AddPracticeActivity;
import com.zallevan.school.ui.EditInfoTextActivity;
import com.zallevan.school.ui.PickPhotoActivity;
import com.zallevan.school.ui.ResumeAdditionalActivity;
import com.zallevan.school.ui.ResumePreviewActivity;
import com.zallevan.school.vo.ResumePostVO;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.ResumeActivity;
import com.zallevan.school.ui.ResumeCreateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J61-J66: the resume hub, its basic info, the extras (education, practice, photos, self-evaluation), the preview. */
public class ResumeTest extends ScreenTest {

    /** Reads an answer of the stand-in as the logged-in user, to see what it stored. */
    static JSONObject ask(ScreenTest t, String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder("token=" + App.getInstance().getLoginVO().token);
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(t.server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(s.next());
        }
    }

    /** The finished child hands its result to its parent, which comes back to the front as on a device. */
    static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(parent);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(parent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen comes back to the front after one it started (without a result) has closed. */
    static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date in the date picker just shown and confirms it. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getDatePicker().updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the item dialog just shown. */
    static void chooseItem(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's account tab, from the main screen. */
    MainActivity accountTab() {
        MainActivity main = launch(MainActivity.class);
        main.skip(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Edits a field of the basic info through the text screen and brings the text back. */
    void edit(ResumeCreateActivity create, int field, String value) throws Exception {
        click(create, field);
        EditInfoTextActivity text = next(create, EditInfoTextActivity.class);
        type(text, R.id.edit_text, value);
        click(text, R.id.header_right);
        back(text, create);
    }

    @Test
    public void aNewResumeIsCreatedFromTheAccountTab() throws Exception {
        login("13800000001", "secret1");
        MainActivity main = accountTab();
        click(main, R.id.resume);
        final ResumeActivity hub = next(main, ResumeActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hub.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, hub.findViewById(R.id.manage).getVisibility());

        click(hub, R.id.create);
        final ResumeCreateActivity create = next(hub, ResumeCreateActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(create, R.id.need_job).length() > 0;
            }
        });
        edit(create, R.id.name, "张小明");
        edit(create, R.id.phone, "13912345678");
        edit(create, R.id.email, "xm@example.com");
        edit(create, R.id.experience, "2年");
        assertEquals("张小明", text(create, R.id.name));
        assertEquals("13912345678", text(create, R.id.phone));
        click(create, R.id.age);
        pickDate(2000, 5, 20);
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2000), text(create, R.id.age));
        click(create, R.id.education);
        chooseItem(2);
        assertEquals("本科", text(create, R.id.education));
        click(create, R.id.need_job);
        chooseItem(1);
        create.findViewById(R.id.man).performClick();
        click(create, R.id.save);
        waitForToast("保存成功");
        assertTrue(create.isFinishing());

        JSONObject user = ask(this, "user/forUserResume.shtml").getJSONObject("vo").getJSONObject("userBean");
        JSONObject profile = user.getJSONObject("userProfilesBean");
        assertEquals("张小明", profile.getString("userRealName"));
        assertEquals("13912345678", profile.getString("userResumePhone"));
        assertEquals("xm@example.com", profile.getString("userEmail"));
        assertEquals("本科", profile.getString("userEducationLevel"));
        assertEquals(1, user.getIntValue("userSex"));
        assertEquals(new java.util.GregorianCalendar(2000, 4, 20).getTimeInMillis(), profile.getLongValue("userBirthday"));
        assertEquals(text(create, R.id.age), profile.getString("userAge"));

        back(create, hub);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hub.findViewById(R.id.manage).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("简历管理", text(hub, R.id.header_title));
    }

    /** A resume saved through the app's own call, as the create screen saves it. */
    void createResume() throws Exception {
        ResumePostVO vo = new ResumePostVO();
        vo.userRealName = "李华";
        vo.userResumePhone = "13912345678";
        vo.userSelfEvaluation = "认真负责";
        vo.noPic = true;
        final Response[] answer = new Response[1];
        NetApi.User.forSaveResume(vo, new FileListener() {
            @Override
            public void onResponse(Response response) {
                answer[0] = response;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertTrue(answer[0].isSuccess());
    }

    /** A small JPEG in the app's cache, as the gallery would give. */
    static String photo(String name) throws Exception {
        File file = new File(App.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Picks a photo through PickPhotoActivity's gallery path and hands it back to the screen that asked. */
    void pickPhoto(Activity from, String path) throws Exception {
        PickPhotoActivity pick = next(from, PickPhotoActivity.class);
        click(pick, R.id.bt_gallery);
        Intent gallery = shadowOf(pick).getNextStartedActivity();
        Intent chosen = new Intent().putStringArrayListExtra("photo_path", new ArrayList<>(Arrays.asList(path)));
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, chosen);
        back(pick, from);
    }

    /** Sets a row's text fields and dates in an add screen and saves it. */
    void saveRow(Activity add, int first, String a, int second, String b, int beginYear, int endYear) {
        type(add, first, a);
        type(add, second, b);
        click(add, R.id.begin);
        pickDate(beginYear, 9, 1);
        click(add, R.id.end);
        pickDate(endYear, 7, 1);
        click(add, R.id.save);
    }

    @Test
    public void theExtrasAreAddedSavedAndPreviewed() throws Exception {
        login("13800000002", "secret2");
        createResume();
        final ResumeActivity hub = launch(ResumeActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hub.findViewById(R.id.manage).getVisibility() == View.VISIBLE;
            }
        });
        click(hub, R.id.other);
        final ResumeAdditionalActivity extras = next(hub, ResumeAdditionalActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "认真负责".equals(text(extras, R.id.personal_label_edit));
            }
        });

        // Education: added, then edited in its row.
        click(extras, R.id.educational_add);
        AddEducationalActivity education = next(extras, AddEducationalActivity.class);
        saveRow(education, R.id.school, "第一中学", R.id.educational, "理科", 2012, 2016);
        waitForToast("保存成功");
        back(education, extras);
        TableLayout rows = (TableLayout) extras.findViewById(R.id.educational_layout);
        assertEquals(2, rows.getChildCount());
        assertTrue(rows.getChildAt(1).performClick());
        education = next(extras, AddEducationalActivity.class);
        assertEquals("第一中学", text(education, R.id.school));
        type(education, R.id.school, "成都大学");
        type(education, R.id.educational, "计算机");
        click(education, R.id.save);
        waitFor(finished(education));
        back(education, extras);
        assertEquals(2, rows.getChildCount());
        assertEquals("成都大学", text(extras, R.id.school));
        assertEquals("2012.09-2016.07", text(extras, R.id.date));

        // Practice
        click(extras, R.id.practice_add);
        AddPracticeActivity practice = next(extras, AddPracticeActivity.class);
        saveRow(practice, R.id.work, "家教", R.id.description, "辅导数学", 2013, 2016);
        waitFor(finished(practice));
        back(practice, extras);
        assertEquals("家教", ((TextView) ((TableLayout) extras.findViewById(R.id.practice_layout)).getChildAt(1)
                .findViewById(R.id.school)).getText().toString());

        // A photo, through the picker, and the self-evaluation; then saved.
        GridView grid = (GridView) extras.findViewById(R.id.image_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pickPhoto(extras, photo("resume1.jpg"));
        assertEquals(2, grid.getAdapter().getCount());
        type(extras, R.id.personal_label_edit, "踏实肯干");
        click(extras, R.id.save);
        waitForToast("保存成功");
        assertTrue(extras.isFinishing());

        JSONObject resume = ask(this, "user/forUserResume.shtml").getJSONObject("vo");
        assertEquals(1, resume.getString("resumePictures").split(",").length);
        assertEquals("踏实肯干", resume.getJSONObject("userBean").getJSONObject("userProfilesBean").getString("userSelfEvaluation"));
        assertEquals("成都大学", resume.getJSONArray("educationsBeanList").getJSONObject(0).getString("educationSchool"));
        assertEquals(1, resume.getJSONArray("educationsBeanList").size());
        assertEquals("辅导数学", resume.getJSONArray("practicesBeanList").getJSONObject(0).getString("practiceContent"));

        // The preview reads it all back.
        resume(hub);
        click(hub, R.id.header_right);
        final ResumePreviewActivity preview = next(hub, ResumePreviewActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(preview, R.id.need_job).length() > 0;
            }
        });
        assertEquals("2012.09-2016.07 成都大学 计算机", text(preview, R.id.education));
        assertEquals("2013.09-2016.07 辅导数学", text(preview, R.id.practice));
        assertEquals("13912345678", text(preview, R.id.phone));
        assertEquals("踏实肯干", text(preview, R.id.userSelfEvaluation));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.image_grid).getVisibility());
    }

    static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    @Test
    public void theRowsKeepTheYearRuleAndTheirRequiredFields() throws Exception {
        login("13800000003", "secret3");
        AddEducationalActivity education = launch(AddEducationalActivity.class);
        click(education, R.id.save);
        assertEquals("学校名称不能为空", ShadowToast.getTextOfLatestToast());
        type(education, R.id.school, "成都大学");
        click(education, R.id.save);
        assertEquals("专业不能为空", ShadowToast.getTextOfLatestToast());
        type(education, R.id.educational, "计算机");
        click(education, R.id.save);
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        click(education, R.id.begin);
        pickDate(thisYear + 1, 1, 1);
        assertEquals("时间选择不能超过当前时间", ShadowToast.getTextOfLatestToast());
        // The end year must be the begin year plus 3 or 4.
        for (int endYear : new int[]{2014, 2017}) {
            saveRow(education, R.id.school, "成都大学", R.id.educational, "计算机", 2012, endYear);
            assertEquals("请规范选择时间", ShadowToast.getTextOfLatestToast());
        }
        // An end before the begin is set back to the begin.
        click(education, R.id.end);
        pickDate(2011, 7, 1);
        assertEquals("时间选择不能小于就读时间", ShadowToast.getTextOfLatestToast());
        assertEquals("2012-09", text(education, R.id.end));
        saveRow(education, R.id.school, "成都大学", R.id.educational, "计算机", 2012, 2015);
        waitFor(finished(education));
        assertEquals(-1, shadowOf(education).getResultIntent().getIntExtra("position", 0));

        AddPracticeActivity practice = launch(AddPracticeActivity.class);
        click(practice, R.id.save);
        assertEquals("工作名称不能为空", ShadowToast.getTextOfLatestToast());
        type(practice, R.id.work, "家教");
        click(practice, R.id.save);
        assertEquals("工作描述不能为空", ShadowToast.getTextOfLatestToast());
        type(practice, R.id.description, "辅导数学");
        click(practice, R.id.save);
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
        for (int endYear : new int[]{2015, 2018}) {
            saveRow(practice, R.id.work, "家教", R.id.description, "辅导数学", 2013, endYear);
            assertEquals("请规范选择时间", ShadowToast.getTextOfLatestToast());
        }
        saveRow(practice, R.id.work, "家教", R.id.description, "辅导数学", 2013, 2017);
        waitFor(finished(practice));
    }

    @Test
    public void theBasicInfoRefusesMissingOrWrongFields() throws Exception {
        login("13800000004", "secret4");
        final ResumeCreateActivity create = launch(ResumeCreateActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(create, R.id.need_job).length() > 0;
            }
        });
        // The text screen refuses a wrong phone or email and stays open.
        click(create, R.id.phone);
        EditInfoTextActivity text = next(create, EditInfoTextActivity.class);
        assertEquals("13800000004", text(text, R.id.edit_text));
        type(text, R.id.edit_text, "12345");
        click(text, R.id.header_right);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        type(text, R.id.edit_text, "");
        click(text, R.id.header_right);
        back(text, create);
        click(create, R.id.email);
        text = next(create, EditInfoTextActivity.class);
        type(text, R.id.edit_text, "not-an-email");
        click(text, R.id.header_right);
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        text.finish();
        back(text, create);

        click(create, R.id.age);
        pickDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 1, 1);
        assertEquals("时间选择错误", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(create, R.id.age));

        click(create, R.id.save);
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        edit(create, R.id.phone, "13912345678");
        click(create, R.id.save);
        assertEquals("学历不能为空", ShadowToast.getTextOfLatestToast());
        edit(create, R.id.name, "");
        click(create, R.id.save);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertNull(ask(this, "user/forUserResume.shtml").get("vo"));
    }

    @Test
    public void aFailedOrEmptyLoadClosesTheScreen() throws Exception {
        login("13800000005", "secret5");
        // No resume yet: the extras screen has nothing to complete.
        ResumeAdditionalActivity extras = launch(ResumeAdditionalActivity.class);
        waitForToast("未读取到用户简历");
        assertTrue(extras.isFinishing());

        server.stop();
        ResumeActivity hub = launch(ResumeActivity.class);
        waitForToast("网络连接失败，请检查网络");
        assertTrue(hub.isFinishing());
    }
}
