/*
 * Checks the base layer that every screen relies on by driving real activities through helpers
 * inherited from ScreenTest: launch, click, text, next, login and answer. The tests cover a titled
 * screen's layout nesting and header buttons, saving, reading and deleting Dict rows through the
 * Ioc database, NetApi calls that succeed and then fail once the server is stopped, and tab
 * switching on MainActivity. Each test works on its own objects and needs no other test to run
 * first.
 */
package com.zallevan.school;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.android.pc.ioc.app.Ioc;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.ui.ForgotPasswordActivity;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.RegisterActivity;
import com.zallevan.school.ui.fragment.AccountFragment;
import com.zallevan.school.ui.fragment.DynamicFragment;
import com.zallevan.school.ui.fragment.HomeFragment;
import com.zallevan.school.vo.Dict;

import android.os.Looper;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The foundation every screen stands on: the titled screen, the injector, the store and the request layer. */
public class FoundationTest extends ScreenTest {

    @Test
    public void aTitledScreenInjectsItsViewsAndRoutesTheHeader() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // The screen's own layout sits inside the header screen's content container.
        ViewGroup content = (ViewGroup) login.findViewById(R.id.content);
        // Finding btn_login inside the content container shows that the login layout was placed
        // under the header screen's container.
        assertTrue(content.findViewById(R.id.btn_login) != null);
        assertEquals("登录", text(login, R.id.header_title));
        assertEquals("注册", text(login, R.id.header_right));
        // init ran after the bare-named field was injected: its click listener is set.
        click(login, R.id.header_right);
        next(login, RegisterActivity.class);
        // A fresh login screen is launched so the next screen checked is the one opened by the
        // forgot-password tap.
        login = launch(LoginActivity.class);
        click(login, R.id.forgot_password);
        next(login, ForgotPasswordActivity.class);
    }

    @Test
    public void theStoreSavesReadsAndDeletesRows() {
        Dict a = new Dict();
        a.id = 7;
        a.name = "家教";
        a.p_name = "教育培训";
        Dict b = new Dict();
        b.id = 3;
        b.name = "健身";
        // Two rows are saved in one call, and b leaves p_name unset.
        Ioc.getIoc().getDb().saveAll(Arrays.asList(a, b));
        List<Dict> rows = Ioc.getIoc().getDb().findAll(Dict.class);
        // The rows come back in save order: a (id 7) first, then b (id 3), not sorted by id.
        assertEquals(2, rows.size());
        assertEquals("家教", rows.get(0).name);
        assertEquals("教育培训", rows.get(0).p_name);
        assertEquals(3, rows.get(1).id);
        // After deleteAll the table must read back as empty, not as the old rows.
        Ioc.getIoc().getDb().deleteAll(Dict.class);
        assertTrue(Ioc.getIoc().getDb().findAll(Dict.class).isEmpty());
    }

    @Test
    public void requestsSendParametersAndTokenAndFailuresReachTheListener() throws Exception {
        // login sends its parameters; validToken sends nothing but the token the request layer adds.
        login("13912345678", "secret1");
        assertTrue(answer(NetApi.System::validToken).isSuccess());
        // After the server stops, the same call still returns a Response, with success false and a
        // message that is not empty.
        server.stop();
        Response failed = answer(NetApi.System::validToken);
        assertFalse(failed.isSuccess());
        assertFalse(failed.getMsg().isEmpty());
    }

    @Test
    public void theMainScreenShowsItsFourTabs() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // On launch the tab at index 0, the home tab, is current.
        assertTrue(main.mTabAdapter.getCurrentFragment() instanceof HomeFragment);
        ((RadioButton) main.radio.getChildAt(1)).performClick();
        // Idling the main looper runs the tasks the click queued, so the fragment switch is done
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mTabAdapter.getCurrentFragment() instanceof DynamicFragment);
        ((RadioButton) main.radio.getChildAt(3)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mTabAdapter.getCurrentFragment() instanceof AccountFragment);
        View shown = main.mTabAdapter.getCurrentFragment().getView();
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The message tab asks a logged-out user to log in first.
        ((RadioButton) main.radio.getChildAt(2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping index 2 opens the login screen, and the account tab stays current because the
        // switch does not happen.
        next(main, LoginActivity.class);
        assertTrue(main.mTabAdapter.getCurrentFragment() instanceof AccountFragment);
    }
}
