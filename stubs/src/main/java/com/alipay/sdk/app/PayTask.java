// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask); billing is not rebuilt. pay()
// always answers unpaid (user cancelled), so no payment is ever made here.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Synchronous (callers run it off the main thread). */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
