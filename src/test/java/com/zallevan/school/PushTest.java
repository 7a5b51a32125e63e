/*
 * Checks how the app handles push messages, using the push library's payload delivery to simulate
 * a message arriving. The app's network calls answer through listeners, so each test hands a
 * listener a one-element array to fill and then await polls until the slot is set. waitForDialog
 * and lastNotification read what a payload produced through Robolectric's shadows. The first test
 * follows the client id from the splash to the server's user record, then opens a message from its
 * pushed dialog, and finally checks that two notifications keep separate content. The second test
 * shows that a payload without an action logs the user out.
 */
package com.zallevan.school;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.SettingActivity;
import com.zallevan.school.ui.SystemDetailActivity;
import com.zallevan.school.ui.WelcomeActivity;
import com.zallevan.school.vo.JobVO;
import com.zallevan.school.vo.LoginVO;
import com.zallevan.school.vo.MessageVo;
import com.zallevan.school.vo.UserVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J52 and J18's push variant: the Getui receiver registers the device, shows pushed messages and logs out. */
public class PushTest extends ScreenTest {

    /**
     * A local captured by an anonymous class must be effectively final, so the array gives the
     * listener a slot it can write to. The result is never null because the wait ends only on a
     * non-null value. The cast uses the type chosen at the call site, as in
     * this.<UserVO>await(user), so a mismatch surfaces as a ClassCastException where the value is
     * used.
     */
    private <T> T await(final Object[] answer) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) answer[0];
        return value;
    }

    private void push(String json) {
        // The JSON is delivered as UTF-8 bytes. The task and message ids are fixed, since the
        // tests look only at the payload.
        PushManager.deliverPayload(App.getInstance(), json.getBytes(StandardCharsets.UTF_8), "task1", "msg1");
    }

    private AlertDialog waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking isShowing as well as the type stops an earlier AlertDialog that has
                // already been dismissed from counting.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fails if nothing has been posted, otherwise returns the most recently posted notification.
     */
    private Notification lastNotification() {
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertFalse("no notification", all.isEmpty());
        return all.get(all.size() - 1);
    }

    @Test
    public void theClientIdRegistersTheDeviceAndAPushOpensItsMessage() throws Exception {
        // The login comes before the splash starts the push service, so the client id can be
        // stored on this user's record.
        final LoginVO me = login("13800000011", "secret");
        // The splash starts the push service, whose client id reaches the receiver and the server.
        final Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the main looper on by 100 ms, so the splash's delayed start can
                // fire. getNextStartedActivity consumes the intent, because the started screen is
                // not needed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(splash).getNextStartedActivity() != null;
            }
        });
        final Object[] user = new Object[1];
        // The user's details are read back from the server to see which client id it stored.
        NetApi.User.forUserDetail(me.userId, new ResponseListener<ResponseVo<UserVO>>() {
            @Override
            public void onResponse(ResponseVo<UserVO> response) {
                user[0] = response.getVo();
            }
        });
        assertEquals(PushManager.getInstance().getClientid(App.getInstance()), this.<UserVO>await(user).clientId);

        // The welcome message is pushed while the main screen is open.
        final Object[] rows = new Object[1];
        // The first page of system messages, 15 to a page, supplies the id of the welcome message
        // that the payload then names.
        NetApi.Message.userMessageList(me.token, 1, 15, "system", new ResponseListener<ResponseList<MessageVo>>() {
            @Override
            public void onResponse(ResponseList<MessageVo> response) {
                rows[0] = response.getList();
            }
        }, false);
        long msgId = this.<List<MessageVo>>await(rows).get(0).id;
        // The main screen is built before the push, so a screen is open when the dialog appears.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        push("{\"action\":\"open\",\"msgId\":" + msgId + ",\"title\":\"系统通知\",\"msg\":\"您有一条新消息\"}");
        AlertDialog dialog = waitForDialog();
        // The dialog shows the payload's msg, and the notification takes its title from the
        // payload's title.
        assertEquals("您有一条新消息", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Notification notification = lastNotification();
        assertEquals("系统通知", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SystemDetailActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // 去看看 marks it read and opens it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place, so next can still take it and launch
        // SystemDetailActivity.
        final MainActivity shown = main.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(shown).peekNextStartedActivity() != null;
            }
        });
        SystemDetailActivity detail = next(shown, SystemDetailActivity.class);
        assertEquals("系统消息", text(detail, R.id.header_title));
        // The detail shows the stored welcome message found through msgId, not the payload's short
        // text.
        assertEquals("欢迎加入！完善资料后即可发布技能和需求。", text(detail, R.id.to_text));
        detail.finish();
        // Pausing and resuming the main screen makes it refresh. The wait then expects its message
        // indicator to become unselected.
        main.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown.findViewById(R.id.message).isSelected();
            }
        });

        // A second message, pushed after the first, leaves the first notification its own content.
        final Object[] jobs = new Object[1];
        // The first job of the list is accepted through call. The test then expects a job message
        // at the top of this user's job messages.
        NetApi.Job.jobList("sc_chengdu", "", 0, 0, "", "", null, null, null, new ResponseListener<ResponseList<JobVO>>() {
            @Override
            public void onResponse(ResponseList<JobVO> response) {
                jobs[0] = response.getList();
            }
        });
        final long jobId = this.<List<JobVO>>await(jobs).get(0).jobId;
        call(listener -> NetApi.Job.acceptJob(jobId, 0, 0, listener));
        final Object[] jobRows = new Object[1];
        NetApi.Message.userMessageList(me.token, 1, 15, "job", new ResponseListener<ResponseList<MessageVo>>() {
            @Override
            public void onResponse(ResponseList<MessageVo> response) {
                jobRows[0] = response.getList();
            }
        }, false);
        MessageVo applied = this.<List<MessageVo>>await(jobRows).get(0);
        // The older notification is captured before the second push. The wait compares by
        // identity, so it ends only when a newer notification has been posted.
        Notification first = lastNotification();
        push("{\"action\":\"open\",\"msgId\":" + applied.id + ",\"title\":\"兼职通知\",\"msg\":\"报名成功\"}");
        waitFor(() -> lastNotification() != first);
        // The newer notification's saved intent carries the job message's content, while the first
        // still carries the welcome text, so neither intent was overwritten.
        assertEquals(applied.content, shadowOf(lastNotification().contentIntent).getSavedIntent().getStringExtra("content"));
        assertEquals("欢迎加入！完善资料后即可发布技能和需求。", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("content"));
    }

    @Test
    public void aPushWithoutActionLogsTheUserOut() throws Exception {
        login("13800000012", "secret");
        // A main screen exists below SettingActivity so there is one to return to after the
        // logout.
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity setting = launch(SettingActivity.class);
        // The payload carries only msg and no action.
        push("{\"msg\":\"您的账号已在其他设备登录\"}");
        AlertDialog dialog = waitForDialog();
        // The user is already logged out by the time the dialog shows.
        assertFalse(App.getInstance().isLogin());
        assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The notification for this message opens LoginActivity.
        Intent opens = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());

        // 确定 returns to the main screen and closes the others.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the finish and the new start take effect
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        // next asserts that the screen started from SettingActivity is MainActivity.
        next(setting, MainActivity.class);
    }
}
