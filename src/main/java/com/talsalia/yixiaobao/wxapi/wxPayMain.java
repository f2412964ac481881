/*
 * Drives an app payment in steps that share state. genProductArgs makes the signed order XML,
 * decodeXml turns the order answer into a map, and setResultnifiedorder stores that map. genPayReq
 * then builds and signs a PayReq from its prepay_id, and sendPayReq hands that request to IWXAPI.
 * The calls must come in this order, and WechatConstants must be filled first, because every
 * signature and request field reads it at call time.
 */
package com.talsalia.yixiaobao.wxapi;

import android.util.Log;
import android.util.Xml;

import com.talsalia.yixiaobao.tools.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * WeChat Pay (API v2): signed unified-order XML, decoding of its answer, and the signed
 * PayReq sent through IWXAPI. Signing is MD5 over the sorted k=v pairs with key=API_KEY.
 */
public class wxPayMain {

    private IWXAPI msgApi;
    private Map<String, String> resultunifiedorder;
    private PayReq req;

    public wxPayMain(IWXAPI msgApi) {
        this.msgApi = msgApi;
    }

    /** The unified-order request body; totalFee is in fen. */
    public String genProductArgs(String body, String totalFee, String outTradeNo, String notifyUrl) {
        // A TreeMap keeps the keys sorted, and both sign and the XML output rely on that order.
        Map<String, String> p = new TreeMap<String, String>();
        p.put("appid", WechatConstants.APP_ID);
        p.put("body", body);
        p.put("mch_id", WechatConstants.MCH_ID);
        p.put("nonce_str", nonce());
        p.put("notify_url", notifyUrl);
        p.put("out_trade_no", outTradeNo);
        p.put("spbill_create_ip", "127.0.0.1");
        p.put("total_fee", totalFee);
        p.put("trade_type", "APP");
        // sign is computed before it is put, so it is not part of its own input. It lands in the
        // XML between out_trade_no and spbill_create_ip.
        p.put("sign", sign(p));
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(e.getValue())
                    .append("</").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /** The child elements of the answer's root as a map; null when it is not XML. */
    public Map<String, String> decodeXml(String content) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                // Every start tag but the root is read as one text field. A nested element makes
                // nextText throw, which turns the whole result to null, and a repeated name keeps
                // its last value.
                if (ev == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
                    map.put(parser.getName(), parser.nextText());
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    public void setResultnifiedorder(Map<String, String> result) {
        resultunifiedorder = result;
    }

    /** Builds the signed PayReq from the prepay_id; none when the unified order gave no prepay_id. */
    public void genPayReq() {
        // Cleared first, so a failed order after a good one does not leave the old request to be
        // sent again.
        req = null;
        String prepayId = resultunifiedorder == null ? null : resultunifiedorder.get("prepay_id");
        if (prepayId == null || prepayId.length() == 0) return;
        req = new PayReq();
        req.appId = WechatConstants.APP_ID;
        req.partnerId = WechatConstants.MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonce();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The app-side signature uses these lower-case keys without underscores, not the order's
        // field names.
        Map<String, String> p = new TreeMap<String, String>();
        p.put("appid", req.appId);
        p.put("noncestr", req.nonceStr);
        p.put("package", req.packageValue);
        p.put("partnerid", req.partnerId);
        p.put("prepayid", req.prepayId);
        p.put("timestamp", req.timeStamp);
        req.sign = sign(p);
    }

    public void sendPayReq() {
        if (req == null) {
            Log.e("wxPayMain", "no prepay_id from unifiedorder: " + resultunifiedorder);
            return;
        }
        msgApi.registerApp(WechatConstants.APP_ID);
        msgApi.sendReq(req);
    }

    private static String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (e.getValue() != null && e.getValue().length() > 0) {
                // Null or empty values are left out. For example, {appid=a, body=, mch_id=m} signs
                // "appid=a&mch_id=m&key=" followed by API_KEY.
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(WechatConstants.API_KEY);
        return MD5.toMD5(sb.toString()).toUpperCase();
    }

    private static String nonce() {
        // Makes a new Random on each call and hashes a number below 100000000 into a 32-char hex
        // string.
        return MD5.toMD5(String.valueOf(new Random().nextInt(100000000)));
    }
}
