// Stand-in of the Umeng social SDK's UMSocialService (com.umeng.socialize.controller) for this
// project. No platform app or Umeng server is reachable here: a share is handed to Android's own
// share sheet and reported done; sign-in never verifies an account, so it yields no uid and no
// platform info.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    // Status codes of the SDK's callbacks.
    private static final int STATUS_SUCCESS = 200;
    private static final int STATUS_NOT_AUTHORIZED = -101;

    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new HashMap<SHARE_MEDIA, BaseShareContent>();
    private String shareContent;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    /** Keeps the content for its platform, replacing what was set for that platform before. */
    public void setShareMedia(BaseShareContent media) {
        shareMedia.put(media.getTargetPlatform(), media);
    }

    /**
     * Shares the content of the panel's first platform through Android's share sheet, then reports
     * the share done for that platform.
     */
    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        SHARE_MEDIA platform = config.getFirstPlatform();
        BaseShareContent media = shareMedia.get(platform);
        String text = shareContent;
        String title = null;
        if (media != null) {
            if (media.getShareContent() != null) {
                text = media.getShareContent();
            }
            if (!TextUtils.isEmpty(media.getTargetUrl())) {
                text = text == null ? media.getTargetUrl() : text + " " + media.getTargetUrl();
            }
            title = media.getTitle();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (listener != null) {
            listener.onStart();
        }
        activity.startActivity(Intent.createChooser(send, title));
        if (listener != null) {
            listener.onComplete(platform, STATUS_SUCCESS, entity);
        }
    }

    /** No account is verified, so the answer carries no "uid". */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(new Bundle(), platform);
    }

    /** Nothing was ever authorized, so there is nothing left to remove. */
    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_SUCCESS, entity);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_NOT_AUTHORIZED, null);
    }

    /** The user of this install, with no platform account bound. */
    public void getUserInfo(Context context, SocializeListeners.FetchUserListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_SUCCESS, new SocializeUser());
    }
}
