// Stand-in of the Umeng social SDK's QZoneShareContent (com.umeng.socialize.media) for this project.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {

    public QZoneShareContent() {
        super(SHARE_MEDIA.QZONE);
    }
}
