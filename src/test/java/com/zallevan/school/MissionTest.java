package com.zallevan.school;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.school.config.DictConfig;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.ui.GuideActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.ReleaseCategoryActivity;
import com.zallevan.school.ui.WelcomeActivity;
import com.zallevan.school.ui.fragment.HomeFragment;
import com.zallevan.school.vo.Dict;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the demand and skill tests: the app's start, the publish entry, lists, pickers. */
public abstract class MissionTest extends ScreenTest {

    private ActivityController<MainActivity> mainScreen;

    /** The splash, as the launcher starts it, run until it hands over to the main screen. */
    protected MainActivity startApp() throws Exception {
        final Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        Intent intent = next[0];
        if (intent.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = launch(GuideActivity.class, intent);
            click(guide, R.id.skip);
            intent = shadowOf(guide).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mainScreen.get();
    }

    /** The main screen comes back to the front (its onPause and onResume, as after another screen closed). */
    protected void backToMain() {
        mainScreen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a tab of the main screen (0 home, 2 messages). */
    protected static void tab(MainActivity main, int index) {
        main.radio.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home tab's publish button, then the demand or skill choice of its dialog. */
    protected ReleaseCategoryActivity openPublish(MainActivity main, int choice) throws Exception {
        click(main, R.id.header_right);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return next(main, ReleaseCategoryActivity.class);
    }

    /** The list of the home tab's page for this category id (0: the page "全部"), scrolled to. */
    protected ListView homePage(MainActivity main, int categoryId) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
        int position = 0;
        if (categoryId != 0) {
            for (Dict dict : DictConfig.dictList) {
                if (dict.p_name != null) {
                    position++;
                    if (dict.id == categoryId) {
                        break;
                    }
                }
            }
        }
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (home instanceof HomeFragment) {
                for (Fragment page : home.getChildFragmentManager().getFragments()) {
                    if (page != null && page.getArguments().getInt("id") == categoryId) {
                        return (ListView) page.getView().findViewById(R.id.listview);
                    }
                }
            }
        }
        throw new AssertionError("no home page " + categoryId);
    }

    /** The list inside a RefreshListView (or the list itself). */
    protected static ListView inner(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = inner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The number of item rows of a list, headers and footers left out. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view the list's adapter makes for item i. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    protected static void clickRow(ListView list, int i) {
        list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks a row of the latest list dialog. */
    protected static void pickItem(int position) {
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest CustomDialog. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks begin and end dates (days from today) in the pickers that the begin field opens in turn. */
    protected static void pickDates(Activity activity, int fromDays, int toDays) {
        activity.findViewById(R.id.begin).performClick();
        pickDate(fromDays);
        pickDate(toDays);
    }

    protected static void pickDate(int days) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen has started another (e.g. from a server answer), then launches it. */
    protected <T extends Activity> T nextWhenStarted(final Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    protected interface Call {
        void run(ResponseListener<Response> listener);
    }

    /** Makes one of the app's own NetApi calls (setting the stage) and waits for its success. */
    protected Response call(Call call) throws Exception {
        final Response[] answer = new Response[1];
        call.run(new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0].getMsg(), answer[0].isSuccess());
        return answer[0];
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
