// Stand-in of the Umeng social SDK's WXCallbackActivity (com.umeng.socialize.weixin.view) for this
// project. WeChat starts this screen to answer a share or sign-in; this stand-in sends WeChat neither,
// so there is no answer to hand on and the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
