/*
 * Takes WeChat's pay result and rebroadcasts it inside the app, then closes. onCreate and
 * onNewIntent both pass the incoming intent to the WeChat API, which calls onResp back with the
 * result. An intent the API does not handle closes the activity at once, so it never lingers
 * empty. onResp names its broadcast after the package, so only a receiver registered for that
 * action name hears it.
 */
package com.zallevan.school.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's pay answer and passes it on to PayUtil's "<package>.wxpay_result" receiver:
 * pay_error is the error code (0 = paid), pay_message WeChat's text.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the running activity is
        // reused rather than recreated.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(getPackageName() + ".wxpay_result");
        intent.putExtra("pay_error", resp.errCode);
        intent.putExtra("pay_message", resp.errStr);
        sendBroadcast(intent);
        finish();
    }
}
