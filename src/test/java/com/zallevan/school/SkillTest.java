package com.zallevan.school;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.ui.CategoryDemandActivity;
import com.zallevan.school.ui.CategorySkillActivity;
import com.zallevan.school.ui.EditSkillActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.MessageListActivity;
import com.zallevan.school.ui.MyServerActivity;
import com.zallevan.school.ui.ReleaseCategoryActivity;
import com.zallevan.school.ui.SkillDetailedActivity;
import com.zallevan.school.ui.UserInfoActivity;
import com.zallevan.school.vo.LoginVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J21, J22, J31-J33, J38, J39: skills published from the home tab, shown in the feed, on the provider's page, in my services. */
public class SkillTest extends MissionTest {

    /** From the home tab's publish button to the skill form of 技术服务's first category (电脑维修, id 41). */
    private CategorySkillActivity openSkillForm(MainActivity main) throws Exception {
        ReleaseCategoryActivity release = openPublish(main, R.id.skill);
        assertEquals(View.GONE, release.findViewById(R.id.header_right).getVisibility());
        click(release, R.id.technology);
        ListView categories = (ListView) release.findViewById(R.id.page2);
        assertEquals("电脑维修", text(row(categories, 0), R.id.title));
        clickRow(categories, 0);
        final CategorySkillActivity form = next(release, CategorySkillActivity.class);
        waitFor(() -> text(form, R.id.unit).length() > 0
                && ((GridView) form.findViewById(R.id.date_grid)).getAdapter().getCount() == 5
                && ((GridView) form.findViewById(R.id.content_grid)).getAdapter().getCount() == 3);
        return form;
    }

    @Test
    public void aPublishedSkillShowsInTheFeedOnTheProvidersPageAndInMyServices() throws Exception {
        final LoginVO me = login("13900000002", "secret2");
        final Response[] saved = new Response[1];
        NetApi.User.forSaveUserCertificate(null, me.userId, "计算机二级", new FileListener() {
            @Override
            public void onResponse(Response response) {
                saved[0] = response;
            }
        });
        waitFor(() -> saved[0] != null);
        MainActivity main = startApp();
        CategorySkillActivity form = openSkillForm(main);
        type(form, R.id.number, "50");
        ((GridView) form.findViewById(R.id.date_grid)).performItemClick(null, 2, 0);
        ((GridView) form.findViewById(R.id.content_grid)).performItemClick(null, 0, 0);
        // The certificate picked shows as a row still to be verified.
        click(form, R.id.certificate_add);
        Dialog certificates = latestDialog();
        ((ListView) certificates.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        certificates.findViewById(R.id.btn).performClick();
        View certificate = ((ViewGroup) form.findViewById(R.id.certificate_layout)).getChildAt(0);
        assertEquals("计算机二级", text(certificate, R.id.job));
        assertEquals("认证", text(certificate, R.id.authentication_text));
        form.findViewById(R.id.come).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.address).getVisibility());
        type(form, R.id.address, "望江校区");
        type(form, R.id.introduction, "上门重装系统");
        click(form, R.id.send);
        waitForToast("发布成功");
        assertTrue(form.isFinishing());

        // The feed "全部" lists it first (newest), the category's page lists only it.
        backToMain();
        final ListView all = homePage(main, 0);
        waitFor(() -> rows(all) == 2);
        View row = row(all, 0);
        assertEquals("电脑维修", text(row, R.id.title));
        assertEquals("50", text(row, R.id.money));
        assertEquals("元/小时", text(row, R.id.unit));
        assertEquals("用户0002", text(row, R.id.name));
        final ListView category = homePage(main, 41);
        waitFor(() -> rows(category) == 1);
        assertEquals("用户0002", text(row(category, 0), R.id.name));

        // The row opens the provider's page with their services; a service opens its detail.
        clickRow(category, 0);
        final UserInfoActivity provider = next(main, UserInfoActivity.class);
        final ListView services = (ListView) provider.findViewById(R.id.listView);
        waitFor(() -> rows(services) == 1);
        assertEquals("用户0002", text(provider, R.id.header_title));
        assertEquals("电脑维修 · 系统重装", text(row(services, 0), R.id.skill));
        assertEquals("上门重装系统", text(row(services, 0), R.id.describe));
        clickRow(services, 0);
        final SkillDetailedActivity detail = next(provider, SkillDetailedActivity.class);
        waitFor(() -> text(detail, R.id.introduction).length() > 0);
        assertEquals("周末", text(detail, R.id.date));
        assertEquals("到我这里来", text(detail, R.id.address));
        assertEquals("望江校区", text(detail, R.id.address_info));
        assertEquals("计算机二级", text(detail.findViewById(R.id.skill_attestation), R.id.name));

        // 我的服务 (no screen starts it in this app) lists it too.
        final MyServerActivity mine = launch(MyServerActivity.class);
        final ListView myRows = inner(mine.findViewById(R.id.listView));
        waitFor(() -> rows(myRows) == 1);
        assertEquals("电脑维修 · 系统重装", text(row(myRows, 0), R.id.skill));
        assertEquals("50", text(row(myRows, 0), R.id.money));
    }

    @Test
    public void myServicesAreEditedAndDeleted() throws Exception {
        login("13800000000", "123456");
        // A second service of the demo user, through the app's own call.
        Map<String, String> params = new HashMap<>();
        params.put("price", "30");
        params.put("priceDictId", "507");
        params.put("address01", "我到你那去");
        params.put("serviceTimeDicts", "509");
        params.put("serviceContentDicts", "411");
        params.put("serviceDesc", "装机");
        call(l -> NetApi.Mission.saveMission(41, "02", params, l));
        startApp();
        ActivityController<MyServerActivity> screen = Robolectric.buildActivity(MyServerActivity.class).setup();
        final MyServerActivity mine = screen.get();
        final ListView services = inner(mine.findViewById(R.id.listView));
        waitFor(() -> rows(services) == 2);
        assertEquals("电脑维修 · 系统重装", text(row(services, 0), R.id.skill));
        row(services, 0).findViewById(R.id.delete).performClick();
        confirm();
        waitForToast("删除成功");
        assertEquals(1, rows(services));

        // Editing the other one: a price step up and "到我这里来" with an address.
        View row = row(services, 0);
        assertEquals("家教辅导 · 初中辅导", text(row, R.id.skill));
        row.findViewById(R.id.edit).performClick();
        final EditSkillActivity edit = next(mine, EditSkillActivity.class);
        waitFor(() -> text(edit, R.id.unit).length() > 0
                && ((GridView) edit.findViewById(R.id.date_grid)).getAdapter().getCount() == 5);
        assertEquals("60", text(edit, R.id.number));
        assertEquals("保存修改", text(edit, R.id.send));
        assertTrue(((RadioButton) edit.findViewById(R.id.go)).isChecked());
        edit.findViewById(R.id.come).performClick();
        type(edit, R.id.address, "东区图书馆");
        click(edit, R.id.add);
        assertEquals("61", text(edit, R.id.number));
        click(edit, R.id.send);
        waitForToast("发布成功");
        assertTrue(edit.isFinishing());
        screen.pause().resume();
        waitFor(() -> "61".equals(text(row(services, 0), R.id.money)));

        // Its detail shows the new address and the time kept; my own service's menu deletes it.
        clickRow(services, 0);
        final SkillDetailedActivity detail = next(mine, SkillDetailedActivity.class);
        waitFor(() -> "东区图书馆".equals(text(detail, R.id.address_info)));
        assertEquals("周末", text(detail, R.id.date));
        assertFalse(detail.findViewById(R.id.demand).isEnabled());
        click(detail, R.id.header_right);
        Dialog menu = latestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.report).getVisibility());
        menu.findViewById(R.id.delete).performClick();
        confirm();
        waitForToast("删除成功");
        assertTrue(detail.isFinishing());
        screen.pause().resume();
        waitFor(() -> rows(services) == 0);
    }

    @Test
    public void theSkillFormChecksItsFields() throws Exception {
        login("13900000003", "secret3");
        MainActivity main = startApp();
        CategorySkillActivity form = openSkillForm(main);
        assertEquals("0", text(form, R.id.number));
        click(form, R.id.send);
        assertEquals("价格不能为0", ShadowToast.getTextOfLatestToast());
        type(form, R.id.number, "");
        click(form, R.id.send);
        assertEquals("价格不能为空", ShadowToast.getTextOfLatestToast());
        click(form, R.id.add);
        click(form, R.id.add);
        click(form, R.id.sub);
        assertEquals("1", text(form, R.id.number));
        click(form, R.id.send);
        assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());

        // "全选" (the last time) checks every time; another time then unchecks it.
        GridView times = (GridView) form.findViewById(R.id.date_grid);
        times.performItemClick(null, 4, 0);
        for (int i = 0; i < 4; i++) {
            assertTrue(times.isItemChecked(i));
        }
        times.performItemClick(null, 0, 0);
        assertFalse(times.isItemChecked(4));
        click(form, R.id.send);
        assertEquals("请选择服务内容", ShadowToast.getTextOfLatestToast());
        ((GridView) form.findViewById(R.id.content_grid)).performItemClick(null, 1, 0);
        click(form, R.id.send);
        assertEquals("请填写服务简介", ShadowToast.getTextOfLatestToast());
        click(form, R.id.certificate_add);
        assertEquals("无证书可添加，请先到我的简历中添加技能证书", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theProvidersPageFollowsReportsAndInvitesToADemand() throws Exception {
        login("13900000004", "secret4");
        MainActivity main = startApp();
        final ListView all = homePage(main, 0);
        waitFor(() -> rows(all) == 1);
        clickRow(all, 0);
        final UserInfoActivity provider = next(main, UserInfoActivity.class);
        waitFor(() -> "小林".equals(text(provider, R.id.header_title)));
        assertEquals("四川大学", text(provider, R.id.school));
        click(provider, R.id.attention);
        waitFor(() -> provider.findViewById(R.id.attention).isSelected());

        click(provider, R.id.header_right);
        Dialog menu = latestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
        menu.findViewById(R.id.report).performClick();
        pickItem(0);
        waitForToast("举报成功");

        // 预约 opens the demand form of the provider's category, their content chosen, sent to them alone.
        click(provider, R.id.demand);
        final CategoryDemandActivity form = next(provider, CategoryDemandActivity.class);
        final GridView contents = (GridView) form.findViewById(R.id.gridView);
        waitFor(() -> text(form, R.id.rate).length() > 0 && contents.isItemChecked(1));
        assertFalse(((CheckBox) form.findViewById(R.id.isPushSkill)).isChecked());
        pickDates(form, 1, 2);
        click(form, R.id.send);
        waitForToast("发布成功");

        // The provider finds the invitation among their demand messages.
        login("13800000000", "123456");
        tab(main, 2);
        click(main, R.id.demand);
        final MessageListActivity messages = next(main, MessageListActivity.class);
        final ListView messageRows = inner(messages.findViewById(R.id.listView));
        waitFor(() -> rows(messageRows) == 1);
    }
}
