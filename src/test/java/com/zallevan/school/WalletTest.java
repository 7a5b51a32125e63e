/*
 * Exercises the wallet screens end to end against a BackendStandIn server. It covers recharge
 * through Alipay and WeChat that ends unpaid, setting up a withdrawal account and its limits, the
 * trade history, and the explanation documents. It also covers paging that recovers after one
 * failed page, and paying a selected applicant from the wallet or through the payment SDKs. Static
 * helpers reach the server's private fields by reflection to seed rows, read balances and take
 * routes out; SkillTest calls table as well. Most checks click a view, then poll with waitFor for
 * a toast, text or started activity, since answers arrive on the main looper later.
 */
package com.zallevan.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zallevan.school.standin.BackendStandIn;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.ui.DemandDetailedActivity;
import com.zallevan.school.ui.IncomeActivity;
import com.zallevan.school.ui.PayOffActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.WalletActivity;
import com.zallevan.school.ui.WalletExplainActivity;
import com.zallevan.school.ui.WalletSettingActivity;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.widget.DemandSignUpDialog;
import com.zallevan.school.widget.RechargeDialog;
import com.zallevan.school.widget.WithdrawDialog;
import com.zallevan.school.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J53-J59, J84: the wallet, its recharge (the billing stand-ins answer unpaid), withdrawal, account, history and
 * explanation; J56: paying a selected applicant.
 */
public class WalletTest extends ScreenTest {

    /** The first row of a stand-in table whose key holds the value (the tables are private: the test reaches in). */
    @SuppressWarnings("unchecked")
    static JSONObject stored(BackendStandIn server, String table, String key, Object value) throws Exception {
        // getDeclaredField sees only fields declared on BackendStandIn itself; an unknown table
        // name throws NoSuchFieldException instead of returning null.
        Field f = BackendStandIn.class.getDeclaredField(table);
        f.setAccessible(true);
        for (JSONObject row : (List<JSONObject>) f.get(server)) {
            // Both sides are compared as strings, so a long userId 5 matches a stored 5 whether
            // the row keeps it as a number or as text. A row without the key gives null and never
            // matches.
            if (String.valueOf(value).equals(row.getString(key))) {
                return row;
            }
        }
        // Null means no row matched; the recharge test asserts exactly this to show no recharge
        // trade was recorded.
        return null;
    }

    /** A stand-in table (private, so the test reaches in), to set the stage with more rows than the app could make. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> table(BackendStandIn server, String name) throws Exception {
        Field f = BackendStandIn.class.getDeclaredField(name);
        f.setAccessible(true);
        // Reflection hands back the server's own list object, so rows added or removed here change
        // what the server answers next.
        return (List<JSONObject>) f.get(server);
    }

    /** The stand-in's routes by path: one taken out fails its calls (the app sees an error answer) until put back. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> routes(BackendStandIn server) throws Exception {
        Field f = BackendStandIn.class.getDeclaredField("routes");
        f.setAccessible(true);
        // The same holds for the routes map: remove and put change the server's routing at once.
        return (Map<String, Object>) f.get(server);
    }

    /** Sets a balance at the stand-in, as a paid recharge would have (no billing stand-in ever pays). */
    static void setWallet(BackendStandIn server, long userId, double amount) throws Exception {
        // Writes userWallet on the user's row; wallet() reads the same field back.
        stored(server, "users", "userId", userId).put("userWallet", amount);
    }

    @SuppressWarnings("unchecked")
    private JSONObject payAccount(long userId) throws Exception {
        // payAccounts is keyed by Long user id, and get returns null for a user who has saved no
        // account.
        Field f = BackendStandIn.class.getDeclaredField("payAccounts");
        f.setAccessible(true);
        return ((Map<Long, JSONObject>) f.get(server)).get(userId);
    }

    static double wallet(BackendStandIn server, long userId) throws Exception {
        // getDoubleValue turns a missing userWallet into 0, so an untouched user reads as 0, as
        // the last payment test expects.
        return stored(server, "users", "userId", userId).getDoubleValue("userWallet");
    }

    /** Every visible text under the view, joined by "|". */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // A hidden view hides its whole subtree, so GONE and INVISIBLE views add nothing, and
        // neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty TextViews are skipped so no doubled separators appear; every text, the last
        // included, is followed by "|", for example "本月|提现|".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth first in layout order, which is the order the expected
            // joined strings rely on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The main screen with its "我的" tab open. */
    static MainActivity accountTab(ScreenTest test) {
        MainActivity main = test.launch(MainActivity.class);
        ((RadioButton) main.radio.getChildAt(3)).performClick();
        // Idling runs the posted tab switch so the account tab's views exist before the caller
        // clicks them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private WalletActivity openWallet(final String balance) throws Exception {
        MainActivity main = accountTab(this);
        click(main, R.id.tv_wallet);
        final WalletActivity wallet = next(main, WalletActivity.class);
        // The balance is fetched after the screen opens, so the expected two-decimal text such as
        // "12.50" is polled for.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return balance.equals(text(wallet, R.id.tv_money));
            }
        });
        return wallet;
    }

    private <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the type and isShowing are required, because a dismissed dialog of the same
                // type from an earlier step would otherwise end the wait at once.
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private void waitForList(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any visible text in the list containing the given string ends the wait, since
                // texts joins every visible row.
                return texts(activity.findViewById(R.id.listView)).contains(text);
            }
        });
    }

    @Test
    public void rechargeIsLeftUnpaidAndTheBalanceStays() throws Exception {
        LoginVO me = login("13900000001", "secret1");
        // The balance is set at the server directly because none of the recharge paths here ever
        // completes a payment.
        setWallet(server, me.userId, 12.5);
        final WalletActivity wallet = openWallet("12.50");

        // Alipay: the order is fetched, the stand-in SDK answers "cancelled".
        click(wallet, R.id.ll_recharge);
        RechargeDialog dialog = waitForDialog(RechargeDialog.class);
        // The recharge amount starts at 50 before the test changes it.
        assertEquals("50", ((TextView) dialog.findViewById(R.id.edit)).getText().toString());
        ((TextView) dialog.findViewById(R.id.edit)).setText("30");
        assertTrue(dialog.findViewById(R.id.alipay).performClick());
        // Choosing a payment method closes the dialog first, and the payment's outcome arrives
        // later as a toast.
        assertFalse(dialog.isShowing());
        waitForToast("用户中途取消支付操作");
        assertEquals("12.50", text(wallet, R.id.tv_money));

        // WeChat: the answer comes back through the app's WXPayEntryActivity to PayUtil's receiver.
        click(wallet, R.id.ll_recharge);
        dialog = waitForDialog(RechargeDialog.class);
        assertTrue(dialog.findViewById(R.id.wechat).performClick());
        // The WeChat path starts WXPayEntryActivity later; peeking waits without removing the
        // intent, which next() then takes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wallet).peekNextStartedActivity() != null;
            }
        });
        WXPayEntryActivity entry = next(wallet, WXPayEntryActivity.class);
        // The entry screen finishes itself once it has passed the result on.
        assertTrue(entry.isFinishing());
        comeBack(wallet);
        waitForToast("用户取消支付");
        assertEquals("12.50", text(wallet, R.id.tv_money));
        // Both the shown balance and the stored balance stay 12.5, and no trade with source
        // recharge exists.
        assertEquals(12.5, wallet(server, me.userId), 0);
        assertNull(stored(server, "trades", "tradeSource", "recharge"));

        // A recharge needs an amount above zero.
        click(wallet, R.id.ll_recharge);
        dialog = waitForDialog(RechargeDialog.class);
        ((TextView) dialog.findViewById(R.id.edit)).setText("0");
        // A zero amount and an empty amount give different toasts, each shown at once, and the
        // dialog stays open for another try.
        dialog.findViewById(R.id.wechat).performClick();
        assertEquals("充值金额必须大于0", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.edit)).setText("");
        dialog.findViewById(R.id.alipay).performClick();
        assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withdrawToTheSavedAccountThenSeeItInTheHistory() throws Exception {
        LoginVO me = login("13900000002", "secret2");
        setWallet(server, me.userId, 12.5);
        WalletActivity wallet = openWallet("12.50");

        // No withdrawal account yet.
        click(wallet, R.id.withdraw);
        // Withdrawing before any account is saved only shows a toast.
        waitForToast("请先设置提现账户");

        // The account: both fields required, saved, then read back.
        click(wallet, R.id.ll_setting);
        WalletSettingActivity setting = next(wallet, WalletSettingActivity.class);
        type(setting, R.id.et_name, "王小明");
        click(setting, R.id.btn_save);
        // Saving with only the name filled in is rejected at once with a toast, so it is read
        // without waiting.
        assertEquals("请输入账户", ShadowToast.getTextOfLatestToast());
        type(setting, R.id.et_account, "wxm@example.com");
        click(setting, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(setting.isFinishing());
        // The saved account is checked at the server, under alipayAccount in the user's
        // payAccounts entry.
        assertEquals("wxm@example.com", payAccount(me.userId).getString("alipayAccount"));
        comeBack(wallet);
        click(wallet, R.id.ll_setting);
        final WalletSettingActivity again = next(wallet, WalletSettingActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "王小明".equals(text(again, R.id.et_name));
            }
        });
        assertEquals("wxm@example.com", text(again, R.id.et_account));
        comeBack(wallet);

        // The amount must lie between 5 and the balance.
        click(wallet, R.id.withdraw);
        WithdrawDialog dialog = waitForDialog(WithdrawDialog.class);
        TextView amount = (TextView) dialog.findViewById(R.id.edit);
        // With a balance of 12.50: 4 is under the minimum of 5, and 13 is over the balance, whose
        // toast repeats it with two decimals. Neither changes the stored balance; 10 passes and
        // leaves 2.5.
        amount.setText("4");
        dialog.findViewById(R.id.positive).performClick();
        assertEquals("余额最低额度为5元", ShadowToast.getTextOfLatestToast());
        amount.setText("13");
        dialog.findViewById(R.id.positive).performClick();
        assertEquals("提现金额不能大于12.50", ShadowToast.getTextOfLatestToast());
        assertEquals(12.5, wallet(server, me.userId), 0);
        amount.setText("10");
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        waitForToast("提现申请已提交");
        assertEquals(2.5, wallet(server, me.userId), 0);

        // The history shows the withdrawal under this month.
        click(wallet, R.id.ll_income);
        IncomeActivity income = next(wallet, IncomeActivity.class);
        waitForList(income, "提现到支付宝");
        String rows = texts(income.findViewById(R.id.listView));
        // The joined text is also the assertion message, so a failing check shows what the list
        // held.
        assertTrue(rows, rows.contains("本月|提现|提现到支付宝|"));
        assertTrue(rows, rows.contains("-10.00"));

        // Below 5 left: no withdrawal at all.
        wallet = openWallet("2.50");
        click(wallet, R.id.withdraw);
        waitForToast("余额最低额度为5元");
        assertFalse(ShadowDialog.getLatestDialog() instanceof WithdrawDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void explanationShowsItsHeadAndDocuments() throws Exception {
        login("13900000003", "secret3");
        WalletActivity wallet = openWallet("0.00");
        click(wallet, R.id.ll_explain);
        WalletExplainActivity explain = next(wallet, WalletExplainActivity.class);
        // One known document is awaited because the list fills later; the whole joined text is
        // then compared exactly.
        waitForList(explain, "提现金额最低5元");
        // The "head" document heads the list; the others are numbered.
        assertEquals("钱包余额可用于支付任务报酬，也可提现到支付宝。|1|提现金额最低5元，1-3个工作日到账。|2|支持支付宝、微信充值。|",
                texts(explain.findViewById(R.id.listView)));
    }

    @Test
    public void aPageThatFailsToLoadComesWithTheNextPullUp() throws Exception {
        LoginVO me = login("13900000004", "secret4");
        // Sixteen documents and trades more: a second page of each (15 a page).
        for (int i = 1; i <= 16; i++) {
            table(server, "docs").add(new JSONObject(true).fluentPut("code", "doc").fluentPut("name", "说明")
                    .fluentPut("description", "说明" + i));
            table(server, "trades").add(new JSONObject(true).fluentPut("tradeId", 9000 + i).fluentPut("userId", me.userId)
                    .fluentPut("tradeCategory", "rmb").fluentPut("tradeSource", "mission").fluentPut("tradeAmount", i)
                    .fluentPut("tradeDescription", "任务报酬" + i).fluentPut("tradeTime", System.currentTimeMillis()));
        }
        WalletActivity wallet = openWallet("0.00");
        click(wallet, R.id.ll_explain);
        WalletExplainActivity explain = next(wallet, WalletExplainActivity.class);
        // 19 documents: the head, then 14 rows, then the last 4 on the second page.
        ListView docs = (ListView) explain.findViewById(R.id.listView);
        waitFor(() -> MissionTest.rows(docs) == 14);
        pullUpFailingOnce(docs, "user/forUserDocsList.shtml");
        // The second count is reached only if the page whose first request got no answer is asked
        // for again and arrives.
        waitFor(() -> MissionTest.rows(docs) == 18);

        comeBack(wallet);
        click(wallet, R.id.ll_income);
        IncomeActivity income = next(wallet, IncomeActivity.class);
        ListView trades = MissionTest.inner(income.findViewById(R.id.listView));
        waitFor(() -> MissionTest.rows(trades) == 15);
        pullUpFailingOnce(trades, "user/forUserWalletTradeHistory.shtml");
        // This user's history is the 16 added trades: 15 come with the first page and the last one
        // with the retried second page.
        waitFor(() -> MissionTest.rows(trades) == 16);
    }

    /** Scrolls to the list's end, where it asks for the next page, while the stand-in fails that call; then again. */
    private void pullUpFailingOnce(ListView list, String path) throws Exception {
        // remove returns the route's handler so the same object can be put back; while it is
        // absent, requests to that path get an error answer.
        Object route = routes(server).remove(path);
        scrollToEnd(list);
        // waitLoaded lets the request without a route finish before the route returns, so the
        // first attempt cannot succeed by timing.
        waitLoaded();
        routes(server).put(path, route);
        // A second scroll to the end asks for the same page again, now answered.
        scrollToEnd(list);
    }

    private static void scrollToEnd(ListView list) {
        // Selecting near the last position brings the end of the list on screen, which is where
        // the next page is asked for. The 100 ms advance lets the scroll callbacks and the request
        // run.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A listener that keeps the answer of one call. */
    static class Answer extends ResponseListener<Response> {
        /**
         * Null until the answer comes; await polls this field.
         */
        Response response;

        @Override
        public void onResponse(Response response) {
            this.response = response;
        }
    }

    private Response await(final Answer answer) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.response != null;
            }
        });
        // An unsuccessful answer fails the test with the server's message as the assertion text.
        assertTrue(answer.response.getMsg(), answer.response.isSuccess());
        return answer.response;
    }

    /**
     * Set by selectedApplicant; the payment tests read their user ids and the applicant's name.
     */
    private LoginVO owner, applicant;

    /**
     * Registers the applicant and the owner; the owner's demand, with the applicant's application selected (issue 5
     * covers these steps through the screens). Gives the owner's demand detail screen with the application listed.
     */
    private DemandDetailedActivity selectedApplicant() throws Exception {
        // Logging in each user once gives both LoginVOs; the later logins switch the session,
        // since applying must run as the applicant and selecting as the owner.
        applicant = login("13900000012", "applicant");
        owner = login("13900000011", "owner");
        Map<String, String> demand = new HashMap<>();
        demand.put("address01", "我到你那去");
        Answer saved = new Answer();
        NetApi.Mission.saveMission(11, "01", demand, saved);
        // The save answer's data holds the new mission id as text, parsed here for the calls that
        // follow.
        int missionId = Integer.parseInt(await(saved).getData());
        login("13900000012", "applicant");
        DemandSignUpDialog.InfoVo offer = new DemandSignUpDialog.InfoVo();
        offer.price = "15";
        offer.content = "周末有空";
        Answer applied = new Answer();
        NetApi.Mission.acceptMission(missionId, 0, 0, offer, applied);
        await(applied);
        login("13900000011", "owner");
        Answer selected = new Answer();
        // Under the owner's login, the applicant is selected for the mission, which gives the
        // application row its pay button.
        NetApi.Mission.confirmAcceptedMission(missionId, applicant.userId, selected);
        await(selected);

        Intent intent = new Intent(App.getInstance(), DemandDetailedActivity.class);
        intent.putExtra("missionId", missionId);
        DemandDetailedActivity detail = launch(DemandDetailedActivity.class, intent);
        // The list is awaited by the applicant's user name, shown once their application row is in
        // place.
        waitForList(detail, applicant.userName);
        // The detail loads at its start and again on its resume: both answers come before paying.
        waitLoaded();
        return detail;
    }

    private PayOffActivity payOff(DemandDetailedActivity detail, final String balance) throws Exception {
        ListView list = (ListView) detail.findViewById(R.id.listView);
        // The pay button is in the first row; performClick returns true only if a click listener
        // ran, so a row without a handler fails here.
        assertTrue(list.getChildAt(0).findViewById(R.id.pay).performClick());
        final PayOffActivity pay = next(detail, PayOffActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For a balance of 20 the label reads "钱包余额：20.00元".
                return ("钱包余额：" + balance + "元").equals(text(pay, R.id.wallet_money));
            }
        });
        return pay;
    }

    @Test
    public void payASelectedApplicantFromTheWallet() throws Exception {
        DemandDetailedActivity detail = selectedApplicant();
        setWallet(server, owner.userId, 20);
        PayOffActivity pay = payOff(detail, "20.00");
        assertEquals(applicant.userName, text(pay, R.id.name));

        click(pay, R.id.send);
        // An empty price and a price above the balance are rejected at once with toasts, and the
        // screen stays open.
        assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.price, "25");
        click(pay, R.id.send);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        type(pay, R.id.price, "15");
        click(pay, R.id.send);
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Paying 15 out of 20 leaves the owner 5 and gives the applicant 15.
        assertEquals(5, wallet(server, owner.userId), 0);
        assertEquals(15, wallet(server, applicant.userId), 0);

        // Back on the demand, the application shows paid: evaluate instead of pay.
        comeBack(detail);
        final ListView list = (ListView) detail.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildAt(0).findViewById(R.id.evaluation).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.pay).getVisibility());
        // The application's receipt row moves to payed.
        assertEquals("payed", stored(server, "receipts", "userId", applicant.userId).getString("receiptorType"));
    }

    @Test
    public void payingByAlipayOrWechatIsLeftUnpaid() throws Exception {
        DemandDetailedActivity detail = selectedApplicant();
        // The row is the server's own object, so reading receiptorType later gives its state at
        // that time.
        JSONObject application = stored(server, "receipts", "userId", applicant.userId);

        PayOffActivity pay = payOff(detail, "0.00");
        // Alipay is chosen before the price is typed, and its answer is a cancel, so nothing is
        // paid.
        pay.findViewById(R.id.alipay).performClick();
        type(pay, R.id.price, "15");
        click(pay, R.id.send);
        waitForToast("用户中途取消支付操作");
        // Unpaid: the screen stays to pay again, with no word of success.
        assertFalse(pay.isFinishing());
        assertFalse(ShadowToast.showedToast("支付成功"));
        assertEquals("accepted", application.getString("receiptorType"));

        comeBack(detail);
        pay = payOff(detail, "0.00");
        pay.findViewById(R.id.wechat).performClick();
        type(pay, R.id.price, "15");
        click(pay, R.id.send);
        // Polls the application's started activities until the WeChat entry screen is there, then
        // lets it run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(App.getInstance()).peekNextStartedActivity() != null;
            }
        });
        next(pay, WXPayEntryActivity.class);
        waitForToast("用户取消支付");
        assertFalse(pay.isFinishing());
        assertEquals("accepted", application.getString("receiptorType"));
        // After both cancelled payments neither wallet has moved, and the application is still
        // accepted.
        assertEquals(0, wallet(server, owner.userId), 0);
        assertEquals(0, wallet(server, applicant.userId), 0);
    }
}
