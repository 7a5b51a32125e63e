// Stand-in of the Umeng social SDK's SinaSsoHandler (com.umeng.socialize.sso) for this project.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(10104);
    }
}
