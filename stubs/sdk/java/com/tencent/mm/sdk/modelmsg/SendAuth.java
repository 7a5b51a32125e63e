// Stand-in of the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg) for this project: the sign-in
// request.
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(scope);
        }
    }
}
