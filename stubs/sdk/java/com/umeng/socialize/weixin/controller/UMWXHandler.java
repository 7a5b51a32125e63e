// Stand-in of the Umeng social SDK's UMWXHandler (com.umeng.socialize.weixin.controller) for this project.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(10105);
    }

    /** The SDK's toast about compressing a large image; this stand-in compresses nothing. */
    public void showCompressToast(boolean show) {
    }

    /** Makes the handler serve the moments feed; with no WeChat here both handlers do the same. */
    public void setToCircle(boolean toCircle) {
    }
}
