// Stand-in of the Umeng social SDK's QZoneSsoHandler (com.umeng.socialize.sso) for this project.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(10103);
    }
}
