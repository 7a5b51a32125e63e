/*
 * Exercises the posts feed on MainActivity's second tab, and the screens reached from it, against
 * the local test server, and reads server state back with api. MainActivity is built through a
 * controller kept in mainCtl so that back can pause and resume it; that is how the tests return
 * from another screen, with a result or without one. The list helpers lay out a ListView at a
 * fixed 480×4000 size so rows exist to be read and clicked, and rows counts data rows without
 * headers and footers. Several tests check that a late answer fills the tab that asked for it and
 * not the one shown when it arrives.
 */
package com.zallevan.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.alibaba.fastjson.JSONObject;
import com.zallevan.school.standin.BackendStandIn;
import com.zallevan.school.ui.AttentionPeopleDetailedActivity;
import com.zallevan.school.ui.AttentionPeopleListActivity;
import com.zallevan.school.ui.DynamicDetailActivity;
import com.zallevan.school.ui.DynamicReplyActivity;
import com.zallevan.school.ui.ImageSwitchActivity;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.NewDynamicActivity;
import com.zallevan.school.ui.NewDynamicConditionActivity;
import com.zallevan.school.ui.PickPhotoActivity;
import com.zallevan.school.ui.PrivateMessageActivity;
import com.zallevan.school.ui.UserCardActivity;
import com.zallevan.school.vo.DynamicVO;
import com.zallevan.school.vo.LoginVO;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40-J44, J74-J80: the posts feed, posting, detail and comments, praise, follows, reports, the user card and the viewer. */
public class DynamicTest extends ScreenTest {
    /**
     * Set by feed. Tests call feed before any back(mainCtl, …); otherwise back gets null.
     */
    private ActivityController<MainActivity> mainCtl;

    /** Opens the main screen on its second tab, the feed, and waits for its first rows and the report types. */
    private MainActivity feed() throws Exception {
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        // Radio child 1 is the feed tab; idle runs the work its click posts to the main looper.
        main.radio.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView near = list(main, R.id.nearListView);
        // At least one feed row, then the remaining first answers, before the test acts.
        waitRows(near, 1);
        waitLoaded();
        return main;
    }

    /** Like next(), keeping the screen's controller to run its later lifecycle. */
    <T extends Activity> ActivityController<T> nextCtl(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started last is not of the expected type; a NullPointerException
        // follows if nothing was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Brings a screen back to the front (paused while another was shown), with the other's result if any, and
     * waits for what it reloads: the feed's answer fills the tab that was shown when it was asked.
     */
    void back(ActivityController<?> to, Intent request, Intent result) throws Exception {
        // Pause, then the result, then resume, as Android orders a return. With a null request,
        // nothing is delivered and the screen only resumes.
        to.pause();
        if (request != null) shadowOf(to.get()).receiveResult(request, Activity.RESULT_OK, result);
        to.resume();
        waitLoaded();
    }

    static String startedBy(Activity from) {
        // Consumes the started intent, so a second call sees the next one, or throws
        // NullPointerException if there is none.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The list inside a RefreshListView (or the list itself). */
    static ListView list(Activity activity, int id) {
        return find(activity.findViewById(id));
    }

    private static ListView find(View v) {
        // Depth-first search that returns the first ListView found, the view itself included, or
        // null if there is none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The laid-out row at an adapter position. */
    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // A forced measure and layout at 480×4000 makes the list create its rows, since the test
        // has no real window. A row below 4000 pixels is not created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // position is an adapter position with header views counted, so in the feed lists the
        // first post is at 1; the child index subtracts the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        return row;
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static void clickRow(ListView list, int position) {
        // performItemClick runs the list's item listener with id 0; idle then runs what it posted.
        list.performItemClick(row(list, position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row, by its text, of the list dialog shown last. */
    static void pick(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) dialog.findViewById(R.id.listview);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is inflated from the adapter only to read its R.id.content text; the click
            // then goes by position with a null view.
            if (item.equals(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.content)).getText().toString())) {
                lv.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row with that text fails the test.
        throw new AssertionError("no item " + item);
    }

    /** Taps a button of the praise/reply popup shown last. */
    static void popup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // performClick returns true only if a click listener is set, so a button without one fails
        // here.
        assertTrue(popup.getContentView().findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the stand-in directly, as the given user, to read back what it stored. */
    JSONObject api(LoginVO as, String path, String... kv) throws Exception {
        // Form-encoded body with the token first, then key=value pairs; only the values are
        // URL-encoded. An odd number of kv strings throws ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder("token=" + as.token);
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole body, which is parsed as one JSON
            // object.
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }

    /** The number of data rows, without the list's header and footers. */
    static int rows(ListView list) {
        // The adapter is a HeaderViewListAdapter only when the list has headers or footers;
        // otherwise the cast fails.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Waits until the list has at least this many data rows. */
    void waitRows(final ListView list, final int count) throws Exception {
        // The adapter is null until the list is first filled; the count is a minimum, not an exact
        // match.
        waitFor(() -> list.getAdapter() != null && rows(list) >= count);
    }

    /** A scroll that shows the list's last row. */
    static void scrollToEnd(ListView list) {
        int count = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, count, count);
    }

    /** The threads that wait for a user card's answers. */
    static long cardWaits() {
        // Counts live threads with a frame of a nested or anonymous class of UserCardActivity (the
        // "$" in the name); the test compares this with the count taken before the card opened.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.toString(stack).contains(UserCardActivity.class.getName() + "$")).count();
    }

    @Test
    public void aPostWithAPictureShowsInTheFeedAndInMyCard() throws Exception {
        LoginVO me = login("13900000001", "secret");
        MainActivity main = feed();
        ListView near = list(main, R.id.nearListView);
        int before = rows(near);

        click(main, R.id.header_right);
        ActivityController<NewDynamicActivity> postCtl = nextCtl(main, NewDynamicActivity.class);
        NewDynamicActivity post = postCtl.get();
        // Who may see it: the picker answers 1 for "only me".
        click(post, R.id.scope);
        // The result request is peeked before next takes the intent, so back can hand the
        // chooser's result to this exact request.
        Intent scopeRequest = shadowOf(post).peekNextStartedActivityForResult().intent;
        NewDynamicConditionActivity scope = next(post, NewDynamicConditionActivity.class);
        View self = scope.findViewById(R.id.share_self);
        self.setPressed(true);
        self.performClick();
        // Clicking the option finishes the chooser at once, with its choice in the result intent.
        assertTrue(scope.isFinishing());
        back(postCtl, scopeRequest, shadowOf(scope).getResultIntent());
        assertEquals("仅自己可见", text(post, R.id.scope));

        // Three pictures from the picker.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three real 40×20 PNG files, deleted when the JVM exits; the 40 shows up as picWidth
            // on the server.
            File png = File.createTempFile("pic", ".png");
            png.deleteOnExit();
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
            paths.add(png.getPath());
        }
        AdapterView<?> grid = (AdapterView<?>) post.findViewById(R.id.image_grid);
        // Cell 0 of the empty grid opens the photo picker.
        assertTrue(grid.performItemClick(null, 0, 0));
        Intent pickRequest = shadowOf(post).getNextStartedActivity();
        assertEquals(PickPhotoActivity.class.getName(), pickRequest.getComponent().getClassName());
        back(postCtl, pickRequest, new Intent().putStringArrayListExtra("photo_path", paths));
        // Three pictures give four cells: the three plus one more.
        assertEquals(4, grid.getAdapter().getCount());

        // The place goes with the post; unticked, it is kept from others.
        Location fix = new Location("gps");
        fix.setLatitude(30.63);
        fix.setLongitude(104.08);
        // The app reads this location when it posts, so the latitude can be checked on the server.
        App.getInstance().setAMapLocation(new AMapLocation(fix));
        post.findViewById(R.id.location).performClick();
        type(post, R.id.edit_text, "第一条动态");
        click(post, R.id.header_right);
        waitForToast("发布成功");
        assertTrue(post.isFinishing());

        back(mainCtl, null, null);
        // One more row than before, with the new post at position 1, the top of the feed.
        waitRows(near, before + 1);
        assertEquals("第一条动态", rowText(near, 1, R.id.tv_text));
        JSONObject stored = api(me, "dynamic/dynamicsList", "isSelf", "true").getJSONArray("list").getJSONObject(0);
        assertEquals("false", stored.getString("dynamicPublic"));
        // Three picture entries, stored as a comma-separated list.
        assertEquals(3, stored.getString("dynamicPictures").split(",").length);
        assertEquals(40, stored.getIntValue("picWidth"));
        assertEquals(30.63, stored.getDoubleValue("dynamicLocLat"), 1e-9);
        assertEquals("false", stored.getString("dynamicLocShare"));

        // A picture opens the viewer on itself; a swipe moves on, a tap closes it.
        AdapterView<?> pictures = (AdapterView<?>) row(near, 1).findViewById(R.id.gv_pictures);
        // Picture 1 of 3 opens the viewer on "2/3"; the pager's item index is shown one-based.
        pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 0);
        ImageSwitchActivity viewer = next(main, ImageSwitchActivity.class);
        assertEquals("2/3", text(viewer, R.id.title));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.mSlidingPlayView);
        pager.setCurrentItem(2);
        assertEquals("3/3", text(viewer, R.id.title));
        ((ViewGroup) pager).getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
        back(mainCtl, null, null);

        // My own card lists the post under its dynamics tab.
        main.radio.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two background urls are stored for me, so the card's gallery holds two pictures and
        // picture 1 reads "2/2".
        api(me, "user/forSave.shtml", "userCenterBg", server.baseUrl() + "a.png," + server.baseUrl() + "b.png");
        click(main, R.id.image);
        UserCardActivity card = next(main, UserCardActivity.class);
        // My pictures open the viewer too.
        AdapterView<?> gallery = (AdapterView<?>) card.findViewById(R.id.gv_pictures);
        waitFor(() -> gallery.getAdapter().getCount() == 2);
        gallery.performItemClick(null, 1, 0);
        assertEquals("2/2", text(next(card, ImageSwitchActivity.class), R.id.title));
        click(card, R.id.dynamic);
        ListView mine = list(card, R.id.dynamic_listView);
        waitRows(mine, 1);
        assertEquals("第一条动态", rowText(mine, 0, R.id.tv_text));

        // Only its author sees it: another user's near and follow feeds lack it.
        LoginVO other = login("13900000002", "secret");
        api(other, "dynamic/concern", "userId", String.valueOf(me.userId));
        // The post was saved as not public, so the other user's near feed lacks it even though
        // they now follow me.
        assertFalse(api(other, "dynamic/dynamicsList").toJSONString().contains("第一条动态"));
        assertTrue(api(other, "dynamic/concernDynamics").getJSONArray("list").isEmpty());
    }

    @Test
    public void commentsShowInTheDetailAndMineCanBeDeleted() throws Exception {
        login("13900000002", "secret");
        MainActivity main = feed();
        ListView near = list(main, R.id.nearListView);
        // Position 1 is the first post; position 0 is the header.
        clickRow(near, 1);
        DynamicDetailActivity detail = next(main, DynamicDetailActivity.class);
        waitFor(() -> "今天在图书馆学习了一整天，收获满满！".equals(text(detail, R.id.tv_text)));
        // The first comment page comes in an answer of its own, which a later one could overtake.
        waitLoaded();
        // A post without pictures shows none.
        assertEquals(View.GONE, detail.findViewById(R.id.sd_w_picture).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sd_h_picture).getVisibility());
        click(detail, R.id.send);
        // An empty comment is refused with a toast before any request.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

        type(detail, R.id.comment, "好棒");
        click(detail, R.id.send);
        final ListView comments = list(detail, R.id.listView);
        waitRows(comments, 1);
        assertEquals("好棒", rowText(comments, 0, R.id.tv_text));
        // The comment counter rises to 1 and the field is cleared after sending.
        assertEquals("评论(1)", text(detail, R.id.tv_dynamic_comment));
        assertEquals("", text(detail, R.id.comment));
        detail.finish();

        // A comment through the feed's reply screen.
        back(mainCtl, null, null);
        // The row's more button opens the praise/reply popup.
        row(near, 1).findViewById(R.id.more).performClick();
        popup(R.id.reply);
        DynamicReplyActivity reply = next(main, DynamicReplyActivity.class);
        click(reply, R.id.header_right);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(reply, R.id.edit_text, "再评一条");
        click(reply, R.id.header_right);
        waitForToast("评论成功");
        assertTrue(reply.isFinishing());

        back(mainCtl, null, null);
        clickRow(near, 1);
        final DynamicDetailActivity again = next(main, DynamicDetailActivity.class);
        final ListView listed = list(again, R.id.listView);
        waitRows(listed, 2);
        // The newest comment is listed first.
        assertEquals("再评一条", rowText(listed, 0, R.id.tv_text));
        // tv_comments counts both comments.
        waitFor(() -> "2".equals(text(again, R.id.tv_comments)));

        // A long press on my comment deletes it.
        listed.getOnItemLongClickListener().onItemLongClick(listed, row(listed, 0), 0, 0);
        pick("删除");
        // Both counters drop back to one, and the older comment remains.
        waitFor(() -> "评论(1)".equals(text(again, R.id.tv_dynamic_comment)) && "1".equals(text(again, R.id.tv_comments)));
        assertEquals("好棒", rowText(listed, 0, R.id.tv_text));
    }

    @Test
    public void praiseCountsInTheFeedAndTheDetail() throws Exception {
        LoginVO me = login("13900000003", "secret");
        MainActivity main = feed();
        ListView near = list(main, R.id.nearListView);
        row(near, 1).findViewById(R.id.more).performClick();
        popup(R.id.praise);
        waitForToast("点赞成功");
        // The praise shows in the row at once, with the count at 1 and the counter selected.
        assertEquals("1", rowText(near, 1, R.id.tv_praises));
        assertTrue(row(near, 1).findViewById(R.id.tv_praises).isSelected());
        // The post's id is read from the server, for the check after the praise is undone.
        long id = api(me, "dynamic/dynamicsList").getJSONArray("list").getJSONObject(0).getLongValue("dynamicId");

        clickRow(near, 1);
        final DynamicDetailActivity detail = next(main, DynamicDetailActivity.class);
        // The detail reads the praise state from the server and shows it selected.
        waitFor(() -> detail.findViewById(R.id.tv_praises).isSelected());
        assertEquals("1", text(detail, R.id.tv_praises));
        click(detail, R.id.more);
        popup(R.id.praise);
        waitForToast("已取消点赞");
        assertEquals("0", text(detail, R.id.tv_praises));
        // Undoing the praise in the detail also sets the server's count back to 0.
        assertEquals(0, api(me, "dynamic/dynamicDetail", "dynamicId", String.valueOf(id)).getJSONObject("vo").getIntValue("dynamicPraises"));
    }

    @Test
    public void aFollowedAuthorShowsInMyFollowsAndTheFollowedFeed() throws Exception {
        LoginVO me = login("13900000004", "secret");
        MainActivity main = feed();
        ListView near = list(main, R.id.nearListView);
        // The number of card threads before the card opens, to compare once its answers are done.
        long waits = cardWaits();
        row(near, 1).findViewById(R.id.iv_header).performClick();
        final UserCardActivity card = next(main, UserCardActivity.class);
        // The card waits for its user's name before acting.
        waitFor(() -> "小林".equals(text(card, R.id.name)));
        // The follow state and the report types come in answers of their own.
        waitLoaded();
        // Once its answers have come, at the start and after a return, nothing is left waiting for them.
        comeBack(card);
        waitLoaded();
        // With every answer in, the number of waiting card threads is back to what it was before
        // the card.
        waitFor(() -> cardWaits() == waits);
        click(card, R.id.concren);
        // Following marks the follow icon selected.
        waitFor(() -> card.findViewById(R.id.iv_concren).isSelected());
        click(card, R.id.report);
        pick("垃圾广告");
        waitForToast("举报成功");
        click(card, R.id.letter);
        // The letter button starts PrivateMessageActivity.
        assertEquals(PrivateMessageActivity.class.getName(), startedBy(card));

        // The follow tab lists the author's post, and its row opens that post.
        back(mainCtl, null, null);
        RadioButton follow = (RadioButton) main.findViewById(R.id.follow);
        // Pressed before the click, as a real tap leaves it.
        follow.setPressed(true);
        follow.performClick();
        ListView followed = list(main, R.id.followListView);
        waitRows(followed, 1);
        // Choosing the follow tab hides the near list.
        assertEquals(View.GONE, main.findViewById(R.id.nearListView).getVisibility());
        assertEquals("小林", rowText(followed, 0, R.id.tv_name));
        clickRow(followed, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        JSONObject post = api(me, "dynamic/concernDynamics").getJSONArray("list").getJSONObject(0);
        // The row opens the post whose id the server lists first among followed posts.
        assertEquals(post.getLongValue("dynamicId"), open.getLongExtra("dynamic_id", 0));
        // The author's id is kept for the isconcern check after unfollowing.
        String author = post.getJSONObject("userBean").getString("userId");
        back(mainCtl, null, null);
        RadioButton near2 = (RadioButton) main.findViewById(R.id.near);
        near2.setPressed(true);
        near2.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.nearListView).getVisibility());

        // My follows list him; his page there shows the follow state and unfollows.
        main.radio.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.attention_people);
        // Built with a controller so that back can reload the list after the unfollow.
        ActivityController<AttentionPeopleListActivity> listCtl = nextCtl(main, AttentionPeopleListActivity.class);
        final ListView people = list(listCtl.get(), R.id.listView);
        waitRows(people, 1);
        assertEquals("小林", rowText(people, 0, R.id.name));
        clickRow(people, 0);
        final AttentionPeopleDetailedActivity person = next(listCtl.get(), AttentionPeopleDetailedActivity.class);
        waitFor(() -> person.findViewById(R.id.attention).isSelected());
        // The report types come in an answer of their own.
        waitLoaded();
        // Clears the toasts, so the wait below cannot match the card's earlier "举报成功".
        ShadowToast.reset();
        click(person, R.id.delete);
        pick("其他");
        waitForToast("举报成功");
        click(person, R.id.letter);
        assertEquals(PrivateMessageActivity.class.getName(), startedBy(person));
        click(person, R.id.attention);
        waitFor(() -> !person.findViewById(R.id.attention).isSelected());
        // The server answers "no" once the author is unfollowed.
        assertEquals("no", api(me, "dynamic/isconcern", "userId", author).getString("data"));
        back(listCtl, null, null);
        // Returning to the follows list reloads it with no rows.
        waitFor(() -> rows(people) == 0);
    }

    @Test
    public void notInterestedHidesTheAuthorAndAReportIsSent() throws Exception {
        LoginVO other = login("13900000005", "secret");
        // Another user's public post, so the feed holds two posts from two authors.
        api(other, "dynamic/createDynamic", "dynamicText", "别人的动态", "dynamicPublic", "true");
        LoginVO me = login("13900000006", "secret");
        MainActivity main = feed();
        ListView near = list(main, R.id.nearListView);
        waitRows(near, 2);
        // Position 2 is the older post, by 小林.
        assertEquals("小林", rowText(near, 2, R.id.tv_name));

        row(near, 2).findViewById(R.id.unInterest).performClick();
        // The post's menu leads to a second list of report reasons.
        pick("举报");
        pick("垃圾广告");
        waitForToast("举报成功");

        row(near, 2).findViewById(R.id.unInterest).performClick();
        pick("不感兴趣");
        waitForToast("将减少此类内容推荐");
        // "不感兴趣" removes every row of that author at once, leaving one data row.
        assertEquals(1, rows(near));
        assertEquals("别人的动态", rowText(near, 1, R.id.tv_text));
        // The mark is kept: the feed leaves him out from now on.
        assertEquals(1, api(me, "dynamic/dynamicsList").getJSONArray("list").size());
    }

    @Test
    public void myPostIsDeletedFromTheFeedTheDetailAndMyCard() throws Exception {
        LoginVO me = login("13900000007", "secret");
        // Three posts of my own, newest last, so "三" is at the top of the feed.
        for (String text : new String[]{"一", "二", "三"}) api(me, "dynamic/createDynamic", "dynamicText", text);
        MainActivity main = feed();
        ListView near = list(main, R.id.nearListView);
        // Four rows: my three posts plus one other.
        waitRows(near, 4);
        row(near, 1).findViewById(R.id.unInterest).performClick();
        pick("删除");
        waitFor(() -> rows(near) == 3);
        // With "三" deleted, "二" moves to the top.
        assertEquals("二", rowText(near, 1, R.id.tv_text));

        clickRow(near, 1);
        DynamicDetailActivity detail = next(main, DynamicDetailActivity.class);
        waitFor(() -> "二".equals(text(detail, R.id.tv_text)));
        click(detail, R.id.unInterest);
        pick("删除");
        // Deleting from the detail closes it.
        waitFor(detail::isFinishing);
        back(mainCtl, null, null);

        main.radio.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.image);
        UserCardActivity card = next(main, UserCardActivity.class);
        ListView mine = list(card, R.id.dynamic_listView);
        waitRows(mine, 1);
        // Only "一" is left on my card; deleting it leaves the server with none of my posts.
        assertEquals("一", rowText(mine, 0, R.id.tv_text));
        row(mine, 0).findViewById(R.id.unInterest).performClick();
        pick("删除");
        waitFor(() -> rows(mine) == 0);
        assertTrue(api(me, "dynamic/dynamicsList", "isSelf", "true").getJSONArray("list").isEmpty());
    }

    @Test
    public void aGuestIsSentToLoginAndFailuresAreShown() throws Exception {
        // No login: the feed is opened as a guest.
        MainActivity main = feed();
        ListView near = list(main, R.id.nearListView);
        click(main, R.id.header_right);
        // The post button sends a guest to the login screen.
        assertEquals(LoginActivity.class.getName(), startedBy(main));
        back(mainCtl, null, null);
        clickRow(near, 1);
        assertEquals(LoginActivity.class.getName(), startedBy(main));
        back(mainCtl, null, null);
        row(near, 1).findViewById(R.id.more).performClick();
        // The more button only shows a toast for a guest and opens no popup.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The author's card: report and letter open the login screen, and nothing more.
        row(near, 1).findViewById(R.id.iv_header).performClick();
        UserCardActivity card = next(main, UserCardActivity.class);
        waitLoaded();
        click(card, R.id.report);
        assertEquals(LoginActivity.class.getName(), startedBy(card));
        // The report dialog is not shown to a guest.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        comeBack(card);
        click(card, R.id.letter);
        assertEquals(LoginActivity.class.getName(), startedBy(card));
        // Only the login screen was started, nothing after it.
        assertNull(shadowOf(card).getNextStartedActivity());
        back(mainCtl, null, null);

        // Logged in: an empty post is refused before any request.
        LoginVO me = login("13900000008", "secret");
        click(main, R.id.header_right);
        NewDynamicActivity post = next(main, NewDynamicActivity.class);
        click(post, R.id.header_right);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // The refused post sent nothing: the server still lists none of my posts.
        assertTrue(api(me, "dynamic/dynamicsList", "isSelf", "true").getJSONArray("list").isEmpty());

        // A post gone from the server: its detail shows the server's message and closes.
        long id = api(me, "dynamic/createDynamic", "dynamicText", "马上删除").getLongValue("data");
        back(mainCtl, null, null);
        waitRows(near, 2);
        // The post is deleted on the server after the feed has listed it, so the detail opens a
        // post that is already gone.
        api(me, "dynamic/delDynamic", "dynamicId", String.valueOf(id));
        clickRow(near, 1);
        DynamicDetailActivity detail = next(main, DynamicDetailActivity.class);
        waitForToast("动态不存在");
        // The detail closes after showing the server's message.
        assertTrue(detail.isFinishing());

        // The network drops: a card without its user's detail opens no letter.
        back(mainCtl, null, null);
        // Stopping the server makes each later request fail.
        server.stop();
        row(near, 1).findViewById(R.id.iv_header).performClick();
        card = next(main, UserCardActivity.class);
        waitLoaded();
        click(card, R.id.letter);
        // Without its user's detail the card starts nothing for a letter.
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void myFollowsLoadAgainAPageThatFailed() throws Exception {
        LoginVO me = login("13900000010", "secret");
        for (int i = 10; i < 26; i++) {
            // Sixteen new accounts, 13900000110 to 13900000125, each registered with
            // BackendStandIn.SMS_CODE and then followed.
            api(me, "sendRegisterCode", "mobile", "139000001" + i);
            String id = api(me, "register", "mobile", "139000001" + i, "code", BackendStandIn.SMS_CODE, "password", "x")
                    .getJSONObject("vo").getString("userId");
            api(me, "dynamic/concern", "userId", id);
        }
        MainActivity main = feed();
        main.radio.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.attention_people);
        ListView people = list(next(main, AttentionPeopleListActivity.class), R.id.listView);
        // The first page holds at least 15 of the 16 followed users.
        waitRows(people, 15);
        // The network drops as a scroll reaches the list's end: that page fails, and comes at the next end.
        String url = App.getInstance().getChannel().channelUrl;
        // Nothing listens on port 1, so the page asked for at the next scroll fails.
        App.getInstance().getChannel().channelUrl = "http://127.0.0.1:1/";
        scrollToEnd(people);
        waitLoaded();
        // With the url restored, a second scroll to the end asks for the failed page again, and
        // the 16th user arrives.
        App.getInstance().getChannel().channelUrl = url;
        scrollToEnd(people);
        waitRows(people, 16);
    }

    @Test
    public void theFeedLoadsItsNextPageAtTheEndIntoTheTabThatAskedForIt() throws Exception {
        LoginVO me = login("13900000009", "secret");
        // Sixteen posts of my own on top of the existing feed.
        for (int i = 1; i <= 16; i++) api(me, "dynamic/createDynamic", "dynamicText", "第" + i + "条");
        MainActivity main = feed();
        ListView near = list(main, R.id.nearListView);
        ListView followed = list(main, R.id.followListView);
        RadioButton follow = (RadioButton) main.findViewById(R.id.follow);
        RadioButton nearTab = (RadioButton) main.findViewById(R.id.near);
        waitRows(near, 15);
        // The first page holds exactly 15 rows.
        assertEquals(15, rows(near));
        // The list reaches its end once laid out: the second page follows. The (empty) follow tab is chosen
        // before it comes, and the page still goes to the near tab.
        row(near, 1);
        follow.setPressed(true);
        follow.performClick();
        waitLoaded();
        // The follow tab stays empty, so the near tab's page did not land there.
        assertEquals(0, rows(followed));
        // 17 rows: my 16 posts and one other; position 16 is the oldest of mine, since the header
        // takes position 0.
        waitRows(near, 17);
        assertEquals("第1条", ((DynamicVO) near.getAdapter().getItem(16)).dynamicText);

        // Back on the near tab, the feed reloads as the screen comes back; the follow tab is chosen before it comes.
        nearTab.setPressed(true);
        nearTab.performClick();
        api(me, "dynamic/createDynamic", "dynamicText", "新的一条");
        // Pausing and resuming makes the feed reload, and the follow tab is chosen before that
        // answer comes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        follow.performClick();
        waitLoaded();
        assertEquals(0, rows(followed));
        // The reload replaces the near list with a fresh first page of 15 rows, with the newest
        // post at position 1.
        assertEquals(15, rows(near));
        assertEquals("新的一条", ((DynamicVO) near.getAdapter().getItem(1)).dynamicText);
    }
}
