/*
 * Shows one category of messages as a paged list, with the category chosen by the "msgType" and
 * "title" extras. The list reloads page 1 on every resume, on pull-down and after deletes, and
 * appends further pages on pull-up. Tapping a row opens a detail, chat or mission screen chosen by
 * msgType and the message title, but only once the server has answered the matching viewed
 * request. onItemClick stores the target in the shared intent field, and the viewed callbacks
 * start it. Long press deletes one message or one chat, and the header button clears the whole
 * category after a confirm dialog.
 */
package com.zallevan.school.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.App;
import com.zallevan.school.BuildConfig;
import com.zallevan.school.R;
import com.zallevan.school.adapter.MessageAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.utils.NetWorkUtils;
import com.zallevan.school.vo.MessageVo;
import com.zallevan.school.widget.CustomDialog;
import com.zallevan.school.widget.CustomItem2Dialog;
import com.zallevan.school.widget.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 消息详情列表
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_message_list)
public class MessageListActivity extends ExtraActivity implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @InjectView
    private RefreshListView listView;

    /**
     * Shared by every callback: load() replaces its rows and loadMore() appends to them.
     */
    private MessageAdapter adapter;

    /**
     * Page index starting at 1; load() resets it and loadMore() advances it before each request.
     */
    private int mPage = 1;
    /**
     * A reply with fewer rows than this is taken as the last page.
     */
    private int mPageSize = 15;// 每页大小
    private boolean mHasMore;

    private String title;// 标题
    private String msgType;// 消息类型

    /**
     * Built in onItemClick and started later from the viewedMessage or viewChatMessage callback,
     * so it must be set before either request goes out.
     */
    private Intent intent;

    /**
     * Read once in init from the login object; delTypeMessage sends userId when clearing chats,
     * and token goes with the list and delete requests.
     */
    private long userId;
    private String token;

    @InjectInit
    private void init() {
        title = getIntent().getStringExtra("title");
        msgType = getIntent().getStringExtra("msgType");
        setTitle(title);
        setRight("清空");
        adapter = new MessageAdapter(this, title);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);

        userId = App.getInstance().getLoginVO().userId;
        token = App.getInstance().getLoginVO().token;
        // The spinner stays up until a list response arrives and calls hideProgress.
        showProgress(R.string.loading);

        listView.setOnItemLongClickListener(this);
    }

    /**
     * 得到最新的消息
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Because load() runs here rather than in init, coming back from a detail or chat screen
        // refetches page 1.
        load();
    }

    private void load() {
        // The connectivity check only warns; the request below is sent either way.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            showToast("似乎已断开与互联网的连接");
        }
        // Load-more stays off until a reply shows a full page.
        mHasMore = false;
        mPage = 1;

        // The final argument is true only when the title extra equals "私信".
        NetApi.Message.userMessageList(token, mPage, mPageSize, msgType, new ResponseListener<ResponseList<MessageVo>>() {

            @Override
            public void onResponse(ResponseList<MessageVo> response) {
                hideProgress();
                if (response.isSuccess()) {
                    List<MessageVo> data = response.getList();
                    // A full page means more may follow: with mPageSize 15, a reply of 15 rows
                    // enables pull-up loading, while 14 rows or a null list disable it.
                    mHasMore = data != null && data.size() >= mPageSize;
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    listView.setPullLoadEnable(mHasMore);
                } else {
                    // A failed first page shows the server message and closes the screen.
                    showToast(response.getMsg());
                    finish();
                }
                // Runs on both branches so the pull-down indicator is always cleared.
                listView.setRefreshing(false);
            }
        }, title.equals("私信"));
    }

    private void loadMore() {
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            showToast("似乎已断开与互联网的连接");
        }
        // The page number is advanced before sending, so the first pull-up after a load asks for
        // page 2.
        mPage++;
        NetApi.Message.userMessageList(token, mPage, mPageSize, msgType, new ResponseListener<ResponseList<MessageVo>>() {

            @Override
            public void onResponse(ResponseList<MessageVo> response) {
                hideProgress();
                if (response.isSuccess()) {
                    List<MessageVo> data = response.getList();
                    mHasMore = data != null && data.size() >= mPageSize;
                    adapter.addData(data);
                    adapter.notifyDataSetChanged();
                    listView.setPullLoadEnable(mHasMore);
                }
                // Ends the pull-up indicator whether or not the page arrived.
                listView.stopLoadMore();
            }
        }, title.equals("私信"));
    }

    @Override
    protected void onHeaderRightClick(View v) {
        // With no rows there is nothing to clear, so only a toast is shown.
        if (adapter.isEmpty()) {
            showToast("暂无数据");
        } else {
            showDialog("确定清空?", new CustomDialog.OnCustomDialogListener() {
                @Override
                public void positive() {
                    showProgress("请稍后");
                    // delTypeMessage reloads page 1 itself once the server confirms; the load()
                    // that follows starts a reload at once, without waiting for the delete.
                    delTypeMessage();
                    load();
                }

                @Override
                public void negative() {

                }
            });
        }
    }

    // ListView点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item ends the click with no request and no navigation.
        MessageVo msgVo = adapter.getItem(position);
        if (msgVo == null) {
            return;
        }
        // missionId comes from the message's extraTarget and is passed to all three demand
        // screens.
        int missionId = 0;
        try {
            missionId = msgVo.extraTarget;
        } catch (NumberFormatException e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        // 判断消息类型
        if (msgType.equals("demand")) {
            // 判断消息类型(除报名通知、评价通知，其余为需求发布)
            if (msgVo.title.equals("报名通知")) {
                // Each branch below stores intent and then calls viewedMessage or viewChatMessage,
                // whose callback starts it. When msgType matches none of the four values, nothing
                // is sent and no screen opens.
                intent = new Intent(getActivity(), DemandDetailedActivity.class);
                intent.putExtra("missionId", missionId);
                viewedMessage(adapter.getItem(position).id);
            } else if (msgVo.title.equals("评价通知")) {
                intent = new Intent(getActivity(), SkillDetailedActivity.class);
                intent.putExtra("missionId", missionId);
                viewedMessage(adapter.getItem(position).id);
            } else {
                intent = new Intent(getActivity(), DemandSignUpDetailedActivity.class);
                intent.putExtra("missionId", missionId);
                viewedMessage(adapter.getItem(position).id);
            }
        } else if (msgType.equals("job")) {
            intent = new Intent(getActivity(), SystemDetailActivity.class);
            // 设置时间格式
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The send time is reduced to a day string before being handed to the detail screen.
            String sendTime = simpleDateFormat.format(msgVo.sendTime);
            intent.putExtra("title", "兼职消息");
            intent.putExtra("sendTime", sendTime);
            intent.putExtra("content", msgVo.content);
            viewedMessage(adapter.getItem(position).id);
        } else if (msgType.equals("chat")) {
            intent = new Intent(getActivity(), ChatActivity.class);
            // 显示对方的用户名称
            String userName = App.getInstance().getLoginVO().userName;
            // The chat title is the other party's name: if the current user is the recipient, the
            // sender's name is used, and the reverse; if neither name matches, no title extra is
            // set.
            if (msgVo.toUsersBean.userName.equals(userName)) {
                intent.putExtra("title", msgVo.fromUsersBean.userName);
            } else if (msgVo.fromUsersBean.userName.equals(userName)) {
                intent.putExtra("title", msgVo.toUsersBean.userName);
            }
            // 区分userId
            long userId = App.getInstance().getLoginVO().userId;
            // The peer id decides both which conversation opens and which one is marked viewed.
            // For current user 7, a message from 7 to 9 gives 9, and a message from 9 to 7 also
            // gives 9.
            if (userId == adapter.getItem(position).fromUsersBean.userId) {
                intent.putExtra("userId", adapter.getItem(position).toUsersBean.userId);
                viewChatMessage(adapter.getItem(position).toUsersBean.userId);
            } else {
                intent.putExtra("userId", adapter.getItem(position).fromUsersBean.userId);
                viewChatMessage(adapter.getItem(position).fromUsersBean.userId);
            }
        } else if (msgType.equals("system")) {
            intent = new Intent(getActivity(), SystemDetailActivity.class);
            // 设置时间格式
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String sendTime = simpleDateFormat.format(msgVo.sendTime);
            intent.putExtra("title", "系统消息");
            intent.putExtra("sendTime", sendTime);
            intent.putExtra("content", msgVo.content);
            viewedMessage(adapter.getItem(position).id);
        }
    }

    // 点击查看消息
    private void viewedMessage(long id) {
        showProgress(R.string.loading);
        // hideProgress and startActivity run whatever the response says, so a failed viewed call
        // still opens the screen.
        NetApi.Message.viewedMessage(id, new ResponseListener<Response>() {

            @Override
            public void onResponse(Response response) {
                hideProgress();
                // Starts whatever intent holds when the reply arrives, that is, the one set by the
                // latest tap.
                startActivity(intent);
            }
        });
    }

    // 清空消息(消息类型)
    private void delTypeMessage() {
        showProgress(R.string.loading);
        // Chat clearing uses a separate call that also takes the user id; every other type is
        // cleared by token and msgType.
        if (msgType.equals("chat")) {
            NetApi.Mission.delPrivateMessage(userId, token, msgType, new ResponseListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    // On failure only the spinner is hidden and the list is left as it was.
                    if (response.isSuccess()) {
                        showToast(response.getMsg());
                        load();
                    }
                }
            });
        } else {
            NetApi.Mission.delTypeMessage(token, msgType, new ResponseListener<Response>() {

                @Override
                public void onResponse(Response response) {
                    hideProgress();
                    if (response.isSuccess()) {
                        showToast(response.getMsg());
                        load();// 重新加载数据
                    }
                }
            });
        }
    }

    // 已查看该消息
    private void viewChatMessage(long fromId) {
        showProgress(R.string.loading);
        // The argument is the peer's id as worked out in onItemClick, not necessarily the sender
        // of the tapped message.
        NetApi.Message.viewChatMessage(fromId, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                startActivity(intent);
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-down drops the loaded pages and starts again from page 1.
        load();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        loadMore();
    }

    // 长按删除
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The local userId shadows the field, and msgId is read up front, so the dialog callbacks
        // act on the pressed row's values.
        final MessageVo msgVo = adapter.getItem(position);
        if (msgVo != null) {
            // For chat deletion, the id captured is the peer, worked out as onItemClick does.
            final long userId = App.getInstance().getLoginVO().userId == msgVo.fromUsersBean.userId
                    ? msgVo.toUsersBean.userId : msgVo.fromUsersBean.userId;
            final long msgId = msgVo.id;
            if (msgType.equals("chat")) {
                // The dialog has one entry. Choosing it sends the delete, whose result message is
                // shown either way and which reloads page 1 on success.
                CustomItem2Dialog.newInstance(getActivity(), new String[]{"删除"}, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showProgress(R.string.loading);
                        // Chats are deleted per conversation by peer id, while the other types are
                        // deleted by message id below.
                        NetApi.Mission.delOnePersonChat(userId, "chat", token, new ResponseListener<Response>() {
                            @Override
                            public void onResponse(Response response) {
                                hideProgress();
                                if (response.isSuccess()) {
                                    showToast(response.getMsg());
                                    load();
                                } else {
                                    showToast(response.getMsg());
                                }
                            }
                        });
                    }
                });
            } else {
                CustomItem2Dialog.newInstance(getActivity(), new String[]{"删除"}, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showProgress(R.string.loading);
                        NetApi.Mission.delMessage(token, msgId, new ResponseListener<Response>() {
                            @Override
                            public void onResponse(Response response) {
                                hideProgress();
                                if (response.isSuccess()) {
                                    showToast(response.getMsg());
                                    load();
                                } else {
                                    showToast(response.getMsg());
                                }
                            }
                        });
                    }
                });
            }
            // Returning true marks the long press as handled, so onItemClick does not also fire
            // for it.
            return true;
        }
        // A null item leaves the long press unhandled.
        return false;
    }
}
