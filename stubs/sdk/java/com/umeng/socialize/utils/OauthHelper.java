// Stand-in of the Umeng social SDK's OauthHelper (com.umeng.socialize.utils) for this project. Sign-in
// never verifies an account here, so no platform token is ever kept.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class OauthHelper {

    private OauthHelper() {
    }

    public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform) {
        return false;
    }

    public static void removeTokenExpiresIn(Context context, SHARE_MEDIA platform) {
    }
}
