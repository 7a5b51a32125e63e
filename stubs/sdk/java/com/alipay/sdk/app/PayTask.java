// Stand-in of the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask) for this project. No Alipay app
// or service is reachable here, so no order is ever paid: pay answers that the user left the payment
// unfinished, in the result format the SDK uses ("resultStatus={..};memo={..};result={..}").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    // Alipay's code for a payment the user broke off.
    private static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Runs the payment of orderInfo; called off the main thread. The order is never paid. */
    public String pay(String orderInfo) {
        return "resultStatus={" + STATUS_CANCELLED + "};memo={用户中途取消};result={}";
    }
}
