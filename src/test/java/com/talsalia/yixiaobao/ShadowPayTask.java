/*
 * Replaces PayTask.pay under Robolectric. While paid is false, the call goes through the @Direct
 * reflector to the real method. Otherwise it reads the order's key="value" pairs, posts a
 * TRADE_SUCCESS form with out_trade_no and total_fee to notify_url over OkHttp, and reports the
 * result.
 */
package com.talsalia.yixiaobao;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Tests only: makes Alipay payments paid while {@link #paid} is set. As the provider does, it posts the
 * payment notify to the notify_url of the order string, then answers 9000. Otherwise the stand-in answers.
 */
@Implements(PayTask.class)
public class ShadowPayTask {
    /**
     * Static, so it holds for every PayTask in the test run until a test resets it.
     */
    static boolean paid;

    @RealObject
    private PayTask real;

    @Implementation
    protected String pay(String orderInfo) {
        if (!paid) {
            return reflector(PayTaskReflector.class, real).pay(orderInfo);
        }
        Map<String, String> order = new HashMap<>();
        // Only quoted values are captured: total_fee="0.01"&subject="x" gives total_fee → 0.01 and
        // subject → x, while an unquoted value is left out.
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
            // Any exception from building or sending the notify post is reported as status 4000,
            // with its text as the memo.
            return "resultStatus={4000};memo={" + e + "};result={}";
        }
        return "resultStatus={9000};memo={};result={}";
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String orderInfo);
    }
}
