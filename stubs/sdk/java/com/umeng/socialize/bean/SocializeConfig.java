// Stand-in of the Umeng social SDK's SocializeConfig (com.umeng.socialize.bean) for this project.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
    private final List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();
    private final Set<SHARE_MEDIA> removed = new HashSet<SHARE_MEDIA>();

    /** Keeps the handler under its request code, so an activity result can be routed back to it. */
    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder.clear();
        platformOrder.addAll(Arrays.asList(platforms));
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        removed.addAll(Arrays.asList(platforms));
    }

    /** Turns off the SDK's own toasts; this stand-in shows none. */
    public void closeToast() {
    }

    /** The first platform of the share panel, or null when no order was set. */
    public SHARE_MEDIA getFirstPlatform() {
        for (SHARE_MEDIA platform : platformOrder) {
            if (!removed.contains(platform)) {
                return platform;
            }
        }
        return null;
    }
}
