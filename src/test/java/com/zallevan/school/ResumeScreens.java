package com.zallevan.school;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zallevan.school.ui.EditInfoTextActivity;
import com.zallevan.school.ui.PickPhotoActivity;
import com.zallevan.school.ui.ResumeAdditionalActivity;
import com.zallevan.school.ui.ResumeCreateActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the resume, certificate and tag screen tests. */
abstract class ResumeScreens extends ScreenTest {
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /** Posts to the stand-in as the logged-in user, to read back what it stored (or to set a user up). */
    JSONObject ask(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder("token=" + App.getInstance().getLoginVO().token);
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        URLConnection c = new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Sets the date in the date picker just shown and confirms it. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getDatePicker().updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the item dialog just shown. */
    static void chooseItem(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and sees the screen refuse with the message. */
    void refused(Activity activity, int button, String message) {
        click(activity, button);
        assertEquals(message, toast());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Callable<Boolean> finished(Activity activity) {
        return activity::isFinishing;
    }

    /**
     * Picks new photos through PickPhotoActivity's gallery path and hands them back to the screen that asked;
     * returns the most the gallery was told to let the user choose.
     */
    int pickPhotos(Activity from, int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("photo", ".jpg", App.getInstance().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        PickPhotoActivity pick = next(from, PickPhotoActivity.class);
        click(pick, R.id.bt_gallery);
        Intent gallery = shadowOf(pick).getNextStartedActivity();
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photo_path", paths));
        returnTo(from, pick);
        return gallery.getIntExtra("photo_top_limit", 0);
    }

    /** Edits a field of the basic info through the text screen and brings the text back. */
    void edit(ResumeCreateActivity create, int field, String value) throws Exception {
        click(create, field);
        EditInfoTextActivity text = next(create, EditInfoTextActivity.class);
        type(text, R.id.edit_text, value);
        click(text, R.id.header_right);
        returnTo(create, text);
    }

    /** Fills an education or practice row (begin September, end July) and saves it. */
    void saveRow(Activity add, int first, String a, int second, String b, int beginYear, int endYear) {
        type(add, first, a);
        type(add, second, b);
        click(add, R.id.begin);
        pickDate(beginYear, 9, 1);
        click(add, R.id.end);
        pickDate(endYear, 7, 1);
        click(add, R.id.save);
    }

    /** The extras screen of a user with a resume (certificates and tags are reached there). */
    ResumeAdditionalActivity extras(String mobile, String evaluation) throws Exception {
        login(mobile, "secret");
        ask("user/forSaveResume.shtml", "noPic", "true", "userResumePhone", "13912345678", "userSelfEvaluation", evaluation);
        ResumeAdditionalActivity extras = launch(ResumeAdditionalActivity.class);
        waitFor(() -> evaluation.equals(text(extras, R.id.personal_label_edit)));
        // The tags follow in an answer of their own.
        waitLoaded();
        return extras;
    }

    ResumeCreateActivity createScreen(Activity from) throws Exception {
        ResumeCreateActivity create = next(from, ResumeCreateActivity.class);
        waitFor(() -> text(create, R.id.need_job).length() > 0);
        // The education levels come in an answer of their own.
        waitLoaded();
        return create;
    }
}
