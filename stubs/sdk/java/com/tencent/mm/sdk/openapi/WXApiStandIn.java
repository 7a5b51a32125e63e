// Stand-in of the WeChat SDK's IWXAPI implementation for this project. There is no WeChat app here to
// pay with, so a payment request is answered "not paid" (the user cancelled): the answer goes back the
// way WeChat sends it, by starting the app's "<package>.wxapi.WXPayEntryActivity" with the answer in
// the intent, where handleIntent turns it into a PayResp for the activity's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {
    private static final String EXTRA_COMMAND = "wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_ERR_STR = "wxapi_resp_errstr";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";
    private static final String EXTRA_OPEN_ID = "wxapi_resp_openid";
    private static final String EXTRA_PREPAY_ID = "wxapi_payresp_prepayid";
    private static final String EXTRA_EXT_DATA = "wxapi_payresp_extdata";

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return !TextUtils.isEmpty(appId);
    }

    /** Only payment requests are answered; the answer is always "cancelled by the user". */
    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs() || req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayReq payReq = (PayReq) req;
        Intent answer = new Intent();
        answer.setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".wxapi.WXPayEntryActivity"));
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
        answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        answer.putExtra(EXTRA_ERR_STR, "用户取消支付");
        answer.putExtra(EXTRA_TRANSACTION, payReq.transaction);
        answer.putExtra(EXTRA_OPEN_ID, payReq.openId);
        answer.putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
        answer.putExtra(EXTRA_EXT_DATA, payReq.extData);
        try {
            context.startActivity(answer);
        } catch (ActivityNotFoundException e) {
            // The app declares no WXPayEntryActivity, so no answer can reach it.
            return false;
        }
        return true;
    }

    /** Hands the answer carried by the intent to handler.onResp; false when it carries none. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
        handler.onResp(resp);
        return true;
    }
}
