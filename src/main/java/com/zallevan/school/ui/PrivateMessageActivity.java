/*
 * Sends a private message to the user passed in the "user" extra. It reuses the generic text-edit
 * layout and sets the title, hint and header right button for messaging. A tap on that button
 * checks for blank text and then calls send. send posts the logged-in user's id, the recipient's
 * id and the text; on success it closes the screen, and on failure it shows the server's message
 * and keeps the text.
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
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.vo.UserVO;

@InjectLayer(parent = R.id.content, value = R.layout.activity_edit_info_text)
public class PrivateMessageActivity extends ExtraActivity {

    private UserVO userVO;
    @InjectView
    private EditText edit_text;

    @InjectInit
    private void init() {
        // Without a recipient no message can be addressed, so the screen closes.
        userVO = (UserVO) getIntent().getSerializableExtra("user");
        if (userVO == null) {
            showToast("位置错误");
            finish();
        } else {
            setTitle("给" + userVO.userName + "发送私信");
            setRight("发送");
            edit_text.setHint("输入私信内容");
        }
    }

    /**
     * Only the header right button, labelled send in init, is bound to this method.
     */
    @InjectMethod(@InjectListener(ids = R.id.header_right, listeners = OnClick.class))
    private void click(View view) {
        switch (view.getId()) {
            case R.id.header_right:
                // Focus goes back to the field so the user can type right away.
                if (TextUtil.isBlank(edit_text)) {
                    showToast("内容不能为空");
                    edit_text.requestFocus();
                } else {
                    send();
                }
                break;
        }
    }

    private void send() {
        // The sender id is read from the login data when sending, not when the screen opens.
        long userId = App.getInstance().getLoginVO().userId;
        showProgress("发送中，请稍后");
        NetApi.Message.sendMessage(userId, userVO.userId, edit_text.getText().toString(), new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    showToast("发送成功");
                    finish();
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

}
