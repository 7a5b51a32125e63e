// Stand-in of the Umeng social SDK's UMQQSsoHandler (com.umeng.socialize.sso) for this project.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(10102);
    }
}
