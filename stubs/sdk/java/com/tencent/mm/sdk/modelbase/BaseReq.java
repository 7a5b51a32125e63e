// Stand-in of the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase) for this project.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();
}
