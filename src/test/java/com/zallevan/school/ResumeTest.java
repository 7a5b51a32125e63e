/*
 * Drives the resume screens end to end: the hub, basic info, education and practice rows, photos,
 * self-evaluation and the preview. Each test logs in under its own mobile number. Screens are
 * moved between with next, and returnTo hands a closed screen's result back to the one that opened
 * it. Once a screen is saved, ask reads the server's stored resume so the assertions check what
 * was actually kept, not only what was displayed. The refusal tests check each toast and that the
 * screen stays open. Stopping the server with server.stop covers the network failures, both on
 * loading and on saving.
 */
package com.zallevan.school;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TableLayout;

import com.alibaba.fastjson.JSONObject;
import com.zallevan.school.ui.AddEducationalActivity;
import com.zallevan.school.ui.AddPracticeActivity;
import com.zallevan.school.ui.EditInfoTextActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.ResumeActivity;
import com.zallevan.school.ui.ResumeAdditionalActivity;
import com.zallevan.school.ui.ResumeCreateActivity;
import com.zallevan.school.ui.ResumePreviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J61-J66: the resume hub, its basic info, the extras (education, practice, photos, self-evaluation), the preview. */
public class ResumeTest extends ResumeScreens {
    @Test
    public void aNewResumeIsCreatedFromTheAccountTab() throws Exception {
        login("13800000001", "secret1");
        MainActivity main = launch(MainActivity.class);
        // Idling the main looper lets the screen finish any work it has queued before the resume
        // entry is clicked.
        main.skip(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.resume);
        ResumeActivity hub = next(main, ResumeActivity.class);
        // A user without a resume gets the hub's empty view, and the manage section stays hidden.
        waitFor(() -> shown(hub, R.id.empty));
        assertFalse(shown(hub, R.id.manage));

        click(hub, R.id.create);
        // createScreen waits for the job and education answers, so the item dialogs opened below
        // already have their rows.
        ResumeCreateActivity create = createScreen(hub);
        edit(create, R.id.name, "张小明");
        edit(create, R.id.phone, "13912345678");
        edit(create, R.id.email, "xm@example.com");
        edit(create, R.id.experience, "2年");
        click(create, R.id.age);
        // The month passed in is 1-based and the helper subtracts 1 from it. The age is the year
        // difference alone: a 20 May birthday gives YEAR - 2000 whether or not that day has passed
        // this year.
        pickDate(2000, 5, 20);
        assertEquals(String.valueOf(YEAR - 2000), text(create, R.id.age));
        click(create, R.id.education);
        // The third education entry is stored as 本科, as checked against the profile below.
        chooseItem(2);
        click(create, R.id.need_job);
        chooseItem(1);
        String job = text(create, R.id.need_job);
        // Choosing the man button is stored as userSex 1.
        create.findViewById(R.id.man).performClick();
        click(create, R.id.save);
        waitForToast("保存成功");
        assertTrue(create.isFinishing());

        JSONObject user = ask("user/forUserResume.shtml").getJSONObject("vo").getJSONObject("userBean");
        JSONObject profile = user.getJSONObject("userProfilesBean");
        assertEquals("张小明", profile.getString("userRealName"));
        assertEquals("13912345678", profile.getString("userResumePhone"));
        assertEquals("xm@example.com", profile.getString("userEmail"));
        assertEquals("2年", profile.getString("userWorkExperience"));
        assertEquals("本科", profile.getString("userEducationLevel"));
        assertEquals(1, user.getIntValue("userSex"));
        // GregorianCalendar months are 0-based, so 4 is May, matching pickDate(2000, 5, 20). Both
        // sides are local midnight in the default time zone.
        assertEquals(new GregorianCalendar(2000, 4, 20).getTimeInMillis(), profile.getLongValue("userBirthday"));
        assertEquals(YEAR - 2000, profile.getIntValue("userAge"));

        // Handing the closed screen back to the hub makes it reload and switch from the empty view
        // to the management view.
        returnTo(hub, create);
        waitFor(() -> shown(hub, R.id.manage));
        assertEquals("简历管理", text(hub, R.id.header_title));
        // The basic info opens again with what was stored.
        click(hub, R.id.base);
        ResumeCreateActivity again = createScreen(hub);
        // The job text chosen earlier is compared as shown, whatever its value.
        assertEquals(job, text(again, R.id.need_job));
        assertEquals(String.valueOf(YEAR - 2000), text(again, R.id.age));
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.man)).isChecked());
    }

    @Test
    public void theExtrasAreAddedSavedAndPreviewed() throws Exception {
        login("13800000002", "secret2");
        // A resume is stored first because the extras screen closes for a user without one, as
        // aFailedOrEmptyLoadClosesTheScreen shows.
        ask("user/forSaveResume.shtml", "noPic", "true", "userSelfEvaluation", "认真负责");
        ResumeActivity hub = launch(ResumeActivity.class);
        waitFor(() -> shown(hub, R.id.manage));
        click(hub, R.id.other);
        ResumeAdditionalActivity extras = next(hub, ResumeAdditionalActivity.class);
        waitFor(() -> "认真负责".equals(text(extras, R.id.personal_label_edit)));

        // Education: two added, then the second edited in its own row.
        click(extras, R.id.educational_add);
        AddEducationalActivity education = next(extras, AddEducationalActivity.class);
        // saveRow always picks 1 September to 1 July, so these rows span 2012.09 to 2016.07.
        saveRow(education, R.id.school, "第一中学", R.id.educational, "理科", 2012, 2016);
        waitForToast("保存成功");
        returnTo(extras, education);
        click(extras, R.id.educational_add);
        education = next(extras, AddEducationalActivity.class);
        saveRow(education, R.id.school, "实验中学", R.id.educational, "文科", 2009, 2012);
        // The second save waits for the screen to finish rather than for the toast, which may
        // still show the first save's message.
        waitFor(finished(education));
        returnTo(extras, education);
        TableLayout rows = (TableLayout) extras.findViewById(R.id.educational_layout);
        // The layout's first child comes before the rows, so two rows make three children and the
        // rows sit at indexes 1 and 2.
        assertEquals(3, rows.getChildCount());
        // Clicking a row reopens it for editing. The saved edit replaces that row, so the child
        // count stays at 3.
        assertTrue(rows.getChildAt(2).performClick());
        education = next(extras, AddEducationalActivity.class);
        assertEquals("实验中学", text(education, R.id.school));
        type(education, R.id.school, "成都大学");
        type(education, R.id.educational, "计算机");
        click(education, R.id.save);
        waitFor(finished(education));
        returnTo(extras, education);
        assertEquals(3, rows.getChildCount());
        assertEquals("第一中学", text(rows.getChildAt(1), R.id.school));
        assertEquals("成都大学", text(rows.getChildAt(2), R.id.school));
        // The edit kept the row's original dates, shown as year.month-year.month.
        assertEquals("2009.09-2012.07", text(rows.getChildAt(2), R.id.date));

        // Practice: added, then edited in its row.
        click(extras, R.id.practice_add);
        AddPracticeActivity practice = next(extras, AddPracticeActivity.class);
        saveRow(practice, R.id.work, "家教", R.id.description, "辅导数学", 2013, 2016);
        waitFor(finished(practice));
        returnTo(extras, practice);
        TableLayout practiceRows = (TableLayout) extras.findViewById(R.id.practice_layout);
        assertTrue(practiceRows.getChildAt(1).performClick());
        practice = next(extras, AddPracticeActivity.class);
        type(practice, R.id.work, "助教");
        click(practice, R.id.save);
        waitFor(finished(practice));
        returnTo(extras, practice);
        assertEquals(2, practiceRows.getChildCount());
        // Practice rows reuse the school text id for the work name.
        assertEquals("助教", text(practiceRows.getChildAt(1), R.id.school));

        // A photo through the picker (the grid's add tile), and the self-evaluation; then saved.
        GridView grid = (GridView) extras.findViewById(R.id.image_grid);
        // In an empty grid the only tile is the add tile, and clicking it opens the picker. The
        // limit is 9 with nothing chosen yet, and afterwards the grid holds the photo plus the add
        // tile, so its count is 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(9, pickPhotos(extras, 1));
        assertEquals(2, grid.getAdapter().getCount());
        type(extras, R.id.personal_label_edit, "踏实肯干");
        click(extras, R.id.save);
        waitFor(finished(extras));
        assertEquals("保存成功", toast());

        JSONObject resume = ask("user/forUserResume.shtml").getJSONObject("vo");
        // The pictures are stored as one comma-separated string, so one photo splits into a single
        // path.
        assertEquals(1, resume.getString("resumePictures").split(",").length);
        assertEquals(2, resume.getJSONArray("educationsBeanList").size());
        // The edited school is second, so stored rows keep the order in which they were added.
        assertEquals("成都大学", resume.getJSONArray("educationsBeanList").getJSONObject(1).getString("educationSchool"));
        assertEquals("辅导数学", resume.getJSONArray("practicesBeanList").getJSONObject(0).getString("practiceContent"));

        // The preview, from the hub, reads it all back.
        comeBack(hub);
        // The hub's header button opens the preview.
        click(hub, R.id.header_right);
        ResumePreviewActivity preview = next(hub, ResumePreviewActivity.class);
        waitFor(() -> text(preview, R.id.need_job).length() > 0);
        // The preview puts each education row on its own line, in stored order, as dates, school
        // and major.
        assertEquals("2012.09-2016.07 第一中学 理科\n2009.09-2012.07 成都大学 计算机", text(preview, R.id.education));
        assertEquals("2013.09-2016.07 辅导数学", text(preview, R.id.practice));
        assertEquals("踏实肯干", text(preview, R.id.userSelfEvaluation));
        assertTrue(shown(preview, R.id.image_grid));
    }

    @Test
    public void theRowsKeepTheYearRuleAndTheirRequiredFields() throws Exception {
        login("13800000003", "secret3");
        AddEducationalActivity education = launch(AddEducationalActivity.class);
        // The refusals come in a fixed order: school first, then major, then dates.
        refused(education, R.id.save, "学校名称不能为空");
        type(education, R.id.school, "成都大学");
        refused(education, R.id.save, "专业不能为空");
        type(education, R.id.educational, "计算机");
        refused(education, R.id.save, "时间不能为空");
        // An end may be picked before any begin.
        click(education, R.id.end);
        pickDate(2016, 7, 1);
        // The end can be picked before any begin, and is shown as year-month.
        assertEquals("2016-07", text(education, R.id.end));
        click(education, R.id.begin);
        pickDate(YEAR + 1, 1, 1);
        // A begin date in next year is refused with a toast.
        assertEquals("时间选择不能超过当前时间", toast());
        // The begin date went back to this year: an end five years on is refused.
        click(education, R.id.end);
        pickDate(YEAR + 5, 7, 1);
        // With the begin now in this year, an end five years on is refused only when the row is
        // saved.
        refused(education, R.id.save, "请规范选择时间");
        // The end year must be the begin year plus 3 or 4.
        for (int endYear : new int[]{2014, 2017}) {
            // 2014 is the begin year plus 2 and 2017 is the begin year plus 5, so both are
            // refused. 2015, used below, is the begin year plus 3 and passes.
            saveRow(education, R.id.school, "成都大学", R.id.educational, "计算机", 2012, endYear);
            assertEquals("请规范选择时间", toast());
        }
        // An end before the begin is set back to the begin.
        click(education, R.id.end);
        pickDate(2011, 7, 1);
        assertEquals("时间选择不能小于就读时间", toast());
        // The refused 2011 end is replaced by the begin month, 2012-09.
        assertEquals("2012-09", text(education, R.id.end));
        saveRow(education, R.id.school, "成都大学", R.id.educational, "计算机", 2012, 2015);
        waitFor(finished(education));

        AddPracticeActivity practice = launch(AddPracticeActivity.class);
        refused(practice, R.id.save, "工作名称不能为空");
        type(practice, R.id.work, "家教");
        refused(practice, R.id.save, "工作描述不能为空");
        type(practice, R.id.description, "辅导数学");
        refused(practice, R.id.save, "时间不能为空");
        // An end before the begin (picked first) is refused; a practice of a year is saved.
        click(practice, R.id.end);
        pickDate(2012, 7, 1);
        click(practice, R.id.begin);
        pickDate(2013, 9, 1);
        // The end picked first lies before the later begin, so the save is refused.
        refused(practice, R.id.save, "请规范选择时间");
        // A one-year practice is saved, so the rule of 3 or 4 years is not applied to practice
        // rows.
        saveRow(practice, R.id.work, "家教", R.id.description, "辅导数学", 2013, 2014);
        waitFor(finished(practice));
    }

    @Test
    public void theBasicInfoRefusesMissingOrWrongFields() throws Exception {
        login("13800000004", "secret4");
        ResumeActivity hub = launch(ResumeActivity.class);
        click(hub, R.id.create);
        ResumeCreateActivity create = createScreen(hub);
        // The text screen refuses a wrong phone or email and stays open; a blank is returned as is.
        click(create, R.id.phone);
        EditInfoTextActivity text = next(create, EditInfoTextActivity.class);
        // The phone field starts with the login mobile.
        assertEquals("13800000004", text(text, R.id.edit_text));
        type(text, R.id.edit_text, "12345");
        refused(text, R.id.header_right, "请输入正确的手机号码");
        assertFalse(text.isFinishing());
        // A blank is sent back as it is, so the phone field ends up empty and the save below is
        // refused for it.
        type(text, R.id.edit_text, "");
        click(text, R.id.header_right);
        returnTo(create, text);
        click(create, R.id.email);
        text = next(create, EditInfoTextActivity.class);
        type(text, R.id.edit_text, "not-an-email");
        refused(text, R.id.header_right, "请输入正确的邮箱地址");
        // A refused email keeps the text screen open, so it is closed by hand and returns no
        // result.
        text.finish();
        returnTo(create, text);

        click(create, R.id.age);
        pickDate(YEAR + 1, 1, 1);
        assertEquals("时间选择错误", toast());
        // A birthday in the future is refused and the age stays at 0.
        assertEquals("0", text(create, R.id.age));

        refused(create, R.id.save, "电话不能为空");
        edit(create, R.id.phone, "13912345678");
        refused(create, R.id.save, "学历不能为空");
        edit(create, R.id.name, "");
        // The name is refused while the education is still unset, so the name is checked before
        // the education. The phone is refused before the education as well.
        refused(create, R.id.save, "姓名不能为空");
        assertFalse(create.isFinishing());
        // A null vo shows that none of the refused saves stored a resume.
        assertNull(ask("user/forUserResume.shtml").get("vo"));
    }

    @Test
    public void theBasicInfoIsSavedWithoutThePositionList() throws Exception {
        login("13800000007", "secret7");
        ask("user/forSaveResume.shtml", "noPic", "true", "userResumePhone", "13912345678", "userEducationLevel", "本科");
        ResumeActivity hub = launch(ResumeActivity.class);
        waitFor(() -> shown(hub, R.id.manage));
        // The network drops: the basic info gets no position list; its save is tried and fails with the message.
        server.stop();
        click(hub, R.id.base);
        ResumeCreateActivity create = next(hub, ResumeCreateActivity.class);
        waitLoaded();
        click(create, R.id.save);
        // The save is still attempted, and the network failure leaves the screen open.
        waitForToast("网络连接失败，请检查网络");
        assertFalse(create.isFinishing());
    }

    @Test
    public void aFailedOrEmptyLoadClosesTheScreen() throws Exception {
        login("13800000005", "secret5");
        // No resume yet: the extras screen has nothing to complete.
        ResumeAdditionalActivity extras = launch(ResumeAdditionalActivity.class);
        // With no resume stored, the extras screen shows the toast and closes itself.
        waitForToast("未读取到用户简历");
        assertTrue(extras.isFinishing());

        // The hub closes as well when its load fails.
        server.stop();
        ResumeActivity hub = launch(ResumeActivity.class);
        waitForToast("网络连接失败，请检查网络");
        assertTrue(hub.isFinishing());
    }

    @Test
    public void upToNinePhotosAreKeptByTheirPlace() throws Exception {
        ResumeAdditionalActivity extras = extras("13800000006", "好");
        GridView grid = (GridView) extras.findViewById(R.id.image_grid);
        // A null view is enough to trigger the item click, and position 0 is the add tile of the
        // empty grid.
        grid.performItemClick(null, 0, 0);
        pickPhotos(extras, 9);
        // Nine photos fill the grid: no add tile is left.
        assertEquals(9, grid.getAdapter().getCount());
        // A photo at position 8 means all nine tiles are photos and none is left for adding.
        assertNotNull(grid.getAdapter().getItem(8));
        click(extras, R.id.save);
        waitFor(finished(extras));
        String[] saved = ask("user/forUserResume.shtml").getJSONObject("vo").getString("resumePictures").split(",");

        // The first is deleted and a new one added in the freed place: the kept ones move up, the new one comes last.
        ResumeAdditionalActivity again = launch(ResumeAdditionalActivity.class);
        GridView grid2 = (GridView) again.findViewById(R.id.image_grid);
        // The reopened screen loads its photos asynchronously, so the wait lasts until the ninth
        // photo has arrived.
        waitFor(() -> grid2.getAdapter().getItem(8) != null);
        grid2.performItemClick(null, 0, 0);
        // Deleting goes through the tile's action dialog and then a confirming AlertDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 8 now yields null, meaning it has become the add tile.
        assertNull(grid2.getAdapter().getItem(8));
        grid2.performItemClick(null, 8, 8);
        // With eight photos kept, the picker is allowed only one more.
        assertEquals(1, pickPhotos(again, 1));
        click(again, R.id.save);
        waitFor(finished(again));
        String[] now = ask("user/forUserResume.shtml").getJSONObject("vo").getString("resumePictures").split(",");
        // The old paths 1 to 8 reappear as the new paths 0 to 7, and the new photo is saved last
        // under a path not used before.
        assertEquals(Arrays.asList(saved).subList(1, 9), Arrays.asList(now).subList(0, 8));
        assertFalse(Arrays.asList(saved).contains(now[8]));
    }
}
