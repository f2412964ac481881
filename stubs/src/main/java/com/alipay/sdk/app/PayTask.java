// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask); billing is not rebuilt. pay()
// answers unpaid (user cancelled). Only test code may switch it to paid: then it answers 9000 and,
// as the provider does, posts the payment notify to the notify_url of the order string.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PayTask {

    private static boolean paid;

    /** For tests only: make the following payments succeed. */
    public static void setPaidForTests(boolean value) {
        paid = value;
    }

    public PayTask(Activity activity) {
    }

    /** Synchronous (callers run it off the main thread). orderInfo is key="value" pairs joined by &. */
    public String pay(String orderInfo) {
        if (!paid) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        Map<String, String> order = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
        while (m.find()) {
            order.put(m.group(1), m.group(2));
        }
        try {
            new OkHttpClient().newCall(new Request.Builder().url(order.get("notify_url")).post(new FormBody.Builder()
                    .add("out_trade_no", order.get("out_trade_no"))
                    .add("total_fee", order.get("total_fee"))
                    .add("trade_status", "TRADE_SUCCESS").build()).build()).execute().close();
        } catch (Exception e) {
            return "resultStatus={4000};memo={" + e + "};result={}";
        }
        return "resultStatus={9000};memo={};result={}";
    }
}
