/*
 * On each broadcast this receiver gets, it builds a WeChat API handle from the context and
 * registers the app id with WeChat.
 */
package com.zallevan.school.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信注册BroadcastReceiver，用于把App的Id注册进微信
 * 
 */

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");// 此为注册后所提供的APP_ID
	}
}
