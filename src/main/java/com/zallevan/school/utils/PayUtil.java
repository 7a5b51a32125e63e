/*
 * Starts Alipay and WeChat payments and turns their results into Handler messages. alipay runs the
 * blocking PayTask on a new thread and posts the raw result string. parseAliPayResult splits that
 * string into a ResponseResult, whose getMessage maps the status code to text. wxpay registers a
 * static BroadcastReceiver for the package's wxpay_result action and then sends the PayReq. The
 * payment outcome arrives later as a broadcast, which the receiver turns into a Result message;
 * the nested handlers show how each message is read, a String for Alipay and a Result for WeChat.
 */
package com.zallevan.school.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.pc.ioc.app.Ioc;
import com.zallevan.library.app.config.BaseAppConfig;
import com.zallevan.library.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayUtil {
	/**
	 * 使用支付宝SDK实现支付功能
	 *
	 * @param orderInfo
	 * @param activity
	 * @param handler
	 */
	public static void alipay (final String orderInfo, final Activity activity, final Handler handler) {
		// PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread, and the
		// Handler carries the result back to the thread of the handler's looper.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run () {
				PayTask alipay = new PayTask (activity);
				// 调用支付接口
				String result = alipay.pay (orderInfo);

				Message msg = new Message();
				// The result string is sent unparsed; the receiving handler is expected to call
				// parseAliPayResult on it, as AliPayHandler does.
				msg.obj = result;
				handler.sendMessage (msg);
			}
		};

		Thread payThread = new Thread (payRunnable);
		payThread.start();
	}

	/**
	 * 使用微信SDK实现
	 */
	private static BroadcastReceiver mBroadcastReceiver = null;

	/**
	 * The return value only says whether the request was handed to WeChat. The pay result comes
	 * later through the broadcast, so handler must still be usable when it arrives.
	 */
	public static boolean wxpay (final Activity activity, String title, PayReq payReq, Handler handler) {
		// 创建微信
		IWXAPI api = WXAPIFactory.createWXAPI (activity, null);
		boolean b = api.registerApp ("YOUR_WX_APP_ID");
		// 微信支付结果监听
		if (null == mBroadcastReceiver) {
			// The receiver is built only when none is pending, so it captures activity and handler
			// from the call that created it. A second call made before a broadcast arrives reuses
			// that receiver and its captured activity and handler.
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive (Context context, Intent intent) {
					// 获取返回值
					try {
						// The receiver unregisters itself and clears the static field before it
						// reports, so it handles one broadcast and the next wxpay call builds a
						// new one. A failed unregister is logged only in DEBUG builds, and the
						// result is still sent.
						if (null != mBroadcastReceiver) {
							activity.unregisterReceiver (mBroadcastReceiver);
							mBroadcastReceiver = null;
						}
					} catch (Exception e) {
						if (BaseAppConfig.DEBUG) {
							Ioc.getIoc().getLogger().e (e);
						}
					}
					Message msg = new Message();
					Result r = new Result();
					// A broadcast without pay_error yields "-99", and WXHandler counts only "0" as
					// success, so a missing code reads as a failure.
					r.error = String.valueOf (intent.getIntExtra ("pay_error", -99));
					r.data = intent.getStringExtra ("pay_message");
					msg.obj = r;
					handler.sendMessage (msg);
				}
			};
		}


		IntentFilter filter = new IntentFilter();
		// The action is the app's package name plus this suffix, so only broadcasts sent with that
		// exact action reach the receiver.
		filter.addAction (activity.getPackageName() + ".wxpay_result");
		activity.registerReceiver (mBroadcastReceiver, filter);

		System.out.println ("registerApp:" + b);

		boolean checkArgs = payReq.checkArgs();
		System.out.println ("checkArgs:" + checkArgs);

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";

		return api.sendReq (payReq);
	}

	/**
	 * Reads the Result built by the wxpay receiver. On "0" it toasts a purchase message naming
	 * title; otherwise it toasts the returned pay_message, or a generic text when that message is
	 * empty.
	 */
	private static class WXHandler extends Handler {

		private String title;

		private WXHandler (String title) {
			this.title = title;
		}

		@Override
		public void handleMessage (Message msg) {
			Result response = (Result) msg.obj;
			if (response.error.equals ("0")) {
				ToastUtil.show ("恭喜您，您已购买【" + title + "】成功！");
			} else {
				ToastUtil.show (TextUtils.isEmpty (response.data) ? "其他错误" : response.data);
			}
		}
	}

	/**
	 * 获取BroadcastReceiver返回内容
	 */
	public static class Result {
		public String error = "";
		public String data = "";
	}

	/**
	 * 支付宝支付遵循的规范
	 */

	private static String getAliPayContent (String src, String start, String end) {
		// Returns the text between start and end, or up to the end of src when end is null. The
		// end marker is searched from the start of src, and if substring throws, the exception is
		// printed and all of src is returned unchanged.
		int startIndex = src.indexOf (start);
		String result = src;
		try {
			startIndex += start.length();
			if (end != null) {
				int endIndex = src.indexOf (end);
				result = src.substring (startIndex, endIndex);
			} else {
				result = src.substring (startIndex);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * With braces removed, input like resultStatus={9000};memo={};result={x} becomes
	 * resultStatus=9000;memo=;result=x, which gives error 9000, memo "" and result "x".
	 */
	public static ResponseResult parseAliPayResult (String result) {
		ResponseResult responseResult = new ResponseResult();
		// data keeps the input as received, braces included.
		responseResult.data = result;
		try {
			String memo = "";
			result = result.replace ("{", "").replace ("}", "");
			try {
				String resultStatus = getAliPayContent (result, "resultStatus=", ";memo");
				responseResult.error = Integer.parseInt (resultStatus);

				// getData ignores its argument and returns the one AliPayResult owned by
				// responseResult, so the memo and result set here are what getMemo and getResult
				// return.
				AliPayResult mResult = responseResult.getData (null);
				memo = getAliPayContent (result, "memo=", ";result");
				mResult.memo = memo;
				// The key "result=" does not match inside "resultStatus=", so this takes
				// everything after the result= key that follows the memo.
				mResult.result = getAliPayContent (result, "result=", null);
			} catch (NumberFormatException e) {
				// A non-numeric status stops parsing here, so memo and result stay null.
				responseResult.error = ResponseResult.ERROR_CODE_PARSE_FAILED;
			}
		} catch (Exception e) {
			// Any other exception ends with -2, for example a null input that fails at replace.
			responseResult.error = -2;
		}
		return responseResult;
	}

	/**
	 * 支付宝支付存入的Data内容
	 */
	static class AliPayResult {
		public String memo;
		public String result;
	}

	/**
	 * Holds the parsed Alipay status in error and the raw input in data; the constants are the
	 * status codes that getMessage knows.
	 */
	public static class ResponseResult {
		public static final int ERROR_CODE_SUCCEED               = 9000;//订单支付成功
		public static final int ERROR_CODE_FORMART_INVALID       = 4001;//数据格式不正确
		public static final int ERROR_CODE_ACCOUNT_DISABLE       = 4003;//该用户绑定的支付宝账户被冻结或不允许支付
		public static final int ERROR_CODE_PARSE_FAILED          = -1;  //解析出错
		public static final int ERROR_CODE_FAILED                = 4000;//系统异常
		public static final int ERROR_CODE_SERVICE_UPDATING      = 6000;//支付服务正在进行升级操作
		public static final int ERROR_CODE_CANCEL                = 6001;//用户中途取消支付操作
		public static final int ERROR_CODE_UNBIND                = 4004;//该用户已解除绑定
		public static final int ERROR_CODE_REBIND                = 4010;//重新绑定账户
		public static final int ERROR_CODE_BIND_FAILED           = 4005;//绑定失败或没有绑定
		public static final int ERROR_CODE_PAY_FAILED            = 4006;//订单支付失败
		public static final int ERROR_CODE_WEB_PAY_FAILED        = 7001;//网页支付失败

		public int    error;
		public String data;

		private final AliPayResult mPayResult = new AliPayResult();
		public String result;

		public AliPayResult getData (Class<AliPayResult> type) {
			return mPayResult;
		}

		public String getMessage () {
			String msg = "";
			switch (error) {
				case ERROR_CODE_SUCCEED:
					msg = "操作成功";
					break;
				case ERROR_CODE_PARSE_FAILED:
					msg = "解析出错";
					break;
				case ERROR_CODE_FAILED:
					msg = "系统异常";
					break;
				case ERROR_CODE_UNBIND:
					msg = "该用户已解除绑定";
					break;
				case ERROR_CODE_REBIND:
					msg = "重新绑定账户";
					break;
				case ERROR_CODE_FORMART_INVALID:
					msg = "数据格式不正确";
					break;
				case ERROR_CODE_ACCOUNT_DISABLE:
					msg = "该用户绑定的支付宝账户被冻结或不允许支付";
					break;
				case ERROR_CODE_BIND_FAILED:
					msg = "绑定失败或没有绑定";
					break;
				case ERROR_CODE_PAY_FAILED:
					msg = "订单支付失败";
					break;
				case ERROR_CODE_SERVICE_UPDATING:
					msg = "支付服务正在进行升级操作";
					break;
				case ERROR_CODE_CANCEL:
				// 6002 gets the same cancel text as ERROR_CODE_CANCEL.
				case 6002:
					msg = "用户中途取消支付操作";
					break;
				case ERROR_CODE_WEB_PAY_FAILED:
					msg = "网页支付失败";
					break;
			}
			// Codes with no case, including the -2 set by parseAliPayResult, get the generic
			// other-error text.
			if (TextUtils.isEmpty (msg)) {
				msg = "其他错误";
			}
			return msg;
		}

		/**
		 * Only status 9000 counts as success; every other code, parse failures included, returns
		 * false.
		 */
		public boolean isSuccess () {
			return error == ERROR_CODE_SUCCEED;
		}

		public AliPayResult getPayResult () {
			return mPayResult;
		}

		public String getResult () {
			return mPayResult.result;
		}

		public String getMemo () {
			return mPayResult.memo;
		}

	}

	private static class AliPayHandler extends Handler {
		@Override
		public void handleMessage (Message msg) {
			// Expects the String posted by alipay. Memo and result are logged as warnings before
			// the mapped message is toasted.
			ResponseResult mResponseResult = parseAliPayResult ((String) msg.obj);
			Ioc.getIoc().getLogger().w ("memo:" + mResponseResult.getMemo());
			Ioc.getIoc().getLogger().w ("result:" + mResponseResult.getResult());
			ToastUtil.show (mResponseResult.getMessage());
		}
	}
}
