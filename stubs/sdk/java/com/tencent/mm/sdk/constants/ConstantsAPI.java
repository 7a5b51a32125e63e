// Stand-in of the WeChat SDK's ConstantsAPI (com.tencent.mm.sdk.constants) for this project:
// the command types requests and answers report through getType().
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
