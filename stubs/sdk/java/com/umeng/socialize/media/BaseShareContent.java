// Stand-in of the Umeng social SDK's share content base (com.umeng.socialize.media) for this project:
// what one platform shares.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
    private final SHARE_MEDIA targetPlatform;
    private String shareContent;
    private String title;
    private String targetUrl;

    protected BaseShareContent(SHARE_MEDIA targetPlatform) {
        this.targetPlatform = targetPlatform;
    }

    public SHARE_MEDIA getTargetPlatform() {
        return targetPlatform;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** The share sheet is given text only, so the image is not kept. */
    public void setShareImage(UMImage shareImage) {
    }
}
