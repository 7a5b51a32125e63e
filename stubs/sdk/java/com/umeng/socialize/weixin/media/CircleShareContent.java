// Stand-in of the Umeng social SDK's CircleShareContent (com.umeng.socialize.weixin.media) for this project.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {

    public CircleShareContent() {
        super(SHARE_MEDIA.WEIXIN_CIRCLE);
    }
}
