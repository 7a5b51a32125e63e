/*
 * Shows and sends messages in two modes chosen by the userId extra. Without the extra (-1) it
 * lists and posts feedback through the user-idea API; otherwise it lists and sends private
 * messages with that user. load() picks the list request by mode and replaces the adapter data on
 * success, and it runs from init() and again on every onResume. send() posts the text, and on
 * success reloads the list and clears the input.
 */
package com.zallevan.school.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.ChatAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.vo.MessageVo;

import java.util.List;

/**
 * 意见反馈 & 私信
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_chat)
public class ChatActivity extends ExtraActivity {
    @InjectView
    private ListView listView;
    @InjectView
    private EditText text;
    private ChatAdapter adapter;
    /**
     * Replaced as a whole by each successful load.
     */
    private List<MessageVo> data;

    /**
     * -1 selects feedback mode; any other value is the other party of a private chat.
     */
    private long userId;

    @InjectInit
    private void init() {
        String title = getIntent().getStringExtra("title");
        String etIntro = getIntent().getStringExtra("etIntro");
        // A caller-supplied hint wins; otherwise the private-message hint is used.
        if (!TextUtil.isBlank(etIntro)) {
            text.setHint(etIntro);
        } else {
            text.setHint("请输入私信内容");
        }
        setTitle(title);

        userId = getIntent().getLongExtra("userId", -1);
        // The adapter is told whether this is a private chat or feedback.
        adapter = new ChatAdapter(this, userId != -1);
        listView.setAdapter(adapter);
        // The loading dialog is shown only here; the responses in load() hide it.
        showProgress(R.string.loading);
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the list, so messages sent elsewhere appear on return.
        load();
    }

    @InjectMethod(@InjectListener(ids = R.id.send, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.send:
                // Blank input is stopped here, so send() always has text to post.
                if (TextUtil.isBlank(text)) {
                    showToast("输入不能为空");
                } else {
                    send();
                }
                break;
        }
    }

    private void load() {
        if (userId == -1) {
            NetApi.User.forUserIdeaList(new ResponseListener<ResponseList<MessageVo>>() {
                @Override
                public void onResponse(ResponseList<MessageVo> responseList) {
                    // The dialog is hidden even when the request fails; data only changes on
                    // success.
                    hideProgress();
                    if (responseList.isSuccess()) {
                        data = responseList.getList();
                        adapter.setData(data);
                    }
                }
            });
        } else {
            NetApi.Message.userChatList(userId, "4443", new ResponseListener<ResponseList<MessageVo>>() {
                @Override
                public void onResponse(ResponseList<MessageVo> responseList) {
                    hideProgress();
                    if (responseList.isSuccess()) {
                        data = responseList.getList();
                        adapter.setData(data);
                    }
                }
            });
        }
    }

    private void send() {
        showProgress("发送中，请稍后");
        // The keyboard is hidden while the request is in flight.
        Handler_Ui.hideSoftKeyboard(text);

        if (userId == -1) {
            NetApi.User.forFeedBackUserIdea(text.getText().toString(), new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        load();
                        text.setText("");
                        showToast("发送成功");
                    } else {
                        showToast(response.getMsg());
                    }
                }
            });
        } else {
            // In chat mode the dialog stays up after a successful send and is hidden by the
            // response to the following load().
            NetApi.Message.sendMessage(App.getInstance().getLoginVO().userId,
                    userId, text.getText().toString(), new ResponseListener<Response>() {
                        @Override
                        public void onResponse(Response response) {
                            if (response.isSuccess()) {
                                load();
                                text.setText("");
                            } else {
                                hideProgress();
                                showToast(response.getMsg());
                            }
                        }
                    });
        }

    }
}
