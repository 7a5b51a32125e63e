/*
 * Shows the settings screen and sends each entry to another screen or action through a single
 * click handler. The injection library calls init once to set the title. It calls click for any of
 * the seven listed view ids, and the switch dispatches on the id. Log-off asks for confirmation in
 * a dialog, then clears the login record held by App and closes this screen.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.widget.CustomDialog;

/**
 * 设置Activity
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_setting)
public class SettingActivity extends ExtraActivity {

    @InjectInit
    private void init() {
        setTitle("我的设置");
    }

    /**
     * Only the ids listed here reach click. A new entry needs both an id in this array and a case
     * in the switch; otherwise its taps do nothing.
     */
    @InjectMethod(@InjectListener(
            ids = {R.id.edit_info, R.id.account_setting, R.id.remind_setting,
                    R.id.feedback, R.id.about_us, R.id.log_off, R.id.ll_check_new_version},
            listeners = OnClick.class)
    )
    private void click(View v) {
        switch (v.getId()) {
            case R.id.edit_info://编辑资料
                ActivityUtils.showActivity(this, EditInfoActivity.class);
                break;
            case R.id.account_setting://账号设置
                ActivityUtils.showActivity(this, AccountSettingActivity.class);
                break;
            case R.id.remind_setting://提醒设置
                ActivityUtils.showActivity(this, RemindSettingActivity.class);
                break;
            case R.id.feedback://反馈
                // Feedback builds its own Intent rather than using ActivityUtils, because the chat
                // screen needs its title and prompt text passed as extras.
                Intent intent = new Intent(SettingActivity.this, ChatActivity.class);
                long userId = App.getInstance().getLoginVO().userId;
                intent.putExtra("title", "意见反馈");
                intent.putExtra("etIntro", "有什么意见或建议请告诉我们");
                startActivity(intent);
                break;
            case R.id.about_us://关于我们
                ActivityUtils.showActivity(this, AboutUsActivity.class);
                break;
            case R.id.ll_check_new_version://检查新版本

                // Shows a fixed message without contacting any server.
                showToast("当前版本已是最新版本");
                break;
            case R.id.log_off:
                showDialog("确定注销吗", new CustomDialog.OnCustomDialogListener() {
                    @Override
                    public void positive() {
                        // Clearing the login record before finishing leaves getLoginVO null for
                        // later readers. The negative branch leaves everything as it was.
                        App.getInstance().setLoginVO(null);
                        SettingActivity.this.finish();
                    }

                    @Override
                    public void negative() {

                    }
                });
                break;
        }
    }

    @InjectView
    ImageView iv_isHave_new_version;

}
