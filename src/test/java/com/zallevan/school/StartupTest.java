/*
 * Runs the splash screen under Robolectric and checks where start-up leads. The first run reaches
 * GuideActivity and then MainActivity, and a later run goes straight to MainActivity. A stored
 * login with an expired token ends with the app reporting no login, and an unreachable server
 * leaves a retry dialog with no next screen. runSplash steps the main looper in 100 ms slices
 * until the splash records a started activity, so both delayed posts and asynchronous answers get
 * to run. The server, launch, next, click and waitFor helpers come from ScreenTest.
 */
package com.zallevan.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.zallevan.school.config.DictConfig;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.ui.GuideActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.WelcomeActivity;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.LoginVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J3: the splash loads the start-up data and hands over to the guide, then to the main screen. */
public class StartupTest extends ScreenTest {

    /** Runs the splash (its fade-in and the start-up calls) until it starts the next screen. */
    private Intent runSplash() throws Exception {
        // setup() takes the splash through create, start and resume, so its fade-in and start-up
        // calls begin here.
        final Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A one-element array lets the anonymous Callable pass the found intent out, since
        // captured locals must be effectively final.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Moving the looper clock 100 ms on each poll lets delayed posts such as the
                // fade-in fire; a plain idle() would run only what is already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // getNextStartedActivity removes the intent it returns, so it is kept here rather
                // than read again after the loop.
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreen() throws Exception {
        Intent next = runSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The demand categories are kept with their group's name, followed by the two fixed tabs.
        Dict last = DictConfig.dictList.get(DictConfig.dictList.size() - 1);
        assertEquals("附近", last.name);
        assertNotNull(DictConfig.dictList.get(0).p_name);
        // getAllDict must give exactly as many entries as dictList holds, and the first entry must
        // also be found by id in DictVoConfig.
        assertEquals(DictConfig.dictList.size(), DictConfig.getAllDict().size());
        assertNotNull(DictVoConfig.getDictById(DictConfig.dictList.get(0).id));
        // The stored channel URL must equal the test server's base URL, which shows the splash
        // saved the channel it was given.
        assertEquals(server.baseUrl(), App.getInstance().getChannel().channelUrl);

        GuideActivity guide = launch(GuideActivity.class, next);
        click(guide, R.id.skip);
        MainActivity main = next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        assertEquals(4, main.radio.getChildCount());

        // A second start goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginIsCleared() throws Exception {
        // The login has a user id and a token the server does not accept; after the splash,
        // isLogin must be false.
        LoginVO stale = new LoginVO();
        stale.userId = 5;
        stale.token = "expired";
        App.getInstance().setLoginVO(stale);
        runSplash();
        assertFalse(App.getInstance().isLogin());
    }

    @Test
    public void aFailedStartOffersRetry() throws Exception {
        // With the server stopped, the start-up calls get no answer, and the loop waits until the
        // latest dialog is an AlertDialog.
        server.stop();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No activity may have been started on the application once start-up has failed.
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }
}
