// Stand-in of the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean) for this project: the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, SMS
}
