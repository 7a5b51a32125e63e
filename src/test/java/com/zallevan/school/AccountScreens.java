package com.zallevan.school;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.vo.UserVO;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Helpers of the account screens' tests: the Mine tab, results handed back, the stored profile. */
public abstract class AccountScreens extends ScreenTest {
    /** The main screen on its Mine tab, as a user taps 我的. */
    protected MainActivity mineTab() {
        MainActivity main = launch(MainActivity.class);
        main.radio.getChildAt(3).performClick();
        idle();
        return main;
    }

    /** Picks a date in the date dialog the screen just showed and confirms it. */
    protected void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a radio button or check box (their taps report no click listener). */
    protected void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The logged-in user as the stand-in keeps it, read back through the app's own call. */
    protected UserVO stored() throws Exception {
        final UserVO[] user = new UserVO[1];
        NetApi.User.forUserDetail(App.getInstance().getLoginVO().userId, new ResponseListener<ResponseVo<UserVO>>() {
            @Override
            public void onResponse(ResponseVo<UserVO> response) {
                user[0] = response.getVo();
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }
}
