package com.zallevan.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zallevan.school.adapter.ChatAdapter;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.standin.BackendStandIn;
import com.zallevan.school.ui.ChatActivity;
import com.zallevan.school.ui.DemandDetailedActivity;
import com.zallevan.school.ui.DemandSignUpDetailedActivity;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.MessageListActivity;
import com.zallevan.school.ui.PrivateMessageActivity;
import com.zallevan.school.ui.SettingActivity;
import com.zallevan.school.ui.SystemDetailActivity;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.MessageVo;
import com.zallevan.school.widget.DemandSignUpDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46-J51: the message tab, its category lists, the system detail, private threads, letters and feedback. */
public class MessageTest extends ScreenTest {

    /** The first list view under the screen's content (RefreshListView wraps its own). */
    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ListView list(Activity activity) {
        return list(activity.findViewById(R.id.content));
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The row as the list binds it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    void waitForRows(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    /** Taps a row, then waits for the screen the tap opens after its call. */
    <T extends Activity> T openRow(Activity from, int position, Class<T> expected) throws Exception {
        final Activity screen = from;
        ListView list = list(from);
        list.performItemClick(row(list, position), position, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        return next(from, expected);
    }

    /** The main screen with its message tab shown. */
    ActivityController<MainActivity> messageTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RadioButton tab = (RadioButton) main.get().radio.getChildAt(2);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.isChecked());
        return main;
    }

    MessageListActivity category(ActivityController<MainActivity> main, int id, int count) throws Exception {
        click(main.get(), id);
        MessageListActivity screen = next(main.get(), MessageListActivity.class);
        waitForRows(list(screen), count);
        return screen;
    }

    void waitForDot(final MainActivity main, final boolean shown) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.message).isSelected() == shown;
            }
        });
    }

    /** Picks the first entry of the latest list dialog (e.g. the long press menu's 删除). */
    static void pickFirst() {
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        items.performItemClick(row(items, 0), 0, 0);
    }

    /** Today at 14:30. */
    static Date afternoon() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 14);
        time.set(Calendar.MINUTE, 30);
        return time.getTime();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.positive).performClick());
    }

    @Test
    public void aLetterReachesTheOtherUsersPrivateListAndThread() throws Exception {
        LoginVO to = login("13800000002", "secret");
        LoginVO from = login("13800000001", "secret");
        // The sender writes from the receiver's card.
        UserCardActivity card = launch(UserCardActivity.class,
                new Intent(App.getInstance(), UserCardActivity.class).putExtra("userId", to.userId));
        final UserCardActivity shown = card;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(shown, R.id.name).equals("用户0002");
            }
        });
        click(card, R.id.letter);
        PrivateMessageActivity letter = next(card, PrivateMessageActivity.class);
        assertEquals("给用户0002发送私信", text(letter, R.id.header_title));
        click(letter, R.id.header_right);
        waitForToast("内容不能为空");
        type(letter, R.id.edit_text, "周末一起去图书馆吗");
        click(letter, R.id.header_right);
        waitForToast("发送成功");
        assertTrue(letter.isFinishing());

        // The receiver finds it, marked new, under 私信, and answers in the thread.
        App.getInstance().setLoginVO(to);
        ActivityController<MainActivity> main = messageTab();
        MessageListActivity chats = category(main, R.id.chat, 1);
        assertEquals("私信", text(chats, R.id.header_title));
        assertEquals("用户0001", rowText(list(chats), 0, R.id.title));
        assertEquals("周末一起去图书馆吗", rowText(list(chats), 0, R.id.content));
        assertEquals(View.VISIBLE, row(list(chats), 0).findViewById(R.id.badge).getVisibility());
        ChatActivity thread = openRow(chats, 0, ChatActivity.class);
        assertEquals("用户0001", text(thread, R.id.header_title));
        ListView bubbles = list(thread);
        waitForRows(bubbles, 1);
        // The thread loads at its start and again on its resume; the second answer must not overtake the reply's.
        waitLoaded();
        assertEquals(View.GONE, row(bubbles, 0).findViewById(R.id.from).getVisibility());
        assertEquals("周末一起去图书馆吗", rowText(bubbles, 0, R.id.to_text));
        type(thread, R.id.text, "好的");
        click(thread, R.id.send);
        waitForRows(bubbles, 2);
        assertEquals(View.VISIBLE, row(bubbles, 1).findViewById(R.id.from).getVisibility());
        assertEquals("好的", rowText(bubbles, 1, R.id.from_text));
        assertEquals("", text(thread, R.id.text));

        // The thread was read: the row is no longer new. A third user writes; a long press deletes that
        // conversation alone; 清空 empties the private list.
        thread.finish();
        chats.finish();
        final long third = login("13800000003", "secret").userId;
        call(l -> NetApi.Message.sendMessage(third, to.userId, "你好", l));
        App.getInstance().setLoginVO(to);
        chats = category(main, R.id.chat, 2);
        ListView rows = list(chats);
        assertEquals("用户0003", rowText(rows, 0, R.id.title));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.badge).getVisibility());
        // The row of the own letter to 用户0001, reused for 用户0003's: a tap on the avatar opens no card of 用户0001.
        rows.getAdapter().getView(0, row(rows, 1), rows).findViewById(R.id.image).performClick();
        assertNull(shadowOf(chats).getNextStartedActivity());
        assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0));
        pickFirst();
        waitForToast("删除成功");
        waitForRows(rows, 1);
        assertEquals("用户0001", rowText(rows, 0, R.id.title));
        click(chats, R.id.header_right);
        confirm();
        waitForRows(list(chats), 0);
        click(chats, R.id.header_right);
        waitForToast("暂无数据");

        // The sender's thread holds both letters, the own one on the own side.
        App.getInstance().setLoginVO(from);
        thread = launch(ChatActivity.class, new Intent(App.getInstance(), ChatActivity.class)
                .putExtra("title", "用户0002").putExtra("userId", to.userId));
        waitForRows(list(thread), 2);
        assertEquals("周末一起去图书馆吗", rowText(list(thread), 0, R.id.from_text));
        assertEquals("好的", rowText(list(thread), 1, R.id.to_text));
    }

    @Test
    public void feedbackShowsTheIdeaWithItsAutomaticReply() throws Exception {
        login("13800000003", "secret");
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, R.id.feedback);
        ChatActivity feedback = next(setting, ChatActivity.class);
        // The list loads at the start and again on the resume; those answers must not overtake the idea's.
        waitLoaded();
        assertEquals("意见反馈", text(feedback, R.id.header_title));
        assertEquals("有什么意见或建议请告诉我们", ((TextView) feedback.findViewById(R.id.text)).getHint().toString());
        click(feedback, R.id.send);
        waitForToast("输入不能为空");
        type(feedback, R.id.text, "希望增加夜间模式");
        click(feedback, R.id.send);
        waitForToast("发送成功");
        ListView rows = list(feedback);
        waitForRows(rows, 1);
        assertEquals("希望增加夜间模式", rowText(rows, 0, R.id.from_text));
        assertEquals("感谢您的反馈，我们会尽快处理！", rowText(rows, 0, R.id.to_text));
        assertEquals("", text(feedback, R.id.text));

        // An idea of the afternoon still without a reply hides the reply side; its row, reused for the answered
        // idea, shows the reply again.
        ChatAdapter adapter = (ChatAdapter) rows.getAdapter();
        MessageVo unanswered = new MessageVo();
        unanswered.userBean = adapter.getItem(0).userBean;
        unanswered.ideaDesc = "能否支持深色主题";
        unanswered.ideaAutoReply = "";
        unanswered.sendTime = afternoon();
        adapter.addDataFirst(unanswered);
        View row = adapter.getView(0, null, rows);
        assertEquals(View.GONE, row.findViewById(R.id.to).getVisibility());
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()) + "  14:30", text(row, R.id.tv_week));
        assertEquals(View.VISIBLE, adapter.getView(1, row, rows).findViewById(R.id.to).getVisibility());
    }

    /** Publishes a demand as the logged-in user, inviting the given user (0: none), and returns its id. */
    int publishDemand(long invited) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        values.put("isPushSkill", invited == 0 ? "false" : String.valueOf(invited));
        values.put("startTime", "2030-01-01");
        values.put("endTime", "2030-01-02");
        values.put("address01", "到我这里来");
        values.put("otherDesc", "搬家帮忙");
        return Integer.parseInt(answer(l -> NetApi.Mission.saveMission(0, "01", values, l)).getData());
    }

    /** Applies to the demand as the logged-in user. */
    void apply(int missionId) throws Exception {
        DemandSignUpDialog.InfoVo info = new DemandSignUpDialog.InfoVo();
        info.price = "50";
        info.content = "我有空";
        call(l -> NetApi.Mission.acceptMission(missionId, 0, 0, info, l));
    }

    @Test
    public void aSignUpNoticeOpensTheDemand() throws Exception {
        LoginVO applicant = login("13800000005", "secret");
        LoginVO owner = login("13800000004", "secret");
        int missionId = publishDemand(0);
        App.getInstance().setLoginVO(applicant);
        apply(missionId);

        App.getInstance().setLoginVO(owner);
        MessageListActivity demands = category(messageTab(), R.id.demand, 1);
        assertEquals("需求消息", text(demands, R.id.header_title));
        assertEquals("报名通知", rowText(list(demands), 0, R.id.title));
        assertEquals("用户0005报名了您发布的需求", rowText(list(demands), 0, R.id.content));
        // The detail and its applicants come in separate answers.
        final DemandDetailedActivity demand = openRow(demands, 0, DemandDetailedActivity.class);
        waitLoaded();
        assertEquals("1", text(demand, R.id.number));
        assertEquals("用户0004", text(demand, R.id.name));
    }

    @Test
    public void invitationsArePagedAndOpenTheSignUpDetail() throws Exception {
        LoginVO invited = login("13800000008", "secret");
        login("13800000009", "secret");
        int last = 0;
        for (int i = 0; i < 16; i++) {
            last = publishDemand(invited.userId);
        }
        App.getInstance().setLoginVO(invited);
        MessageListActivity demands = category(messageTab(), R.id.demand, 15);
        ListView rows = list(demands);
        assertEquals("需求邀请", rowText(rows, 0, R.id.title));
        // Scrolling to the end loads the second page.
        ((AbsListView.OnScrollListener) rows).onScroll(rows, 0, rows.getAdapter().getCount(), rows.getAdapter().getCount());
        waitForRows(rows, 16);
        DemandSignUpDetailedActivity signUp = openRow(demands, 0, DemandSignUpDetailedActivity.class);
        assertEquals(last, signUp.getIntent().getIntExtra("missionId", -1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSystemMessageShowsItsDetailAndIsDeletedByLongPress() throws Exception {
        long me = login("13800000006", "secret").userId;
        // The welcome message is unread: the message tab has its dot.
        ActivityController<MainActivity> main = messageTab();
        waitForDot(main.get(), true);
        // It came in the afternoon (the stand-in's row says so): the list shows its time on the 24-hour clock.
        Field field = BackendStandIn.class.getDeclaredField("messages");
        field.setAccessible(true);
        for (JSONObject message : (List<JSONObject>) field.get(server)) {
            if (message.getLongValue("owner") == me) {
                message.put("sendTime", afternoon().getTime());
            }
        }
        MessageListActivity system = category(main, R.id.system, 1);
        assertEquals("系统消息", text(system, R.id.header_title));
        assertEquals("欢迎加入", rowText(list(system), 0, R.id.title));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 14:30", rowText(list(system), 0, R.id.date));
        SystemDetailActivity detail = openRow(system, 0, SystemDetailActivity.class);
        assertEquals("系统消息", text(detail, R.id.header_title));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail, R.id.tv_system_time));
        assertEquals("欢迎加入！完善资料后即可发布技能和需求。", text(detail, R.id.to_text));
        detail.finish();

        // Long press offers 删除; the list comes back empty.
        ListView rows = list(system);
        assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0));
        pickFirst();
        waitForToast("删除成功");
        waitForRows(rows, 0);

        // Back on the main screen the dot is gone.
        system.finish();
        main.pause().resume();
        waitForDot(main.get(), false);
    }

    @Test
    public void theDotFollowsAListThatWasTurned() throws Exception {
        login("13800000010", "secret");
        ActivityController<MainActivity> main = messageTab();
        waitForDot(main.get(), true);
        // The system list is turned with the device (a new screen takes the old one's place); the welcome
        // message is deleted there and the list closed.
        click(main.get(), R.id.system);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        MessageListActivity system = Robolectric.buildActivity(MessageListActivity.class, intent).setup().recreate().get();
        ListView rows = list(system);
        waitForRows(rows, 1);
        assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0));
        pickFirst();
        waitForToast("删除成功");
        waitForRows(rows, 0);
        system.finish();
        // Back on the main screen the dot is gone.
        main.pause().resume();
        waitForDot(main.get(), false);
    }

    @Test
    public void theMessagesAskForALoginAndCloseOnFailure() throws Exception {
        // Without a login the message tab opens the login screen and the first tab stays.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.radio.getChildAt(2).performClick();
        next(main, LoginActivity.class);
        assertTrue(((RadioButton) main.radio.getChildAt(0)).isChecked());

        LoginVO vo = login("13800000007", "secret");
        vo.token = "expired";
        MessageListActivity jobs = category(messageTab(), R.id.job, 0);
        waitForToast("请先登录");
        assertTrue(jobs.isFinishing());

        // A letter screen opened without its user closes at once.
        PrivateMessageActivity letter = launch(PrivateMessageActivity.class);
        waitForToast("位置错误");
        assertTrue(letter.isFinishing());
    }
}
