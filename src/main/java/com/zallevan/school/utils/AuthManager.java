/*
 * Wraps the Umeng social SDK for sharing and for third-party login on QQ, QZone, WeChat, WeChat
 * Moments, Sina Weibo and SMS. The constructor registers a handler per platform on the shared
 * static service; setShareContent then fills that service with per-platform share content, and
 * share opens the panel. auth, login and logOut first ask OauthHelper whether a stored token is
 * still valid and call the SDK's authorization or deletion only when needed, with login chaining a
 * successful authorization into getPlatformInfo. The host activity must pass its results to
 * onActivityResult so the SSO handler for that request code can finish authorization.
 */
package com.zallevan.school.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.library.util.ToastUtil;
import com.zallevan.school.App;
import com.zallevan.school.config.UmengConfig;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.List;
import java.util.Map;

/**
 * Configures the Umeng social SDK. Each manager acts on its own activity; the service is static and
 * shared by every instance and by the static getPlatformInfo.
 */
public class AuthManager extends UmengConfig {
    private Activity mActivity;
    /**
     * Reassigned by every constructor call; getPlatformInfo reads it statically, so at least one
     * manager must have been built before it is called.
     */
    private static UMSocialService umAuthService;

    public static AuthManager getInstance(Activity act) {
        return new AuthManager(act);
    }

    /**
     * Every getInstance call builds a new manager and registers all handlers again.
     */
    private AuthManager(Activity act) {
        ResContainer.setPackageName("com.zallevan.school");
        umAuthService = UMServiceFactory.getUMSocialService("com.zallevan.school");

        /**
         * QQ平台下配置 qqZone平台
         */
        mActivity = act;
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        // setSsoHandler is called here and again for Sina; onActivityResult later looks a handler
        // up by request code from this config.
        umAuthService.getConfig().setSsoHandler(qqSsoHandler);

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        /**
         * 微信平台下配置 微信和朋友圈平台
         */
        UMWXHandler mWxHandler = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        mWxHandler.showCompressToast(false);
        mWxHandler.addToSocialSDK();

        /**
         * 微信分享到朋友圈设置
         */
        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        /**
         * 新浪微博单独设置
         */

        SinaSsoHandler mSinaSsoHandler = new SinaSsoHandler();
        mSinaSsoHandler.addToSocialSDK();
        umAuthService.getConfig().setSsoHandler(mSinaSsoHandler);

        /**
         * 设置平台排序
         */
        umAuthService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
        umAuthService.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        umAuthService.getConfig().closeToast();
    }


    public UMSocialService getUmAuthService() {
        return umAuthService;
    }

    public UMSocialService setShareContent(int titleId, int descId, String imgUrl, String targetUrl) {
        // Resolves both string resources through mActivity and hands them to the String overload.
        String title = mActivity.getResources().getString(titleId);
        String content = mActivity.getResources().getString(descId);
        return setShareContent(title, content, imgUrl, targetUrl);
    }

    public UMSocialService setShareContent(String title, String content, String imgUrl, String targetUrl) {
        // Sets the shared service's default text, then one content object per platform; since the
        // service is static, the latest call from any manager decides what every share sends. A
        // null or empty imgUrl leaves every platform without an image and an empty targetUrl
        // leaves them without a link, while targetUrl itself must not be null because isEmpty is
        // called on it.
        umAuthService.setShareContent(content);
        UMImage urlImage = null;
        boolean isCached = true;
        Bitmap bitmap = null;
        if (imgUrl != null && imgUrl.isEmpty() == false) {
            if (isCached) {
                // 从 Fresco 内存缓存中取图片
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // fetchImageFromBitmapCache looks only in Fresco's in-memory bitmap cache and
                // starts no download, so getResult right away yields either the cached image or
                // null.
                DataSource<CloseableReference<CloseableImage>> dataSource =
                        imagePipeline.fetchImageFromBitmapCache(ImageRequest.fromUri(Uri.parse(imgUrl)), this);

                CloseableReference<CloseableImage> imageReference = null;
                try {
                    imageReference = dataSource.getResult();
                    // Only a static bitmap is taken; an animated image or a cache miss leaves
                    // bitmap null.
                    if (imageReference != null && imageReference.get() instanceof CloseableStaticBitmap) {
                        CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) imageReference.get();
                        bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                    }
                } finally {
                    // Both the data source and the image reference are closed whether or not a
                    // bitmap was found, releasing Fresco's hold on them.
                    dataSource.close();
                    if (imageReference != null) {
                        CloseableReference.closeSafely(imageReference);
                    }
                }
            }

            // A cache hit gives the SDK the bitmap itself; otherwise, for example on the first
            // view of an image, the SDK is given the URL string instead.
            if (bitmap != null) {
                urlImage = new UMImage(mActivity, bitmap);
            } else {
                urlImage = new UMImage(mActivity, imgUrl);
            }
        }

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content); // 分享内容
        weixinContent.setTitle(title); // 分享标题

        if (targetUrl.isEmpty() == false)
            weixinContent.setTargetUrl(targetUrl); // 分享链接

        if (urlImage != null)
            weixinContent.setShareImage(urlImage);

        umAuthService.setShareMedia(weixinContent);

        // 添加微信朋友圈分享
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);

        if (urlImage != null)
            circleMedia.setShareImage(urlImage);

        if (targetUrl.isEmpty() == false)
            circleMedia.setTargetUrl(targetUrl);

        umAuthService.setShareMedia(circleMedia);

        // 设置QQ分享
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);

        if (urlImage != null)
            qqShareContent.setShareImage(urlImage);

        if (targetUrl.isEmpty() == false)
            qqShareContent.setTargetUrl(targetUrl);

        umAuthService.setShareMedia(qqShareContent);

        // 设置qzone
        QZoneShareContent qZoneShareContent = new QZoneShareContent();

        qZoneShareContent.setShareContent(content);

        if (targetUrl.isEmpty() == false)
            qZoneShareContent.setTargetUrl(targetUrl);

        qZoneShareContent.setTitle(title);

        if (urlImage != null)
            qZoneShareContent.setShareImage(urlImage);

        umAuthService.setShareMedia(qZoneShareContent);

        // 设置sms
        SmsShareContent sms = new SmsShareContent();
        // The SMS content gets the text and image only, with no title or link; the Sina content
        // below likewise gets no title.
        sms.setShareContent(content);

        if (urlImage != null)
            sms.setShareImage(urlImage);

        umAuthService.setShareMedia(sms);

        // 设置新浪sina
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(content);

        if (urlImage != null)
            sinaShareContent.setShareImage(urlImage);

        if (targetUrl.isEmpty() == false)
            sinaShareContent.setTargetUrl(targetUrl);

        umAuthService.setShareMedia(sinaShareContent);

        return umAuthService;
    }


    public void share() {
        umAuthService.openShare(mActivity, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                // 200 is the success code; -101 adds the not-authorized note to the failure toast,
                // and any other code shows the bare failure text.
                if (eCode == 200) {
                    ToastUtil.show("分享成功.");
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    ToastUtil.show("分享失败" + eMsg);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code picks the SSO handler registered in the config; when none matches, the
        // result is ignored.
        UMSsoHandler ssoHandler = umAuthService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 仅授权回调 用于第三方小登录
     *
     * @param plat     平台
     * @param listener
     */
    public void auth(final SHARE_MEDIA plat, final AuthCallback listener) {
        // 判断是否授权
        boolean isAuth = OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity, plat);
        // With a valid stored token the listener hears success at once and the SDK is not
        // contacted; otherwise listener itself receives the SDK's authorization events, and the
        // null check covers only the cached path.
        if (isAuth == false) {
            umAuthService.doOauthVerify(mActivity, plat, listener);
        } else {
            if (listener != null) {
                listener.umAuthResult(plat, true);
            }
        }
    }

    /**
     * 授权 并获取信息 用于第三方大登录
     *
     * @param plat
     * @param listener
     */
    public void login(final SHARE_MEDIA plat, final LoginCallback listener) {
        boolean isAuth = OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity, plat); // 判断是否授权
        // The already-authorized path fetches the platform info at once. Unlike auth, listener
        // must be non-null here.
        if (isAuth) {
            getPlatformInfo(plat, listener);
        } else {
            // AuthCallback reduces the SDK's events to one flag: success needs a bundle with a
            // non-empty uid, an error reports failure and a cancel reports nothing, so listener
            // then hears nothing either.
            umAuthService.doOauthVerify(mActivity, plat, new AuthCallback() {
                @Override
                public void umAuthResult(SHARE_MEDIA plat, boolean authSucc) {
                    if (authSucc) {
                        getPlatformInfo(plat, listener);
                    } else {
                        listener.onUmLogin(plat, false, null);
                    }
                }
            });
        }
    }

    public void logOut(final SHARE_MEDIA plat) {
        boolean isAuth = OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity, plat); // 判断是否授权
        // Deletion is requested only while a valid token is stored, and the local token is cleared
        // only when the SDK answers 200.
        if (isAuth) {
            umAuthService.deleteOauth(mActivity, plat, new SocializeListeners.SocializeClientListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(int status, SocializeEntity entity) {
                    if (status == 200) {
                        OauthHelper.removeTokenExpiresIn(mActivity, plat); //清除本地授权信息
                    }
                }
            });
        }
    }

    /**
     * 获取各平台的授权信息
     *
     * @param plat
     * @param listener
     */
    public static void getPlatformInfo(final SHARE_MEDIA plat, final LoginCallback listener) {

        // This is static and uses the application context. listener must be non-null because
        // onStart calls it unchecked.
        umAuthService.getPlatformInfo(App.getInstance(), plat, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if (listener != null) {
                    // Success means status 200; info is passed on as received, whatever the
                    // status.
                    listener.onUmLogin(plat, status == 200, info);
                }
            }
        });
    }

    /**
     * 获取Socialize账户信息
     */
    public void getUserInfo(final OnUMInfoListener listener) {
        umAuthService.getUserInfo(mActivity, new SocializeListeners.FetchUserListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, SocializeUser socializeUser) {
                // Accounts are reported only on status 200 with a user object; every other answer
                // yields false and null, and listener must be non-null on both paths.
                if (status == 200 && socializeUser != null) {
                    listener.onGetInfo(true, socializeUser.mAccounts);
                } else {
                    listener.onGetInfo(false, null);
                }
            }
        });
    }

    public abstract static class AuthCallback implements SocializeListeners.UMAuthListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
            // An authorization counts as successful only when the bundle carries a non-empty uid;
            // a cancel never reaches umAuthResult.
            umAuthResult(platform, bundle != null && !TextUtils.isEmpty(bundle.getString("uid")));
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            umAuthResult(platform, false);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        /**
         * 该方法会在授权完成后调用
         */
        public abstract void umAuthResult(SHARE_MEDIA plat, boolean isAuthSuccess);
    }

    public abstract static class LoginCallback implements SocializeListeners.UMAuthListener {

        /**
         * Called by getPlatformInfo when the info request starts; the empty default lets
         * subclasses override it only when they need it.
         */
        public void onStart() {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(Bundle bundle, final SHARE_MEDIA platform) {
            // Used directly as the SDK's auth listener, a LoginCallback chains a uid-bearing
            // result into getPlatformInfo with itself as listener; errors and cancels leave
            // onUmLogin uncalled.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("uid"))) {
                getPlatformInfo(platform, this);
            } else {
                onUmLogin(platform, false, null);
            }
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        /**
         * 当授权之后获取账户信息会调用这个方法
         */
        public abstract void onUmLogin(SHARE_MEDIA plat, boolean isSuccess, Map<String, Object> info);
    }

    public interface OnUMInfoListener {
        /**
         * isSuccess is true only together with the account list from a 200 answer; on failure
         * accounts is null.
         */
        void onGetInfo(boolean isSuccess, List<SnsAccount> accounts);
    }
}
