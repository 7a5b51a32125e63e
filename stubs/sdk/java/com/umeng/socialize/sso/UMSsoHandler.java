// Stand-in of the Umeng social SDK's UMSsoHandler (com.umeng.socialize.sso) for this project: one
// platform's sign-in handler. This stand-in reaches no platform app: sharing goes through Android's
// share sheet and no sign-in is ever started, so there is nothing to add or to complete.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The request code the platform's sign-in screen answers with. */
    public int getRequestCode() {
        return requestCode;
    }

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
