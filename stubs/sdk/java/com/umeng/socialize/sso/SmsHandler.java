// Stand-in of the Umeng social SDK's SmsHandler (com.umeng.socialize.sso) for this project.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {

    public SmsHandler() {
        super(10101);
    }
}
