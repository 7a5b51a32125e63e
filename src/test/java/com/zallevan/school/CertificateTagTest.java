/*
 * Drives the résumé extras screen through its certificate and tag screens under Robolectric, and
 * checks both what the screens show and what the server stored, read back through ask. Each test
 * uses its own phone number. Screens are followed with next and brought back with returnTo. Lists
 * are awaited with waitFor because they fill from asynchronous answers. row and tags read text
 * from the laid-out views, not from adapters.
 */
package com.zallevan.school;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zallevan.school.ui.CertificateAuthActivity;
import com.zallevan.school.ui.MyCertificateActivity;
import com.zallevan.school.ui.MyCertificateAddActivity;
import com.zallevan.school.ui.MyTagsActivity;
import com.zallevan.school.ui.MyTagsAddActivity;
import com.zallevan.school.ui.ResumeAdditionalActivity;
import com.zallevan.school.ui.TagsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J67-J72: certificates (added, their picture uploaded) and tags (common ones chosen, deleted, an own one added). */
public class CertificateTagTest extends ResumeScreens {

    /**
     * Reads one field from a laid-out child of the list by child index, which matches the adapter
     * position only while the list starts at its first item; a missing row or field throws
     * NullPointerException.
     */
    static String row(Activity activity, int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The tag labels in one of the extras screen's tag rows. */
    static String tags(int layout, Activity activity) {
        // Joins the labels of the group's children with commas: children "开朗" and "靠谱" give
        // "开朗,靠谱", and an empty group gives "". A child that is not a TextView makes the cast
        // fail.
        ViewGroup group = (ViewGroup) activity.findViewById(layout);
        String s = "";
        for (int i = 0; i < group.getChildCount(); i++) {
            s += (i > 0 ? "," : "") + ((TextView) group.getChildAt(i)).getText();
        }
        return s;
    }

    @Test
    public void aCertificateIsAddedAndItsPictureUploaded() throws Exception {
        ResumeAdditionalActivity extras = extras("13800000011", "好");
        // A self-evaluation being typed is kept through the certificate screen.
        type(extras, R.id.personal_label_edit, "细心");
        click(extras, R.id.certificate_add);
        MyCertificateActivity certificates = next(extras, MyCertificateActivity.class);
        // Its first (empty) list must not come after the one that follows the addition.
        waitLoaded();
        click(certificates, R.id.tv_tag);
        MyCertificateAddActivity add = next(certificates, MyCertificateAddActivity.class);
        // With the text field still empty, the save in the header is refused with this toast.
        refused(add, R.id.header_right, "内容不能为空");
        type(add, R.id.edit_text, "英语四级");
        click(add, R.id.header_right);
        // The add screen must have finished before the list screen is brought back, so the list
        // reloads with the new certificate.
        waitFor(finished(add));
        returnTo(certificates, add);
        ListView list = (ListView) certificates.findViewById(R.id.listView);
        // waitFor, because the row only appears once the reload's answer is in; exactly one row is
        // expected.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("英语四级", row(certificates, 0, R.id.tv_tag));
        // "认证" is what a certificate without a picture offers in its row.
        assertEquals("认证", row(certificates, 0, R.id.tv_auth));

        // Its picture, through the picker, uploaded; the url comes back.
        click(certificates, R.id.tv_auth);
        CertificateAuthActivity auth = next(certificates, CertificateAuthActivity.class);
        click(auth, R.id.image);
        // A single photo is picked.
        pickPhotos(auth, 1);
        click(auth, R.id.save);
        waitFor(finished(auth));
        // The picture's url comes back in the auth screen's result intent. It must point at the
        // test server, and it must equal what the server keeps as the first certificate's
        // certificatePicture.
        String url = shadowOf(auth).getResultIntent().getStringExtra("url");
        JSONArray stored = ask("user/forUserCertificateList.shtml").getJSONArray("list");
        assertTrue(url.startsWith(server.baseUrl()));
        assertEquals(url, stored.getJSONObject(0).getString("certificatePicture"));
        returnTo(certificates, auth);
        // Once the list is shown again, the row's state changes from "认证" to "待审核".
        waitFor(() -> "待审核".equals(row(certificates, 0, R.id.tv_auth)));

        // Finishing the certificate screen and returning to the extras screen makes it show the
        // certificate in certificate_layout.
        certificates.finish();
        returnTo(extras, certificates);
        waitFor(() -> "英语四级".equals(tags(R.id.certificate_layout, extras)));
        assertEquals("细心", text(extras, R.id.personal_label_edit));
        // The certificate sits inside the wrap view's own padding, below the rows above it.
        ViewGroup wrap = (ViewGroup) extras.findViewById(R.id.certificate_layout);
        // idle runs the pending layout, so the tops and padding compared below are real values.
        idle();
        assertTrue(wrap.getTop() > 0);
        assertEquals(wrap.getPaddingTop(), wrap.getChildAt(0).getTop());
    }

    @Test
    public void commonTagsAreChosenAndDeleted() throws Exception {
        ResumeAdditionalActivity extras = extras("13800000012", "好");
        // A self-evaluation being typed is kept through the tag screen.
        type(extras, R.id.personal_label_edit, "细心");
        click(extras, R.id.personal_label_add);
        MyTagsActivity mine = next(extras, MyTagsActivity.class);
        // Its first (empty) list must not come after the one that follows the choice.
        waitLoaded();
        click(mine, R.id.tv_tag);
        TagsActivity tags = next(mine, TagsActivity.class);
        // The first tab: its fragment under the tag FragmentPagerAdapter gives it.
        Callable<View> first = () -> {
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
            // page's fragment. The callable yields null until that fragment exists and has a view,
            // so it can be polled.
            Fragment f = tags.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":0");
            return f == null ? null : f.getView();
        };
        // Waits for both the fragment and its three choices, since the choices arrive with an
        // answer after the page is built.
        waitFor(() -> first.call() != null && ((ViewGroup) first.call().findViewById(R.id.vg_container)).getChildCount() == 3);
        // The pager offers three tabs.
        assertEquals(3, ((ViewPager) tags.findViewById(R.id.vp_content)).getAdapter().getCount());
        View tab = first.call();
        ViewGroup choices = (ViewGroup) tab.findViewById(R.id.vg_container);
        assertEquals("开朗", ((TextView) choices.getChildAt(0)).getText().toString());
        // Two choices are marked, the first and the third, before one save.
        choices.getChildAt(0).performClick();
        choices.getChildAt(2).performClick();
        tab.findViewById(R.id.btn_save).performClick();
        waitForToast("保存成功");
        tags.finish();
        returnTo(mine, tags);
        ListView list = (ListView) mine.findViewById(R.id.listView);
        // Both saved tags are listed, with "靠谱" in the second row.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("靠谱", row(mine, 1, R.id.tv_tag));

        // Deleting goes through a confirmation dialog; only its positive button removes the tag.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        waitFor(() -> list.getChildCount() == 1);
        // The server also keeps just one tag.
        assertEquals(1, ask("user/tag/forUserTagList.shtml").getJSONArray("list").size());

        mine.finish();
        returnTo(extras, mine);
        // The extras screen now shows only the remaining tag.
        waitFor(() -> "靠谱".equals(tags(R.id.personal_label_layout, extras)));
        assertEquals("细心", text(extras, R.id.personal_label_edit));
    }

    @Test
    public void tagsSavedAsTheScreenIsLeftAreKept() throws Exception {
        login("13800000014", "secret");
        MyTagsActivity mine = launch(MyTagsActivity.class);
        waitLoaded();
        click(mine, R.id.tv_tag);
        // Built through a controller so that the test can later pause, stop and destroy the tag
        // screen itself.
        ActivityController<TagsActivity> tags = Robolectric.buildActivity(TagsActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        Callable<View> first = () -> {
            Fragment f = tags.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":0");
            return f == null ? null : f.getView();
        };
        waitFor(() -> first.call() != null && ((ViewGroup) first.call().findViewById(R.id.vg_container)).getChildCount() == 3);
        // Lets the remaining answers of the tag screen arrive before a choice is made.
        waitLoaded();
        ((ViewGroup) first.call().findViewById(R.id.vg_container)).getChildAt(1).performClick();
        first.call().findViewById(R.id.btn_save).performClick();
        // The next tab is shown (the one after it asks for its tags), and the screen is left before the answers come.
        ((ViewPager) tags.get().findViewById(R.id.vp_content)).setCurrentItem(1, false);
        // The tag screen is destroyed while the save and the next tab's request are still
        // outstanding.
        tags.pause().stop().destroy();
        // The save's toast still appears after the screen is gone.
        waitForToast("保存成功");
        // Waits until no request is pending before reading the server.
        waitFor(() -> pending() == 0);
        // Exactly one tag was stored: the save, answered after the screen was destroyed, counts
        // once.
        assertEquals(1, ask("user/tag/forUserTagList.shtml").getJSONArray("list").size());
    }

    @Test
    public void anOwnTagIsAdded() throws Exception {
        // Nothing in the app starts this screen: it is opened directly.
        login("13800000013", "secret");
        MyTagsAddActivity add = launch(MyTagsAddActivity.class);
        // Empty text is refused with a toast, and the screen stays open.
        refused(add, R.id.header_right, "内容不能为空");
        assertFalse(add.isFinishing());
        type(add, R.id.edit_text, "爱笑");
        click(add, R.id.header_right);
        waitFor(finished(add));
        // A successful save finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JSONArray stored = ask("user/tag/forUserTagList.shtml").getJSONArray("list");
        assertEquals("爱笑", stored.getJSONObject(0).getString("tagDesc"));
        // An own tag is stored with an empty tagProp.
        assertEquals("", stored.getJSONObject(0).getString("tagProp"));

        // A fresh list screen loads the new tag from the server as its single row.
        MyTagsActivity mine = launch(MyTagsActivity.class);
        waitFor(() -> ((ListView) mine.findViewById(R.id.listView)).getChildCount() == 1);
        assertEquals("爱笑", row(mine, 0, R.id.tv_tag));
    }
}
