// Stand-in of the Umeng social SDK's SmsShareContent (com.umeng.socialize.media) for this project.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsShareContent extends BaseShareContent {

    public SmsShareContent() {
        super(SHARE_MEDIA.SMS);
    }
}
