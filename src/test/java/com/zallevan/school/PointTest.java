/*
 * Exercises the points and credit screen and the coupon list, with each test logging in under its
 * own mobile number so the server's records start fresh. Both the rules and history tabs feed one
 * list, so the private rows helper renders every data row and joins its texts into a single string
 * that is compared whole. Data arrives asynchronously, so waitForRows polls that string until an
 * expected text appears before anything is asserted. The tests reach MyPointActivity through the
 * account tab helper in WalletTest and take the activity it starts with next.
 */
package com.zallevan.school;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.zallevan.school.ui.CouponListActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.MyPointActivity;
import com.zallevan.school.ui.PublishErrandsActivity;
import com.zallevan.school.vo.LoginVO;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J60: points and credit with their history, rules and problems; J85: the coupon list. */
public class PointTest extends ScreenTest {

    /** The texts of every row of the screen's list (the header left out), as the user sees them scrolling through. */
    private String rows(MyPointActivity screen) {
        // Each row is measured at the list's width with unbounded height and then laid out before
        // its texts are read. The loop skips headers and footers: with one header, four data rows
        // and one footer the adapter count is 6, so i runs from 1 to 4. The expected strings in
        // the tests show each text followed by a "|".
        ListView list = (ListView) screen.findViewById(R.id.listView);
        StringBuilder all = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            all.append(WalletTest.texts(row));
        }
        return all.toString();
    }

    /**
     * The rows are rebuilt from the adapter on every poll, so a tab switch or a newly appended
     * page is picked up without any other signal.
     */
    private void waitForRows(final MyPointActivity screen, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(screen).contains(text);
            }
        });
    }

    @Test
    public void pointsShowTheirHistoryRulesAndProblems() throws Exception {
        // A new account holds only its registration reward, so the 10 shown matches the "注册|10"
        // rule in the rules string below.
        login("13900000021", "points");
        MainActivity main = WalletTest.accountTab(this);
        click(main, R.id.my_point);
        MyPointActivity points = next(main, MyPointActivity.class);
        assertEquals("我的积分", text(points, R.id.header_title));
        assertEquals("10", text(points, R.id.point));
        assertEquals("普通用户", text(points, R.id.level));

        // The rules tab comes first: the two levels, then the server's rules of points only.
        waitForRows(points, "获取积分规则");
        // The level rows may already be present, so the read waits until the server's rules have
        // arrived.
        String rules = rows(points);
        assertEquals("普通积分及等级|普通用户|低于60分|高级用户|高于60分|获取积分规则|注册|10|发布动态|2|", rules);

        // Switching to the detail tab replaces the rows. Waiting for "注册奖励" keeps the read from
        // catching the rules still on screen.
        click(points, R.id.detail);
        waitForRows(points, "注册奖励");
        String history = rows(points);
        // Only the first two texts and the trailing amount are fixed. Whatever lies between is
        // left unchecked.
        assertTrue(history, history.startsWith("注册奖励|注册奖励|") && history.endsWith("|10|"));
        click(points, R.id.problem);
        waitForRows(points, "积分有什么用？");
        // The points problems must not include the credit question.
        // creditShowsItsOwnRulesAndProblems checks the reverse.
        assertFalse(rows(points).contains("信用分如何提高？"));

        // Opened without saying which, it is the points screen (the default) throughout.
        MyPointActivity plain = launch(MyPointActivity.class);
        // This screen is started with no extras at all, yet it still shows the points title and
        // figure.
        assertEquals("我的积分", text(plain, R.id.header_title));
        assertEquals("10", text(plain, R.id.point));
    }

    @Test
    public void theHistoryKeepsItsPlaceWhenItsNextPageComes() throws Exception {
        // Adding 16 trades to the registration reward gives 17 rows. At 15 a page, the first page
        // holds 15 and the second holds 2.
        LoginVO me = login("13900000023", "history");
        // 16 more besides the registration reward: a second page (15 a page).
        for (int i = 1; i <= 16; i++) {
            // The trade ids run from 9001 to 9016, each a point trade of 2. They are written
            // straight into the server's trades table before the screen loads.
            WalletTest.table(server, "trades").add(new JSONObject(true).fluentPut("tradeId", 9000 + i).fluentPut("userId", me.userId)
                    .fluentPut("tradeCategory", "point").fluentPut("tradeSource", "dynamic").fluentPut("tradeAmount", 2)
                    .fluentPut("tradeDescription", "发布动态" + i).fluentPut("tradeTime", System.currentTimeMillis()));
        }
        MainActivity main = WalletTest.accountTab(this);
        click(main, R.id.my_point);
        MyPointActivity points = next(main, MyPointActivity.class);
        // The screen's first load must finish before the detail tab is opened.
        waitLoaded();
        click(points, R.id.detail);
        // Scrolled to its end, the list asks for the rest, which comes below where the user is.
        final ListView list = (ListView) points.findViewById(R.id.listView);
        // Selecting the second-to-last position scrolls the list to its end, which is what makes
        // the screen ask for the next page.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 17 is the 15 rows of the first page plus the 2 of the second.
        waitFor(() -> MissionTest.rows(list) == 17);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Had the list been reset when the page arrived, the first visible position would be 0.
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void creditShowsItsOwnRulesAndProblems() throws Exception {
        LoginVO me = login("13900000022", "credit");
        // The credit figure is set to 61 on the server's user record before the account tab loads
        // it.
        WalletTest.stored(server, "users", "userId", me.userId).put("userCreditPoints", 61);
        // The account tab takes the user's figures from the server; above 60 is the higher level.
        final MainActivity main = WalletTest.accountTab(this);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tab's label combines the figure and the word on two lines. The wait ends
                // only once the server's 61 has replaced the old figure.
                return "61\n信用".equals(text(main, R.id.my_credit_point));
            }
        });
        click(main, R.id.my_credit_point);
        MyPointActivity credit = next(main, MyPointActivity.class);
        assertEquals("我的信用", text(credit, R.id.header_title));
        assertEquals("61", text(credit, R.id.point));
        // 61 is above 60, so this user is at the higher level. The points user with 10 shows 普通用户.
        assertEquals("高级用户", text(credit, R.id.level));

        waitForRows(credit, "完成任务");
        // The level rows are shared with the points screen, but the earning rules after them are
        // credit's own.
        assertEquals("普通积分及等级|普通用户|低于60分|高级用户|高于60分|获取积分规则|完成任务|5|实名认证|10|", rows(credit));
        click(credit, R.id.problem);
        waitForRows(credit, "信用分如何提高？");
        assertFalse(rows(credit).contains("积分有什么用？"));
        // No credit has moved: the history is empty.
        click(credit, R.id.detail);
        // An empty string means the list has no data rows between its header and footer.
        assertEquals("", rows(credit));
    }

    @Test
    public void couponsFromTheErrandShowTheEmptyList() throws Exception {
        // The errand screen is launched without logging in. Its coupon link opens a list that
        // shows the empty view and hides the list.
        PublishErrandsActivity errand = launch(PublishErrandsActivity.class);
        click(errand, R.id.coupon);
        CouponListActivity coupons = next(errand, CouponListActivity.class);
        assertEquals("我的优惠券", text(coupons, R.id.header_title));
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, coupons.findViewById(R.id.listView).getVisibility());
    }
}
