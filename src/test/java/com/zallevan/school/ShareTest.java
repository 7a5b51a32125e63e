/*
 * Checks sharing from the job, user and skill detail screens, and that WeChat's broadcast and
 * entry screen are answered. Each share test reaches its detail screen through the real list
 * screens, then taps share. shared() then catches the chooser intent the screen started and
 * returns the SEND intent wrapped inside it. The shared text ends with a link under the server's
 * share path: kind 3 with the job id, 1 with the user id, 2 with the skill's mission id.
 */
package com.zallevan.school;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zallevan.school.ui.JobListActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.PartTimeDetailedActivity;
import com.zallevan.school.ui.SkillDetailedActivity;
import com.zallevan.school.receiver.AppRegister;
import com.zallevan.school.ui.UserInfoActivity;
import com.zallevan.school.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J81-J83: sharing a job, a user and a skill through AuthManager and the share panel; WeChat's entries. */
public class ShareTest extends ScreenTest {

    /** Waits for the share panel the screen opens and the toast it reports; returns what is shared. */
    private Intent shared(final Activity from) throws Exception {
        // The chooser is polled, since it may start only after the screen has finished its work.
        // Each poll takes the next started intent, so the chooser must be the first screen
        // started.
        final Intent[] chooser = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                chooser[0] = shadowOf(from).getNextStartedActivity();
                return chooser[0] != null;
            }
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The toast is read straight away, as it is already shown when the chooser has started.
        assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private void waitForRows(final ListView list) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must exceed the footer count, so that a list holding only its footers
                // still counts as empty.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
    }

    @Test
    public void shareAJob() throws Exception {
        // The list is opened with a search key, and its first row is expected to be the job named
        // below.
        Intent intent = new Intent(App.getInstance(), JobListActivity.class).putExtra("key", "传单");
        JobListActivity jobs = launch(JobListActivity.class, intent);
        ListView list = JobTest.list(jobs, R.id.listView);
        waitForRows(list);
        JobTest.clickRow(list, 0);
        final PartTimeDetailedActivity detail = next(jobs, PartTimeDetailedActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "周末传单派发".equals(text(detail, R.id.tv_job_name));
            }
        });
        click(detail, R.id.header_right);
        Intent send = shared(detail);
        // The link must carry the id the list passed to the detail screen.
        long jobId = detail.getIntent().getLongExtra("JOB_ID", 0);
        assertEquals("快来看看这个分享吧 " + server.baseUrl() + "share/3/" + jobId, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("校园兼职·技能分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareAUserThenOneOfTheirSkills() throws Exception {
        login("13800000002", "123456");
        // The home tab lists the demo user's skill; its row opens the user's page.
        MainActivity main = launch(MainActivity.class);
        // Idling lets the home tab send its requests before rows are awaited.
        shadowOf(Looper.getMainLooper()).idle();
        ListView skills = (ListView) main.findViewById(R.id.listview);
        waitForRows(skills);
        JobTest.clickRow(skills, 0);
        final UserInfoActivity user = next(main, UserInfoActivity.class);
        final ListView list = (ListView) user.findViewById(R.id.listView);
        waitForRows(list);
        long userId = user.getIntent().getLongExtra("userId", 0);

        click(user, R.id.header_right);
        // On the user and skill screens, the header opens a dialog whose share item starts the
        // share.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick());
        Intent send = shared(user);
        assertEquals("快来看看这个分享吧 " + server.baseUrl() + "share/1/" + userId, send.getStringExtra(Intent.EXTRA_TEXT));

        // Resumed, so the user screen may start the skill screen from its own list.
        comeBack(user);
        JobTest.clickRow(list, 0);
        final SkillDetailedActivity skill = next(user, SkillDetailedActivity.class);
        // The skill screen gets its id as an int extra, unlike the user id, which is a long.
        int missionId = skill.getIntent().getIntExtra("missionId", 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty name shows that the skill's details have loaded before share is
                // tapped.
                return !text(skill, R.id.name).isEmpty();
            }
        });
        click(skill, R.id.header_right);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick());
        send = shared(skill);
        assertEquals("快来看看这个分享吧 " + server.baseUrl() + "share/2/" + missionId, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weChatsEntriesAnswer() throws Exception {
        // WeChat's refresh broadcast reaches AppRegister, which registers the app.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Looks through the receivers registered for WeChat's refresh action and requires
        // AppRegister among them.
        boolean found = false;
        for (BroadcastReceiver receiver : shadowOf(App.getInstance()).getReceiversForIntent(refresh)) {
            found |= receiver instanceof AppRegister;
        }
        assertTrue(found);
        // Sending the broadcast and idling runs the receiver on the main looper, which must
        // complete without throwing.
        App.getInstance().sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();

        // After a share WeChat starts its entry screen, which hands back to the app at once.
        assertTrue(launch(WXEntryActivity.class).isFinishing());
    }
}
