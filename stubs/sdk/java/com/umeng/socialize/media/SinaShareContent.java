// Stand-in of the Umeng social SDK's SinaShareContent (com.umeng.socialize.media) for this project.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {

    public SinaShareContent() {
        super(SHARE_MEDIA.SINA);
    }
}
