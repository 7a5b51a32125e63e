package com.zallevan.school;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zallevan.school.config.DictConfig;
import com.zallevan.school.ui.GuideActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.MessageListActivity;
import com.zallevan.school.ui.ReleaseCategoryActivity;
import com.zallevan.school.ui.WelcomeActivity;
import com.zallevan.school.ui.fragment.HomeFragment;
import com.zallevan.school.vo.Dict;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the demand and skill tests: the app's start, the publish entry, lists, dialogs, pickers. */
public abstract class MissionTest extends ScreenTest {
    private ActivityController<MainActivity> mainScreen;

    /** The app's first start: the splash, as the launcher starts it, the guide, then the main screen. */
    protected MainActivity startApp() throws Exception {
        final Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        GuideActivity guide = next(splash, GuideActivity.class);
        click(guide, R.id.skip);
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
        return mainScreen.get();
    }

    /** The main screen comes back to the front, as when the screens above it have closed. */
    protected void backToMain() {
        mainScreen.pause().resume();
        idle();
    }

    protected static void tab(MainActivity main, int index) {
        main.radio.getChildAt(index).performClick();
        idle();
    }

    /** The home tab's publish button, then the demand or skill choice of its dialog. */
    protected ReleaseCategoryActivity openPublish(MainActivity main, int choice) throws Exception {
        click(main, R.id.header_right);
        latestDialog().findViewById(choice).performClick();
        return next(main, ReleaseCategoryActivity.class);
    }

    /** The list of the home tab's page for this category id (0: the page "全部"), scrolled to. */
    protected static ListView homePage(MainActivity main, int categoryId) {
        int position = 0;
        for (Dict dict : DictConfig.dictList) {
            if (categoryId != 0 && dict.p_name != null) {
                position++;
                if (dict.id == categoryId) {
                    break;
                }
            }
        }
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(position, false);
        idle();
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

    /** The messages tab's 需求 list, as the logged-in user sees it. */
    protected ListView demandMessages(MainActivity main) throws Exception {
        tab(main, 2);
        click(main, R.id.demand);
        return inner(next(main, MessageListActivity.class).findViewById(R.id.listView));
    }

    /** The list inside a RefreshListView (or the list itself). */
    protected static ListView inner(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = inner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    protected static void clickRow(AbsListView list, int i) {
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(null, headers + i, 0);
        idle();
    }

    protected static void clickRow(Activity activity, int id, int i) {
        clickRow((AbsListView) activity.findViewById(id), i);
    }

    protected static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void pickItem(int position) {
        clickRow((ListView) latestDialog().findViewById(R.id.listview), position);
    }

    protected static void confirm() {
        latestDialog().findViewById(R.id.positive).performClick();
        idle();
    }

    /** Picks begin and end dates (days from today) in the pickers that the begin field opens in turn. */
    protected static void pickDates(Activity activity, int fromDays, int toDays) {
        activity.findViewById(R.id.begin).performClick();
        pickDate(fromDays);
        pickDate(toDays);
    }

    protected static void pickDate(int days) {
        idle();
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until the screen has started another (e.g. from a server answer), then launches it. */
    protected <T extends Activity> T nextWhenStarted(final Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** Makes one of the app's own NetApi calls (setting the stage) and waits for its success. */
}
