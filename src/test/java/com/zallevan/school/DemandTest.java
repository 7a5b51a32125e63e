/*
 * Covers the demand flow end to end against the test HTTP server. An owner publishes a demand
 * through the category form, a provider applies from a message or a detail screen, and the owner
 * reads the applicants, selects one, goes on to pay and deletes the demand. The tests switch users
 * with login while one MainActivity keeps running, so one app instance sees both sides.
 * publishAsOwner posts through NetApi directly, so tests that only need an existing demand skip
 * the form. Some tests take routes out of WalletTest.routes to make one answer fail and check what
 * the screen does without it.
 */
package com.zallevan.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.school.net.NetApi;
import com.zallevan.school.ui.CategoryDemandActivity;
import com.zallevan.school.ui.DemandDetailedActivity;
import com.zallevan.school.ui.DemandListActivity;
import com.zallevan.school.ui.DemandSignUpDetailedActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.PayOffActivity;
import com.zallevan.school.ui.ReleaseCategoryActivity;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.widget.DemandSignUpDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20, J29, J30, J34-J37: demands published from the home tab, listed, applied to, selected, deleted. */
public class DemandTest extends MissionTest {
    /**
     * The two accounts the tests switch between; they log in with different passwords ("secret1"
     * and "123456").
     */
    private static final String OWNER = "13900000001", PROVIDER = "13800000000";

    /** From the home tab's publish button to the demand form of 教育培训's first category (家教辅导). */
    private CategoryDemandActivity openDemandForm(MainActivity main) throws Exception {
        ReleaseCategoryActivity release = openPublish(main, R.id.demand);
        click(release, R.id.education);
        // The first row of page2 is checked before it is clicked, so a change in the category
        // order fails here rather than in a later form assertion.
        assertEquals("家教辅导", text(row((ListView) release.findViewById(R.id.page2), 0), R.id.title));
        clickRow(release, R.id.page2, 0);
        CategoryDemandActivity form = next(release, CategoryDemandActivity.class);
        // The form's first answers are awaited before it is filled, so a late answer cannot reset
        // what the test enters.
        waitLoaded();
        return form;
    }

    /** The demand form filled in with dates and the content 初中辅导, then sent. */
    private void sendDemand(CategoryDemandActivity form) throws Exception {
        pickDates(form, 1, 3);
        // The second service-content cell, which the published demand shows as 初中辅导.
        clickRow(form, R.id.gridView, 1);
        click(form, R.id.send);
        waitForToast("发布成功");
        // A successful publish finishes the form.
        assertTrue(form.isFinishing());
    }

    /** 我的需求 (the publish screen's header in demand mode), its open tab's list once it has rows. */
    private ListView mySentDemands(MainActivity main, int rows) throws Exception {
        ReleaseCategoryActivity release = openPublish(main, R.id.demand);
        // In demand mode the publish screen's header button reads "我的需求"; this assertion guards
        // that the demand button was the one opened.
        assertEquals("我的需求", text(release, R.id.header_right));
        click(release, R.id.header_right);
        DemandListActivity mine = next(release, DemandListActivity.class);
        // inner finds the list inside the afoot view. The wait is for an exact row count, so extra
        // rows also keep it waiting.
        final ListView open = inner(mine.findViewById(R.id.afoot_listView));
        waitFor(() -> rows(open) == rows);
        return open;
    }

    @Test
    public void aPublishedDemandShowsInMySentDemands() throws Exception {
        login(OWNER, "secret1");
        MainActivity main = startApp();
        CategoryDemandActivity form = openDemandForm(main);
        // The form starts in the "我到你那去" address mode, and that text is carried into the listed
        // demand.
        assertEquals("我到你那去", text(form, R.id.address));
        sendDemand(form);

        View row = row(mySentDemands(main, 1), 0);
        assertEquals("初中辅导", text(row, R.id.info));
        assertEquals("我到你那去", text(row, R.id.address));
        // A new demand has no applicants.
        assertEquals("0", text(row, R.id.count));
    }

    @Test
    public void aProviderAppliesAndTheOwnerSeesTheApplicant() throws Exception {
        login(OWNER, "secret1");
        MainActivity main = startApp();
        sendDemand(openDemandForm(main));

        // The demo user offers a skill of this category, so the demand reaches them as a message.
        login(PROVIDER, "123456");
        ListView messages = demandMessages(main);
        // Exactly one demand message is expected for the provider.
        waitFor(() -> rows(messages) == 1);
        clickRow(messages, 0);
        // The list screen is taken from the list's context, because the detail is started by that
        // screen and not by MainActivity.
        Activity list = (Activity) messages.getContext();
        final DemandSignUpDetailedActivity detail = nextWhenStarted(list, DemandSignUpDetailedActivity.class);
        waitLoaded();
        assertEquals("初中辅导", text(detail, R.id.info));
        click(detail, R.id.send);
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.price)).setText("80");
        ((TextView) dialog.findViewById(R.id.info)).setText("数学专业");
        // The unit chooser opens from the dialog; item 1 is the unit later shown as "元/次".
        dialog.findViewById(R.id.unit).performClick();
        pickItem(1);
        dialog.findViewById(R.id.positive).performClick();
        waitForToast("报名成功");
        // A successful application closes the detail.
        assertTrue(detail.isFinishing());

        // The owner opens it from 我的需求 and sees the applicant with price, chosen unit and note.
        login(OWNER, "secret1");
        // The home tab is shown again before the publish button is used as the owner.
        tab(main, 0);
        ListView open = mySentDemands(main, 1);
        // The owner's row now counts one applicant.
        assertEquals("1", text(row(open, 0), R.id.count));
        clickRow(open, 0);
        final DemandDetailedActivity owner = next((Activity) open.getContext(), DemandDetailedActivity.class);
        final ListView applicants = (ListView) owner.findViewById(R.id.listView);
        waitFor(() -> rows(applicants) == 1);
        View applicant = row(applicants, 0);
        // 小林 is the provider's name as the owner sees it.
        assertEquals("小林", text(applicant, R.id.name));
        assertEquals("80", text(applicant, R.id.money));
        assertEquals("元/次", text(applicant, R.id.unit));
        assertEquals("服务留言：数学专业", text(applicant, R.id.content));
    }

    /** A demand of 家教辅导 published by the owner through the app's own call. */
    private int publishAsOwner() throws Exception {
        login(OWNER, "secret1");
        Map<String, String> params = new HashMap<>();
        // Dates far ahead are used, so they never fall before today.
        params.put("startTime", "2030-01-01");
        params.put("endTime", "2030-01-02");
        params.put("address01", "我到你那去");
        params.put("serviceContentDicts", "112");
        params.put("isPushSkill", "false");
        // The answer's data is the new demand's id as text; parseInt throws NumberFormatException
        // if it is not a number.
        return Integer.parseInt(call(l -> NetApi.Mission.saveMission(11, "01", params, l)).getData());
    }

    @Test
    public void theOwnerSelectsTheApplicantGoesToPayThenDeletesTheDemand() throws Exception {
        final int id = publishAsOwner();
        login(PROVIDER, "123456");
        final DemandSignUpDialog.InfoVo offer = new DemandSignUpDialog.InfoVo();
        offer.price = "60";
        offer.dictId = 506;
        offer.content = "可以";
        // The provider applies through the app's own call, without the dialog.
        call(l -> NetApi.Mission.acceptMission(id, 0, 0, offer, l));
        MainActivity main = startApp();

        // The provider's 我收到的需求 (no screen starts it in this app) lists it, already applied to.
        final DemandListActivity applied = launch(DemandListActivity.class,
                new Intent(App.getInstance(), DemandListActivity.class).putExtra("demand_type", 20));
        assertEquals("我收到的需求", text(applied, R.id.header_title));
        ListView appliedRows = inner(applied.findViewById(R.id.afoot_listView));
        waitFor(() -> rows(appliedRows) == 1);
        // The row names the demand's owner, 用户0001.
        assertEquals("用户0001", text(row(appliedRows, 0), R.id.name));
        clickRow(appliedRows, 0);
        final DemandSignUpDetailedActivity signedUp = next(applied, DemandSignUpDetailedActivity.class);
        // After applying, the send button reads "已应邀" and is disabled.
        waitFor(() -> "已应邀".equals(text(signedUp, R.id.send)));
        assertFalse(signedUp.findViewById(R.id.send).isEnabled());

        login(OWNER, "secret1");
        ListView open = mySentDemands(main, 1);
        DemandListActivity mine = (DemandListActivity) open.getContext();
        clickRow(open, 0);
        // The detail is built through a controller so that it can be paused and resumed later.
        Intent detail = shadowOf(mine).getNextStartedActivity();
        ActivityController<DemandDetailedActivity> screen = Robolectric.buildActivity(DemandDetailedActivity.class, detail).setup();
        final DemandDetailedActivity owner = screen.get();
        final ListView applicants = (ListView) owner.findViewById(R.id.listView);
        waitFor(() -> rows(applicants) == 1);
        // The detail loads at its start and again on its resume: both answers come before the selection.
        waitLoaded();
        // Before a selection the row hides its pay button.
        assertEquals(View.GONE, row(applicants, 0).findViewById(R.id.pay).getVisibility());
        row(applicants, 0).findViewById(R.id.selected).performClick();
        waitForToast("已选定");
        // Shown again, the row offers to pay instead: the server kept the selection.
        screen.pause().resume();
        waitFor(() -> row(applicants, 0).findViewById(R.id.pay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(applicants, 0).findViewById(R.id.selected).getVisibility());
        row(applicants, 0).findViewById(R.id.pay).performClick();
        // next asserts that paying starts PayOffActivity.
        next(owner, PayOffActivity.class);

        // The header's right button deletes the demand after a confirmation, and the detail
        // closes.
        click(owner, R.id.header_right);
        confirm();
        waitForToast("删除成功");
        assertTrue(owner.isFinishing());
        // The deleted demand moves to the closed tab, as its one row.
        click(mine, R.id.closed);
        waitFor(() -> rows(inner(mine.findViewById(R.id.closed_listView))) == 1);
    }

    @Test
    public void anAnswerFillsTheTabThatAskedForIt() throws Exception {
        final int open = publishAsOwner();
        // Two demands are published and the second is deleted, so the open tab and the closed tab
        // each hold exactly one.
        final int closed = publishAsOwner();
        call(l -> NetApi.Mission.delMission(closed, l));
        ListView afoot = mySentDemands(startApp(), 1);
        DemandListActivity mine = (DemandListActivity) afoot.getContext();
        // The closed tab is chosen and left again before its first answer comes.
        mine.findViewById(R.id.closed).performClick();
        click(mine, R.id.afoot);
        waitLoaded();
        assertEquals(1, rows(afoot));
        // The open tab's single row is the open demand by id, so the closed tab's answer did not
        // land in it.
        assertEquals(open, ((MissionVo) afoot.getAdapter().getItem(0)).missionId);
        click(mine, R.id.closed);
        ListView closedRows = inner(mine.findViewById(R.id.closed_listView));
        assertEquals(1, rows(closedRows));
        // The closed tab holds the deleted demand, by id.
        assertEquals(closed, ((MissionVo) closedRows.getAdapter().getItem(0)).missionId);
    }

    @Test
    public void aFormWithoutValiditiesAsksForOne() throws Exception {
        // The server offers no validity periods (an empty list).
        WalletTest.table(server, "dicts").removeIf(d -> "SERVICE_VALIDE_CODE".equals(d.getString("code")));
        login(OWNER, "secret1");
        CategoryDemandActivity form = openDemandForm(startApp());
        pickDates(form, 1, 3);
        click(form, R.id.send);
        // Sending without a validity is refused with this toast.
        toast("请选择有效期限");
        click(form, R.id.valid_layout);
        // Opening the validity chooser with nothing to show gives "暂无数据" instead of a list.
        toast("暂无数据");
    }

    @Test
    public void anApplicationGoesWithoutTheDetailButWaitsForTheUnits() throws Exception {
        final int id = publishAsOwner();
        login(PROVIDER, "123456");
        Intent intent = new Intent(App.getInstance(), DemandSignUpDetailedActivity.class).putExtra("missionId", id);
        // The detail fails to load: the application still goes to the demand.
        Object detail = WalletTest.routes(server).remove("mission/missionDetail");
        DemandSignUpDetailedActivity signUp = launch(DemandSignUpDetailedActivity.class, intent);
        waitLoaded();
        WalletTest.routes(server).put("mission/missionDetail", detail);
        click(signUp, R.id.send);
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.price)).setText("50");
        ((TextView) dialog.findViewById(R.id.info)).setText("可以");
        dialog.findViewById(R.id.positive).performClick();
        waitForToast("报名成功");
        // The application is accepted and the screen closes although its detail never loaded.
        assertTrue(signUp.isFinishing());

        // The price units fail to load: no application without them.
        WalletTest.routes(server).remove("api/dict/forDictListByCODE.shtml");
        signUp = launch(DemandSignUpDetailedActivity.class, intent);
        waitLoaded();
        click(signUp, R.id.send);
        toast("未获取到价格单位");
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void theDemandFormAndTheApplicationCheckTheirFields() throws Exception {
        login(OWNER, "secret1");
        CategoryDemandActivity form = openDemandForm(startApp());
        click(form, R.id.send);
        // The checks run in order: the service time first, then the content, then the address.
        toast("请选择服务时间");
        // A begin date before today is set back to today; an end before the begin becomes the begin.
        form.findViewById(R.id.begin).performClick();
        pickDate(-2);
        toast("时间选择错误");
        pickDate(-5);
        toast("时间选择错误");
        // After both refused picks the end date equals the begin date.
        assertEquals(text(form, R.id.begin), text(form, R.id.end));
        click(form, R.id.send);
        toast("请选择服务内容");
        // "到我这里来" shows an address field, then asks for it.
        click(form, R.id.address_layout);
        // Item 0 of the address chooser is "到我这里来", which reveals edit_address.
        pickItem(0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.edit_address).getVisibility());
        clickRow(form, R.id.gridView, 0);
        click(form, R.id.send);
        // With a content cell chosen but the new address field empty, sending is refused.
        toast("请填写服务地点");

        // The application dialog (from the demand's message) asks for a price and a note.
        final int id = publishAsOwner();
        login(PROVIDER, "123456");
        final DemandSignUpDetailedActivity detail = launch(DemandSignUpDetailedActivity.class,
                new Intent(App.getInstance(), DemandSignUpDetailedActivity.class).putExtra("missionId", id));
        waitLoaded();
        click(detail, R.id.send);
        Dialog dialog = latestDialog();
        // The dialog checks the price first, then the note, and stays shown while either is
        // missing.
        dialog.findViewById(R.id.positive).performClick();
        toast("请输入价格");
        ((TextView) dialog.findViewById(R.id.price)).setText("50");
        dialog.findViewById(R.id.positive).performClick();
        toast("请输入简介");
        assertTrue(dialog.isShowing());
    }
}
