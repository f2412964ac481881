package com.talsalia.yixiaobao.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds and signs the Alipay order string (mobile.securitypay.pay) from AlipayConstants.
 * The caller appends the signature and the sign type and hands the whole to PayTask.
 */
public class AlipayMain {

    /** The order string: key="value" pairs joined by &. */
    public String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
        return "partner=\"" + AlipayConstants.PARTNER + "\""
                + "&seller_id=\"" + AlipayConstants.SELLER + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\""
                + "&return_url=\"m.alipay.com\"";
    }

    /** Base64 SHA1withRSA signature of content with the PKCS8 key RSA_PRIVATE; null when it cannot sign. */
    public String sign(String content) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(AlipayConstants.RSA_PRIVATE, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
