// Stand-in of the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi) for this project.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context);
    }
}
