package com.zallevan.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.zallevan.library.util.BWActivityManager;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.MessageListActivity;

/**
 * Message tab: the four message categories, each opening MessageListActivity with the title
 * MessageAdapter switches on and the server's message type.
 */
public class MessageFragment extends ExtraFragment {

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_message;
    }

    @InjectMethod(@InjectListener(ids = {R.id.system, R.id.chat, R.id.job, R.id.demand}, listeners = OnClick.class))
    private void click(View view) {
        Intent intent = new Intent(getActivity(), MessageListActivity.class);
        switch (view.getId()) {
            case R.id.system:
                intent.putExtra("title", "系统消息");
                intent.putExtra("msgType", "system");
                break;
            case R.id.chat:
                intent.putExtra("title", "私信");
                intent.putExtra("msgType", "chat");
                break;
            case R.id.job:
                intent.putExtra("title", "兼职消息");
                intent.putExtra("msgType", "job");
                break;
            case R.id.demand:
                intent.putExtra("title", "需求消息");
                intent.putExtra("msgType", "demand");
                break;
        }
        startActivity(intent);
    }

    /**
     * Fetches the unread message count and shows it as the dot on MainActivity's message tab.
     * Uses no view or activity of its own: PushReceiver calls it on a new, never attached
     * instance.
     */
    public void forUserStates() {
        if (!App.getInstance().isLogin()) {
            showDot(0);
            return;
        }
        NetApi.Message.forUserStates(new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    // data holds the unread count of each message type as JSON text, e.g.
                    // {"system":1,"chat":2,"job":0,"demand":0}; the dot shows their sum.
                    int count = 0;
                    String data = response.getData();
                    if (!TextUtil.isBlank(data)) {
                        for (Object value : JSON.parseObject(data).values()) {
                            count += ((Number) value).intValue();
                        }
                    }
                    showDot(count);
                }
            }
        });
    }

    /**
     * MainActivity is found as the top activity; when another screen is on top, MainActivity
     * asks again in its onResume.
     */
    private static void showDot(int count) {
        Activity activity = BWActivityManager.getInstance().topActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showDot(count);
        }
    }
}
