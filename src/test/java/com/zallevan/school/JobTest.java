package com.zallevan.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zallevan.school.adapter.MyJobAdapter;
import com.zallevan.school.standin.BackendStandIn;
import com.zallevan.school.ui.CouponListActivity;
import com.zallevan.school.ui.JobListActivity;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.MyCollectionActivity;
import com.zallevan.school.ui.MyJobListActivity;
import com.zallevan.school.ui.PartTimeDetailedActivity;
import com.zallevan.school.ui.PositionPostComment;
import com.zallevan.school.ui.PublishErrandsActivity;
import com.zallevan.school.ui.PublishLearnActivity;
import com.zallevan.school.ui.SearchActivity;
import com.zallevan.school.vo.FavoriteVo;
import com.zallevan.school.vo.JobReceiptorVO;
import com.zallevan.school.vo.JobVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23-J28, J86, J87: job search and list, job detail, favourites, applications, job reviews; errand and learn screens. */
public class JobTest extends ScreenTest {

    /** The list inside a view (a RefreshListView wraps its ListView). */
    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ListView list(Activity activity, int id) {
        return list(activity.findViewById(id));
    }

    /** The text each data row shows in the view with the given id (0: the row itself). */
    static List<String> rows(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    /** The days a job row shows: its start to its end, as month.day. */
    static String days(Date start, Date end) {
        SimpleDateFormat day = new SimpleDateFormat("M.d");
        return day.format(start) + "~" + day.format(end);
    }

    /** The data row's item. */
    static Object item(ListView list, int position) {
        return list.getItemAtPosition(list.getHeaderViewsCount() + position);
    }

    static void clickRow(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        assertTrue(list.performItemClick(list.getAdapter().getView(at, null, list), at, at));
    }

    /** Searches from the home tab's search entry and follows to the job list. */
    private JobListActivity search(String key) throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.search);
        SearchActivity search = next(main, SearchActivity.class);
        type(search, R.id.edit, key);
        ((EditText) search.findViewById(R.id.edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        return next(search, JobListActivity.class);
    }

    private void waitForRows(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == count;
            }
        });
    }

    private void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /**
     * Searches the key and opens the first job found, once its detail has loaded and its other loads (applied,
     * favourite, comments: each answer sets the button it belongs to) have answered.
     */
    private PartTimeDetailedActivity detail(String key, String title) throws Exception {
        JobListActivity jobs = search(key);
        ListView list = list(jobs, R.id.listView);
        waitForRows(list, 1);
        clickRow(list, 0);
        PartTimeDetailedActivity detail = next(jobs, PartTimeDetailedActivity.class);
        waitForText(detail, R.id.tv_job_name, title);
        waitLoaded();
        return detail;
    }

    /** Taps an entry of the account tab ("我的") of the main screen. */
    private MainActivity account(int id) {
        MainActivity main = launch(MainActivity.class);
        ((RadioButton) main.radio.getChildAt(3)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, id);
        return main;
    }

    private void clickDialog(int id) {
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
    }

    @Test
    public void searchShowsTheMatchingJobsAndKeepsTheKey() throws Exception {
        JobListActivity jobs = search("家教");
        ListView list = list(jobs, R.id.listView);
        waitForRows(list, 2);
        assertEquals(Arrays.asList("初中数学家教", "英语口语家教"), rows(list, R.id.name));
        JobVO job = (JobVO) item(list, 0);
        assertEquals(days(job.jobDateStart, job.jobDateEnd), rows(list, R.id.time).get(0));

        // The key is kept: the next search offers it, and a tap on it searches again.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.search);
        SearchActivity search = next(main, SearchActivity.class);
        ListView history = (ListView) search.findViewById(R.id.listView);
        assertEquals(Arrays.asList("", "家教"), rows(history, 0));
        clickRow(history, 1);
        assertEquals("家教", next(search, JobListActivity.class).getIntent().getStringExtra("key"));

        // Clearing the history empties it for the next search too.
        search = launch(SearchActivity.class);
        click(search, R.id.clear);
        assertEquals(View.GONE, search.findViewById(R.id.clear).getVisibility());
        assertEquals(0, ((ListView) search.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(0, ((ListView) launch(SearchActivity.class).findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void theFiltersNarrowAndSortTheList() throws Exception {
        final JobListActivity jobs = search("");
        ListView list = list(jobs, R.id.listView);
        waitForRows(list, 6);
        // The job types the type filter offers come in an answer of their own.
        waitLoaded();
        ListView choices = (ListView) jobs.findViewById(R.id.list_filter);

        // Type: the job types loaded from the server follow "全部".
        click(jobs, R.id.ll_filter_type);
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.ll_filter).getVisibility());
        assertEquals(Arrays.asList("全部", "传单派发", "促销导购", "家教", "餐饮服务", "活动协助"), rows(choices, 0));
        clickRow(choices, 3);
        assertEquals(View.GONE, jobs.findViewById(R.id.ll_filter).getVisibility());
        assertEquals("家教", text(jobs, R.id.ctv_filter_type));
        waitForRows(list, 2);

        // Sorted by the highest pay, then only the jobs paid weekly.
        click(jobs, R.id.ll_filter_sort);
        clickRow(choices, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list(jobs, R.id.listView), R.id.name).get(0).equals("英语口语家教");
            }
        });
        assertEquals(Arrays.asList("英语口语家教", "初中数学家教"), rows(list, R.id.name));
        click(jobs, R.id.ll_filter_payway);
        clickRow(choices, 2);
        assertEquals("周结", text(jobs, R.id.ctv_filter_payway));
        waitForRows(list, 1);
        assertEquals(Arrays.asList("英语口语家教"), rows(list, R.id.name));
    }

    @Test
    public void applyShowsInMyApplicationsThenCancel() throws Exception {
        login("13800000001", "123456");
        PartTimeDetailedActivity detail = detail("数学", "初中数学家教");
        assertEquals("锦江教育咨询中心", text(detail, R.id.tv_company_name));
        final View apply = detail.findViewById(R.id.btn_apply);
        assertFalse(apply.isSelected());
        click(detail, R.id.btn_apply);
        waitForToast("报名成功");
        assertTrue(apply.isSelected());

        MainActivity main = account(R.id.job_list);
        MyJobListActivity mine = next(main, MyJobListActivity.class);
        ListView waiting = list(mine, R.id.defined_listView);
        waitForRows(waiting, 1);
        assertEquals(Arrays.asList("初中数学家教"), rows(waiting, R.id.name));
        JobVO job = ((JobReceiptorVO) item(waiting, 0)).jobBean;
        assertEquals(days(job.jobDateStart, job.jobDateEnd), rows(waiting, R.id.time).get(0));

        // From my applications back to the job: applied, so the button cancels after a confirmation.
        clickRow(waiting, 0);
        detail = next(mine, PartTimeDetailedActivity.class);
        final View applied = detail.findViewById(R.id.btn_apply);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return applied.isSelected();
            }
        });
        waitForText(detail, R.id.tv_job_name, "初中数学家教");
        click(detail, R.id.btn_apply);
        clickDialog(R.id.negative);
        click(detail, R.id.btn_apply);
        clickDialog(R.id.positive);
        waitForToast("已取消报名");
        assertFalse(applied.isEnabled());

        // The cancelled application moves from the waiting tab to the closed one.
        click(mine, R.id.defined);
        waitForRows(waiting, 0);
        click(mine, R.id.evaluated);
        ListView closed = list(mine, R.id.evaluated_listView);
        waitForRows(closed, 1);
        assertEquals(Arrays.asList("初中数学家教"), rows(closed, R.id.name));

        // Once cancelled, the job can no longer be applied for.
        comeBack(mine);
        clickRow(closed, 0);
        final View closedApply = next(mine, PartTimeDetailedActivity.class).findViewById(R.id.btn_apply);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !closedApply.isEnabled();
            }
        });
    }

    @Test
    public void favouriteShowsInMyFavouritesAndIsRemoved() throws Exception {
        login("13800000001", "123456");
        PartTimeDetailedActivity detail = detail("传单", "周末传单派发");
        final View heart = detail.findViewById(R.id.iv_praise);
        click(detail, R.id.ll_praise);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heart.isSelected();
            }
        });
        // Unfavoured and favoured again from the detail.
        click(detail, R.id.ll_praise);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !heart.isSelected();
            }
        });
        click(detail, R.id.ll_praise);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heart.isSelected();
            }
        });

        MainActivity main = account(R.id.tv_collection);
        MyCollectionActivity mine = next(main, MyCollectionActivity.class);
        ListView list = list(mine, R.id.listView);
        waitForRows(list, 1);
        assertEquals(Arrays.asList("周末传单派发"), rows(list, R.id.name));
        FavoriteVo favourite = (FavoriteVo) item(list, 0);
        assertEquals(days(favourite.keyData.jobDateStart, favourite.keyData.jobDateEnd), rows(list, R.id.time).get(0));
        clickRow(list, 0);
        assertEquals(detail.getIntent().getLongExtra("JOB_ID", 0),
                shadowOf(mine).getNextStartedActivity().getLongExtra("JOB_ID", -1));

        // Edit, tick the row, remove: the list reloads empty and the edit button goes.
        waitForText(mine, R.id.header_right, "编辑");
        click(mine, R.id.header_right);
        assertEquals("完成", text(mine, R.id.header_right));
        assertFalse(mine.findViewById(R.id.btn_apply).isEnabled());
        clickRow(list, 0);
        assertTrue(mine.findViewById(R.id.btn_apply).isEnabled());
        // Ticking the only row ticks "select all" too.
        assertTrue(((CheckBox) mine.findViewById(R.id.bottom).findViewById(R.id.checkbox)).isChecked());
        click(mine, R.id.btn_apply);
        waitForRows(list, 0);
        assertEquals(View.GONE, mine.findViewById(R.id.header_right).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPaidOffJobIsReviewedAndTheReviewShowsInItsComments() throws Exception {
        login("13800000001", "123456");
        PartTimeDetailedActivity detail = detail("餐厅", "餐厅服务员");
        click(detail, R.id.btn_apply);
        waitForToast("报名成功");
        // The employer settles the job (no screen of this app does): the stand-in's row says so.
        Field field = BackendStandIn.class.getDeclaredField("jobReceipts");
        field.setAccessible(true);
        ((List<JSONObject>) field.get(server)).get(0).put("receiptorType", "paidOff");

        MainActivity main = account(R.id.job_list);
        MyJobListActivity mine = next(main, MyJobListActivity.class);
        // A list's answer fills the tab shown when it arrives, so the first tab's loads (from its start and
        // its resume) are awaited.
        waitLoaded();
        click(mine, R.id.settlement);
        ListView completed = list(mine, R.id.settlement_listView);
        waitForRows(completed, 1);
        View row = completed.getAdapter().getView(0, null, completed);
        View review = row.findViewById(R.id.btn_goComment);
        assertEquals(View.VISIBLE, review.getVisibility());
        assertTrue(review.performClick());
        PositionPostComment comment = next(mine, PositionPostComment.class);
        waitForText(comment, R.id.tv_job_name, "餐厅服务员");
        // Its row, reused for a receipt only finished, not yet paid off, loses the review button.
        MyJobAdapter adapter = (MyJobAdapter) ((HeaderViewListAdapter) completed.getAdapter()).getWrappedAdapter();
        JobReceiptorVO finished = JSON.parseObject(JSON.toJSONString(adapter.getItem(0)), JobReceiptorVO.class);
        finished.receiptorType = "finished";
        adapter.addData(finished);
        assertEquals(View.GONE, adapter.getView(1, row, completed).findViewById(R.id.btn_goComment).getVisibility());

        // An empty review is refused; a rated one is sent and the screen closes.
        click(comment, R.id.btn_apply);
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.rb_star)).setRating(4);
        type(comment, R.id.et_comment, "工作轻松，老板很好");
        click(comment, R.id.btn_apply);
        waitForToast("评论成功");
        assertTrue(comment.isFinishing());

        // The job's comments tab shows it.
        comeBack(mine);
        clickRow(completed, 0);
        detail = next(mine, PartTimeDetailedActivity.class);
        click(detail, R.id.comments);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_commentsView).getVisibility());
        ListView comments = list(detail, R.id.comments_listView);
        waitForRows(comments, 1);
        assertEquals(Arrays.asList("工作轻松，老板很好"), rows(comments, R.id.tv_text));
        assertEquals("评论(1)", text(detail, R.id.tv_comments_title));
        RatingBar stars = (RatingBar) comments.getAdapter().getView(0, null, comments).findViewById(R.id.ratingBar);
        assertEquals(4f, stars.getRating(), 0);
    }

    @Test
    public void callOpensTheDialerWithTheJobsPhone() throws Exception {
        PartTimeDetailedActivity detail = detail("展会", "展会活动协助");
        click(detail, R.id.cell);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:028-85550000", dial.getDataString());
    }

    @Test
    public void theDetailNeedsALoginAJobAndAnId() throws Exception {
        // Logged out, apply and favourite open the login screen and change nothing.
        PartTimeDetailedActivity detail = detail("商场", "商场促销员");
        click(detail, R.id.btn_apply);
        next(detail, LoginActivity.class);
        comeBack(detail);
        click(detail, R.id.ll_praise);
        next(detail, LoginActivity.class);
        assertFalse(detail.findViewById(R.id.btn_apply).isSelected());

        // A job the server does not know: its message, and the screen closes.
        Intent intent = new Intent(App.getInstance(), PartTimeDetailedActivity.class).putExtra("JOB_ID", 99L);
        final PartTimeDetailedActivity unknown = launch(PartTimeDetailedActivity.class, intent);
        waitForToast("兼职不存在");
        assertTrue(unknown.isFinishing());

        // No id at all: closed before any request.
        PartTimeDetailedActivity none = launch(PartTimeDetailedActivity.class);
        assertEquals("未获取到数据信息", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void aFailedCallShowsItsMessage() throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent(App.getInstance(), PositionPostComment.class).putExtra("JOB_ID", 1011L);
        PositionPostComment comment = launch(PositionPostComment.class, intent);
        waitForText(comment, R.id.tv_job_name, "初中数学家教");
        server.stop();

        // A review that does not reach the server: its message, and the text stays to send again.
        type(comment, R.id.et_comment, "很好");
        click(comment, R.id.btn_apply);
        waitForToast("网络连接失败，请检查网络");
        assertFalse(comment.isFinishing());
        assertEquals("很好", text(comment, R.id.et_comment));

        // My favourites that cannot load: the message, and the screen closes.
        ShadowToast.reset();
        MyCollectionActivity mine = next(account(R.id.tv_collection), MyCollectionActivity.class);
        waitForToast("网络连接失败，请检查网络");
        assertTrue(mine.isFinishing());
    }

    @Test
    public void theErrandAndLearnScreensOpen() throws Exception {
        PublishErrandsActivity errands = launch(PublishErrandsActivity.class);
        assertEquals("发布跑腿", text(errands, R.id.header_title));
        click(errands, R.id.coupon);
        assertEquals("我的优惠券", text(next(errands, CouponListActivity.class), R.id.header_title));
        assertEquals("求知求教", text(launch(PublishLearnActivity.class), R.id.header_title));
    }
}
