package com.zallevan.school.ui;

import android.content.Intent;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.utils.ValidateUtil;

/**
 * Edits one text field. Reads "edit_text", "hint_text" and "request_type" (a Defines edit code)
 * and returns RESULT_OK with the new text under "edit_text".
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_edit_info_text)
public class EditInfoTextActivity extends ExtraActivity implements Defines {

    /**
     * Titles indexed by the edit codes 0-10 of Defines.
     */
    private static final String[] titles = {"名字", "年龄", "学校", "电话号码", "邮箱", "籍贯",
            "期望职位", "学历", "个性签名", "校园推荐", "工作经验"};

    @InjectView
    private EditText edit_text;
    private int requestType;

    @InjectInit
    private void init() {
        Intent intent = getIntent();
        requestType = intent.getIntExtra(REQUEST_TYPE, USERNAME_INFO);
        setTitle(titles[requestType]);
        setRight("确认");
        // The hint comes as a CharSequence (ResumeCreateActivity passes TextView.getHint()).
        edit_text.setHint(intent.getCharSequenceExtra(HINT_TEXT));
        switch (requestType) {
            case PHONE_INFO:
                edit_text.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case EMAIL_INFO:
                edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
        String text = intent.getStringExtra(EDIT_TEXT);
        if (text != null) {
            edit_text.setText(text);
            edit_text.setSelection(text.length());
        }
    }

    @InjectMethod(@InjectListener(ids = {R.id.header_right}, listeners = {OnClick.class}))
    private void click(View view) {
        String text = edit_text.getText().toString().trim();
        // A blank value is returned as is, so an optional field can be cleared.
        if (!TextUtil.isBlank(text)) {
            if (requestType == PHONE_INFO && !ValidateUtil.checkMobile(text)) {
                showToast("请输入正确的手机号码");
                return;
            }
            if (requestType == EMAIL_INFO && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                showToast("请输入正确的邮箱地址");
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra(EDIT_TEXT, text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
