// Stand-in of the Umeng social SDK's QQShareContent (com.umeng.socialize.media) for this project.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {

    public QQShareContent() {
        super(SHARE_MEDIA.QQ);
    }
}
