/*
 * Handles push SDK broadcasts: it reports device details to the server once a client id arrives,
 * and turns payload messages into dialogs and notifications. Payload bytes are parsed as JSON into
 * PushMessageVo and passed to handleMessage. A message without an action clears the login state,
 * offers a return to MainActivity and posts a notification that opens LoginActivity. Any other
 * message is first fetched in full from the server by msgId; its type picks the screen to open,
 * and the result is shown as a dialog on the top activity and as a notification. showNotification
 * builds the notification the same way for both branches.
 */
package com.zallevan.school.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.android.pc.ioc.app.Ioc;
import com.zallevan.library.app.config.BaseAppConfig;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.BWActivityManager;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.config.MessageConfig;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.ui.ChatActivity;
import com.zallevan.school.ui.DemandDetailedActivity;
import com.zallevan.school.ui.DemandSignUpDetailedActivity;
import com.zallevan.school.ui.LoginActivity;
import com.zallevan.school.ui.MainActivity;
import com.zallevan.school.ui.SkillDetailedActivity;
import com.zallevan.school.ui.SystemDetailActivity;
import com.zallevan.school.ui.fragment.MessageFragment;
import com.zallevan.school.vo.MessageVo;
import com.igexin.sdk.PushManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 获取推送消息的接收器
 *
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			Bundle bundle = intent.getExtras();

			// The SDK's "action" extra picks the event; any action other than the two handled here
			// is ignored.
			switch (bundle.getInt("action")) {
			case 10002: // 获取到clientid
				String clientid = bundle.getString("clientid");
				String brand = Build.BRAND;
				String model = Build.MODEL;
				String ver = String.valueOf(Build.VERSION.SDK_INT);
				// Registers the push client id with the server, together with brand, model and SDK
				// level, and passes no response listener.
				NetApi.System.regDevice(clientid, brand, model, ver, null);
				break;
			case 10001: // 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				// Feedback is sent before the payload is parsed, so it goes out even when parsing
				// fails; its result is only logged in debug builds.
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				if(BaseAppConfig.DEBUG){
					Ioc.getIoc().getLogger().e("推送接口调用" + (result ? "成功" : "失败"));
				}
				if (payload != null) {
					// The bytes are decoded with the platform default charset.
					String data = new String(payload);
					try {
						// Bad JSON is caught and logged together with the raw text, so a malformed
						// push is dropped rather than crashing the receiver.
						PushMessageVo vo = JSON.parseObject(data, PushMessageVo.class);
						if (vo != null) {
							handleMessage(context, vo);
						}

					} catch (Exception e) {
						Ioc.getIoc().getLogger().e(data);
						Ioc.getIoc().getLogger().e(e);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The caller supplies the PendingIntent, which decides what a tap opens; a null message posts
	 * nothing.
	 */
	private void showNotification(Context context, PushMessageVo message, PendingIntent intent) {
		if (message != null) {

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String title = message.title;
			String text = message.msg;
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			boolean shock = true;
			boolean sound = true;
			boolean playSound = true;

			// With shock and sound both true as set above, defaults ends up as DEFAULT_VIBRATE |
			// DEFAULT_SOUND.
			int defaults = 0;
			if (shock)
				defaults |= Notification.DEFAULT_VIBRATE;
			else if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && sound)
				playSound = false;

			if (playSound && sound)
				defaults |= Notification.DEFAULT_SOUND;

			// API 16 and later use Notification.Builder; older devices fill the Notification
			// fields directly and use setLatestEventInfo.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Notification.Builder build = new Notification.Builder(context);
				build.setAutoCancel(true);
				build.setDefaults(defaults);
				build.setTicker(text);
				build.setContentTitle(title);
				build.setContentText(text);
				build.setSmallIcon(R.mipmap.ic_launcher);
				build.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
				build.setContentIntent(intent);
				manager.notify(MessageConfig.getId(), build.build());
			} else {
				Notification notification = new Notification();
				notification.icon = R.mipmap.ic_launcher;
				notification.defaults = defaults;
				notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context, title, text, intent);
				manager.notify(MessageConfig.getId(), notification);
			}
		}
	}

	/**
	 * Filled by fastjson from the push payload: a null action marks the logout path, msgId selects
	 * the server message, and msg and title are the texts that are shown.
	 */
	private static class PushMessageVo {
		public String action;
		public long msgId;
		public String msg;
		public String title;
	}

	public void handleMessage(final Context context, final PushMessageVo message) {
		final MessageFragment fragment = new MessageFragment();
		// Called on a new, unattached fragment before either branch runs, so it runs for every
		// parsed message.
		fragment.forUserStates();
		if (message.action == null) {
			// Clearing the login VO comes first, so the session is gone even when no activity is
			// in front to show the dialog.
			App.getInstance().setLoginVO(null);
			final Activity activity = BWActivityManager.getInstance().topActivity();
			if (activity != null)
				new AlertDialog.Builder(activity).setTitle("友情提示").setMessage(message.msg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityUtils.showActivity(activity, MainActivity.class);
								BWActivityManager.getInstance().finishOthersActivity(MainActivity.class);
							}
						}).show();
			// Logout notifications all use MessageConfig.logoutRequestCode, so they share one
			// PendingIntent; a message's notification uses its msgId and keeps its own extras.
			PendingIntent intent = PendingIntent.getActivity(context, MessageConfig.logoutRequestCode,
					new Intent(context, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

			showNotification(context, message, intent);
		} else {
			final Activity activity = BWActivityManager.getInstance().topActivity();
			// The notification and dialog for this branch are only built once this request
			// returns; an unsuccessful response shows nothing.
			NetApi.Message.getMessageInfo(message.msgId, "false", new ResponseListener<ResponseVo<MessageVo>>() {

				@Override
				public void onResponse(ResponseVo<MessageVo> response) {
					if (response.isSuccess()) {
						MessageVo messageVo = response.getVo();
						String title = "";
						final Intent intent;
						// Both job and system messages open SystemDetailActivity with a fixed
						// title, the send time formatted as yyyy-MM-dd and the content; only the
						// title text differs between them.
						if ("job".equals(messageVo.messageType)) {
							intent = new Intent(context, SystemDetailActivity.class);

							DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							String sendTime = df.format(messageVo.sendTime);
							intent.putExtra("title", "兼职消息");
							intent.putExtra("sendTime", sendTime);
							intent.putExtra("content", messageVo.content);
						} else if ("demand".equals(messageVo.messageType)) {
							title = "需求消息";
							// The demand screen is chosen by title: "报名通知" opens
							// DemandDetailedActivity, "评价通知" opens SkillDetailedActivity and any
							// other title opens DemandSignUpDetailedActivity, each with missionId
							// taken from extraTarget.
							if (messageVo.title.equals("报名通知")) {
								intent = new Intent(context, DemandDetailedActivity.class);
								intent.putExtra("missionId", messageVo.extraTarget);
							} else if (messageVo.title.equals("评价通知")) {
								intent = new Intent(context, SkillDetailedActivity.class);
								intent.putExtra("missionId", messageVo.extraTarget);
							} else {
								intent = new Intent(context, DemandSignUpDetailedActivity.class);
								intent.putExtra("missionId", messageVo.extraTarget);
							}

						} else if ("chat".equals(messageVo.messageType)) {
							Intent chatIntent = new Intent(context, ChatActivity.class);
							title = messageVo.fromUsersBean.userName;
							chatIntent.putExtra("title", title);
							// The chat partner is whichever side is not the logged-in user: if the
							// current user sent the message, the recipient's id is passed,
							// otherwise the sender's id.
							long  userId=App.getInstance().getLoginVO().userId;
							if(userId==messageVo.fromUsersBean.userId){
								chatIntent.putExtra("userId", messageVo.toUsersBean.userId);
							} else {
								chatIntent.putExtra("userId", messageVo.fromUsersBean.userId);
							}
							// This return leaves onResponse, so no dialog and no notification
							// follow for chat messages.
							return;
						} else if ("system".equals(messageVo.messageType)) {
							intent = new Intent(context, SystemDetailActivity.class);
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							String sendTime = df.format(messageVo.sendTime);
							intent.putExtra("title", "系统消息");
							intent.putExtra("sendTime", sendTime);
							intent.putExtra("content", messageVo.content);
						} else {
							// Other message types get an empty Intent, which opens no screen.
							intent = new Intent();
						}
						// The request code is msgId cast to int, which keeps the low 32 bits;
						// FLAG_UPDATE_CURRENT means a later message with the same code replaces
						// the extras of the earlier pending intent.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) message.msgId, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						// 没有前台界面时只发通知
						if (activity != null)
							new AlertDialog.Builder(activity).setTitle(title).setMessage(message.msg)
									.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The message is marked as viewed on the server first;
											// the screen is only opened from that call's callback,
											// whatever the response says.
											NetApi.Message.viewedMessage(message.msgId, new ResponseListener<Response>() {
												@Override
												public void onResponse(Response response) {
													// The fallback empty Intent has no component, so
													// this check skips startActivity for unknown message
													// types.
													if (intent.getComponent() != null)
														activity.startActivity(intent);
												}
											});

										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
						// The notification is posted whether or not a dialog was shown, so a
						// message with an activity in front produces both.
						showNotification(context, message, pendingIntent);
					}
				}
			});
		}
	}
}
