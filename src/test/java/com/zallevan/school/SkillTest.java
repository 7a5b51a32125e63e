package com.zallevan.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.zallevan.school.adapter.MyServerAdapter;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.ui.CategoryDemandActivity;
import com.zallevan.school.ui.CategorySkillActivity;
import com.zallevan.school.ui.EditSkillActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.MyServerActivity;
import com.zallevan.school.ui.ReleaseCategoryActivity;
import com.zallevan.school.ui.SkillDetailedActivity;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.ui.UserInfoActivity;
import com.zallevan.school.vo.CertificateVO;
import com.zallevan.school.vo.MissionVo;
import com.zallevan.school.widget.HeadRightDialog;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21, J22, J31-J33, J38, J39: skills published from the home tab, in the feed, on the provider's page, in my services. */
public class SkillTest extends MissionTest {
    private static final String DEMO = "13800000000";

    /** From the home tab's publish button to the skill form of 技术服务's first category (电脑维修, id 41). */
    private CategorySkillActivity openSkillForm(MainActivity main) throws Exception {
        ReleaseCategoryActivity release = openPublish(main, R.id.skill);
        assertEquals(View.GONE, release.findViewById(R.id.header_right).getVisibility());
        click(release, R.id.technology);
        clickRow(release, R.id.page2, 0);
        CategorySkillActivity form = next(release, CategorySkillActivity.class);
        waitLoaded();
        return form;
    }

    @Test
    public void aPublishedSkillShowsInTheFeedOnTheProvidersPageAndInMyServices() throws Exception {
        final long me = login("13900000002", "secret2").userId;
        call(l -> NetApi.User.forSaveUserCertificate(null, me, "计算机二级", new FileListener() {
            @Override
            public void onResponse(Response response) {
                l.onResponse(response);
            }
        }));
        MainActivity main = startApp();
        CategorySkillActivity form = openSkillForm(main);
        type(form, R.id.number, "50");
        clickRow(form, R.id.date_grid, 2);
        clickRow(form, R.id.content_grid, 0);
        // The certificate picked shows as a row still to be verified.
        click(form, R.id.certificate_add);
        Dialog certificates = latestDialog();
        clickRow((ListView) certificates.findViewById(R.id.listview), 0);
        certificates.findViewById(R.id.btn).performClick();
        View certificate = ((ViewGroup) form.findViewById(R.id.certificate_layout)).getChildAt(0);
        assertEquals("计算机二级", text(certificate, R.id.job));
        assertEquals("认证", text(certificate, R.id.authentication_text));
        form.findViewById(R.id.come).performClick();
        type(form, R.id.address, "望江校区");
        type(form, R.id.introduction, "上门重装系统");
        click(form, R.id.send);
        waitForToast("发布成功");
        assertTrue(form.isFinishing());

        // The feed "全部" lists it first (newest), its category's page lists only it.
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

        // Its row opens the provider's page with their services; a service opens its detail.
        clickRow(category, 0);
        final UserInfoActivity provider = next(main, UserInfoActivity.class);
        final ListView services = (ListView) provider.findViewById(R.id.listView);
        waitFor(() -> rows(services) == 1);
        assertEquals("用户0002", text(provider, R.id.header_title));
        assertEquals("电脑维修 · 系统重装", text(row(services, 0), R.id.skill));
        // Its certificate is not yet verified: the skill is not shown as verified.
        assertEquals(View.INVISIBLE, row(services, 0).findViewById(R.id.certified).getVisibility());
        clickRow(services, 0);
        final SkillDetailedActivity detail = next(provider, SkillDetailedActivity.class);
        waitFor(() -> "上门重装系统".equals(text(detail, R.id.introduction)));
        assertEquals("周末", text(detail, R.id.date));
        assertEquals("到我这里来", text(detail, R.id.address));
        assertEquals("望江校区", text(detail, R.id.address_info));
        assertEquals("计算机二级", text(detail.findViewById(R.id.skill_attestation), R.id.name));
        assertEquals(View.GONE, detail.findViewById(R.id.skill_image).getVisibility());

        // 我的服务 (no screen starts it in this app) lists it too.
        MyServerActivity myServices = launch(MyServerActivity.class);
        final ListView mine = inner(myServices.findViewById(R.id.listView));
        waitFor(() -> rows(mine) == 1);
        assertEquals("电脑维修 · 系统重装", text(row(mine, 0), R.id.skill));

        // On its edit form, the certificate verified from its row keeps the picture sent for it. (The verifying
        // screen is CertificateTagTest's; what it hands back is the uploaded picture's url.)
        row(mine, 0).findViewById(R.id.edit).performClick();
        EditSkillActivity edit = next(myServices, EditSkillActivity.class);
        waitLoaded();
        View verify = ((ViewGroup) edit.findViewById(R.id.certificate_layout)).getChildAt(0).findViewById(R.id.authentication_text);
        verify.performClick();
        String url = server.baseUrl() + "upload/certificate.jpg";
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("url", url));
        comeBack(edit);
        verify.performClick();
        assertEquals(url, ((CertificateVO) shadowOf(edit).getNextStartedActivity().getSerializableExtra("vo")).certificatePicture);

        // Its row, reused for a service whose unit the dictionary lacks, shows no unit rather than 元/小时.
        View service = row(mine, 0);
        assertEquals("元/小时", text(service, R.id.unit));
        MyServerAdapter adapter = (MyServerAdapter) ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
        MissionVo unknown = JSON.parseObject(JSON.toJSONString(adapter.getItem(0)), MissionVo.class);
        unknown.skillBean.priceDictId = 0;
        adapter.addData(unknown);
        assertEquals("", text(adapter.getView(1, service, mine), R.id.unit));
    }

    @Test
    public void theSkillScreensStayUsableWhenTheirListsDoNotCome() throws Exception {
        login(DEMO, "123456");
        // The server offers no price units (an empty list): the form asks for one.
        WalletTest.table(server, "dicts").removeIf(d -> "PRICE_UNIT".equals(d.getString("code")));
        CategorySkillActivity form = openSkillForm(startApp());
        type(form, R.id.number, "5");
        click(form, R.id.send);
        toast("请选择价格单位");
        click(form, R.id.skill_price);
        toast("暂无数据");

        // The server cannot be reached when my service's edit form, its detail, or a new form open.
        MyServerActivity mine = launch(MyServerActivity.class);
        final ListView services = inner(mine.findViewById(R.id.listView));
        waitFor(() -> rows(services) == 1);
        row(services, 0).findViewById(R.id.edit).performClick();
        Intent editing = shadowOf(mine).getNextStartedActivity();
        clickRow(services, 0);
        Intent detailing = shadowOf(mine).getNextStartedActivity();
        server.stop();
        EditSkillActivity edit = launch(EditSkillActivity.class, editing);
        waitLoaded();
        // A cleared price counts from 0.
        type(edit, R.id.number, "");
        click(edit, R.id.add);
        assertEquals("1", text(edit, R.id.number));
        click(edit, R.id.send);
        toast("请选择价格单位");
        click(edit, R.id.skill_price);
        toast("暂无数据");
        click(edit, R.id.certificate_add);
        toast("无证书可添加，请先到我的简历中添加技能证书");
        // Without the detail there is nothing to share or turn away from: no menu.
        SkillDetailedActivity detail = launch(SkillDetailedActivity.class, detailing);
        waitLoaded();
        click(detail, R.id.header_right);
        assertFalse(latestDialog() instanceof HeadRightDialog);
        form = launch(CategorySkillActivity.class, new Intent(App.getInstance(), CategorySkillActivity.class).putExtra("pid", 41));
        waitLoaded();
        click(form, R.id.certificate_add);
        toast("无证书可添加，请先到我的简历中添加技能证书");
    }

    @Test
    public void myServicesAreEditedAndDeleted() throws Exception {
        login(DEMO, "123456");
        // A second service of the demo user, through the app's own call.
        Map<String, String> params = new HashMap<>();
        params.put("price", "30");
        params.put("priceDictId", "507");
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

        // The other: a price step up, and "到我这里来" with an address; its unit (元/次) is kept.
        View row = row(services, 0);
        assertEquals("家教辅导 · 初中辅导", text(row, R.id.skill));
        row.findViewById(R.id.edit).performClick();
        EditSkillActivity edit = next(mine, EditSkillActivity.class);
        waitLoaded();
        assertEquals("60", text(edit, R.id.number));
        assertEquals("元/次", text(edit, R.id.unit));
        assertTrue(((RadioButton) edit.findViewById(R.id.go)).isChecked());
        edit.findViewById(R.id.come).performClick();
        type(edit, R.id.address, "东区图书馆");
        click(edit, R.id.add);
        click(edit, R.id.send);
        waitForToast("发布成功");
        assertTrue(edit.isFinishing());
        screen.pause().resume();
        waitFor(() -> "61".equals(text(row(services, 0), R.id.money)));
        assertEquals("元/次", text(row(services, 0), R.id.unit));

        // Its detail: the new address, the time kept, a review; my own service's menu deletes it.
        final int id = ((MissionVo) services.getAdapter().getItem(0)).missionId;
        call(l -> NetApi.Comment.newComment("skill." + id, "讲得很清楚", l));
        clickRow(services, 0);
        final SkillDetailedActivity detail = next(mine, SkillDetailedActivity.class);
        // The detail and the review list load side by side (the detail's answer resets the count), so the
        // review row itself is awaited.
        final ListView reviews = (ListView) detail.findViewById(R.id.listView);
        waitFor(() -> "东区图书馆".equals(text(detail, R.id.address_info)) && rows(reviews) == 1);
        assertEquals("周末", text(detail, R.id.date));
        assertEquals("讲得很清楚", text(row(reviews, 0), R.id.content));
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
        CategorySkillActivity form = openSkillForm(startApp());
        assertEquals("0", text(form, R.id.number));
        click(form, R.id.send);
        toast("价格不能为0");
        type(form, R.id.number, "");
        click(form, R.id.send);
        toast("价格不能为空");
        type(form, R.id.number, "1");
        click(form, R.id.send);
        toast("请选择服务时间");
        // "全选" (the last time) checks every time; another time then unchecks it.
        GridView times = (GridView) form.findViewById(R.id.date_grid);
        clickRow(times, 4);
        assertTrue(times.isItemChecked(0) && times.isItemChecked(3));
        clickRow(times, 0);
        assertFalse(times.isItemChecked(4));
        click(form, R.id.send);
        toast("请选择服务内容");
        clickRow(form, R.id.content_grid, 1);
        click(form, R.id.send);
        toast("请填写服务简介");
        click(form, R.id.certificate_add);
        toast("无证书可添加，请先到我的简历中添加技能证书");
    }

    @Test
    public void theNoticeLineOutlastsAnEmptyAnswerAndRestsWhileTheScreenIsAway() throws Exception {
        MainActivity main = startApp();
        homePage(main, 0);
        waitFor(() -> text(main, R.id.assignment).length() > 0);
        waitLoaded();
        // Withdrawn notices come back empty when the page is shown again; the line goes on turning what it has.
        WalletTest.table(server, "notices").clear();
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp_content);
        pages.setCurrentItem(1, false);
        idle();
        pages.setCurrentItem(0, false);
        waitLoaded();
        String first = text(main, R.id.assignment);
        waitFor(() -> !first.equals(text(main, R.id.assignment)));
        // Another screen in front: the line stops turning (every 5 s) until the screen comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        idle();
        String shown = text(main, R.id.assignment);
        long until = System.currentTimeMillis() + 6000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(shown, text(main, R.id.assignment));
    }

    @Test
    public void theProvidersPageFollowsReportsAndInvitesToADemand() throws Exception {
        login("13900000004", "secret4");
        MainActivity main = startApp();
        final ListView all = homePage(main, 0);
        // Above the skills, the notice line (it turns every 5 s); the avatar opens the user's card.
        waitFor(() -> rows(all) == 1 && text(main, R.id.assignment).length() > 0);
        row(all, 0).findViewById(R.id.pic).performClick();
        assertEquals(UserCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickRow(all, 0);
        final UserInfoActivity provider = next(main, UserInfoActivity.class);
        waitFor(() -> "小林".equals(text(provider, R.id.header_title)));
        // The follow state and the report types come in answers of their own.
        waitLoaded();
        assertEquals("四川大学", text(provider, R.id.school));
        click(provider, R.id.attention);
        waitFor(() -> provider.findViewById(R.id.attention).isSelected());
        click(provider, R.id.header_right);
        Dialog menu = latestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
        menu.findViewById(R.id.report).performClick();
        pickItem(0);
        waitForToast("举报成功");

        // 预约 opens the demand form of the provider's category, their content chosen, for them alone.
        click(provider, R.id.demand);
        CategoryDemandActivity form = next(provider, CategoryDemandActivity.class);
        waitLoaded();
        assertTrue(((GridView) form.findViewById(R.id.gridView)).isItemChecked(1));
        assertFalse(((CheckBox) form.findViewById(R.id.isPushSkill)).isChecked());
        pickDates(form, 1, 2);
        click(form, R.id.send);
        waitForToast("发布成功");
        // The provider finds the invitation among their demand messages.
        login(DEMO, "123456");
        ListView messages = demandMessages(main);
        waitFor(() -> rows(messages) == 1);
    }
}
