package com.talsalia.yixiaobao.wxapi;

/**
 * WeChat Pay parameters, filled at run time from the WXPAY answer.
 */
public class WechatConstants {

    public static String APP_ID = "";
    public static String MCH_ID = "";
    public static String API_KEY = "";
}
