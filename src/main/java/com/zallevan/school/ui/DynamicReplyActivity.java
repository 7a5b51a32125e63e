/*
 * Lets the user write a comment on the item whose id arrives in the "dynamicId" intent extra. init
 * reads the id. The header's right button refuses blank text and otherwise calls save, which posts
 * the text through NetApi.Comment.newComment. The response callback hides the progress, closes the
 * screen on success and shows the server's message.
 */
package com.zallevan.school.ui;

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
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;

@InjectLayer(parent = R.id.content, value = R.layout.activity_edit_info_text)
public class DynamicReplyActivity extends ExtraActivity {

    @InjectView
    private EditText edit_text;
    private long dynamicId;

    @InjectInit
    private void init() {
        setTitle("评论");
        setRight("确认");
        // -1 is the default for an absent extra. In that case only a toast appears, the hint is
        // not set and the screen stays open.
        dynamicId = getIntent().getLongExtra("dynamicId", -1);
        if (dynamicId == -1) {
            showToast("未知错误");
        } else {
            edit_text.setHint("说说你的看法吧~");
        }
    }

    /**
     * 保存
     */
    void save() {
        showProgress("评论中");
        // The target key joins "dynamic." and the id, so an id of 42 is sent as "dynamic.42".
        NetApi.Comment.newComment("dynamic." + dynamicId, edit_text.getText().toString(), new ResponseListener<Response>() {

            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    finish();
                }
                // The server message is shown on success and on failure alike, after finish() in
                // the success case.
                showToast(response.getMsg());
            }
        });

    }

    /**
     * 点击事件
     */
    @InjectMethod(
            @InjectListener(
                    ids = {R.id.header_right},
                    listeners = {OnClick.class}))
    private void click(View view) {
        switch (view.getId()) {
            case R.id.header_right:
                if (TextUtil.isBlank(edit_text)) {
                    showToast("内容不能为空");
                    edit_text.requestFocus();
                } else {
                    save();
                }
                break;
        }
    }

}
