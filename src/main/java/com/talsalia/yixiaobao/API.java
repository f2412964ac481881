/*
 * Holds shared string constants: a base host with endpoint paths appended to it, a separate site
 * page URL, and a signing key value.
 */
package com.talsalia.yixiaobao;

public class API {
    //接口域名
    public static final String HTTP_HOST = "http://biz.callservice.example/";
    public static final String PAY2 = HTTP_HOST + "getPay.php";
    public static final String GUANWANG_URL = "http://wap.callservice.example/nwap/indexnew.html";
    //密钥
    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    public static final String ICALL_URL = HTTP_HOST + "icallApi.php";
    public static final String DOWNLOAD_URL = HTTP_HOST + "download/";
}
