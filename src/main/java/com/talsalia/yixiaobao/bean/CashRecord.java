/*
 * One withdrawal record as parsed: amount, payee name, time, the failure note in beiz and the
 * payment type in paytype. paytype is a string, so checks against 1, 2 or 3 are made as text.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 提现记录; paytype 1 支付宝 2 微信 3 银行卡, beiz 失败原因
 */
public class CashRecord {

    private String price;
    private String payname;
    private String addtime;
    private String beiz;
    private String paytype;

    public String getPrice() {
        return price;
    }

    public String getPayname() {
        return payname;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getBeiz() {
        return beiz;
    }

    public String getPaytype() {
        return paytype;
    }
}
