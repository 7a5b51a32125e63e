/*
 * Collects one line of text on the shared edit-text layout and saves it as a custom certificate
 * for the logged-in user when the header's confirm button is pressed. Blank input is rejected with
 * a toast and the field is refocused. On a successful save the screen returns RESULT_OK and
 * closes, which MyCertificateActivity answers by reloading its list and recording the change.
 */
package com.zallevan.school.ui;

import android.view.View;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.Response;

/**
 * 添加自定义证书
 */

@InjectLayer(parent = R.id.content, value = R.layout.activity_edit_info_text)
public class MyCertificateAddActivity extends ExtraActivity {

    @InjectView
    private EditText edit_text;

    @InjectBefore
    private void before() {

    }

    @InjectInit
    private void init() {
        setTitle("添加自定义证书");
        setRight("确认");

        edit_text.setHint("添加技能证书");
    }

    /**
     * The annotation binds this only to the header's right button, so the switch has just that
     * case.
     */
    @InjectMethod(@InjectListener(ids = R.id.header_right, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.header_right:
                // Blank input returns early, so no request is sent.
                if (TextUtil.isBlank(edit_text)) {
                    showToast("内容不能为空");
                    edit_text.requestFocus();
                    return;
                }
                save();
                break;
        }
    }

    private void save() {
        long userId = App.getInstance().getLoginVO().userId;
        // The first argument is passed as null, and the text is sent exactly as typed, without
        // trimming.
        NetApi.User.forSaveUserCertificate(null, userId, edit_text.getText().toString(), new FileListener() {

            @Override
            public void onResponse(Response response) {
                // On failure the screen stays open with no message shown.
                if (response.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
