/*
 * Holds the merchant settings for Alipay payments as public static strings that can be reassigned.
 */
package com.talsalia.yixiaobao.alipay;

public class AlipayConstants {

	// 商户PID
	public static String PARTNER = "";
	// 商户收款账号
	public static String SELLER = "";
	// 商户私钥，pkcs8格式
	public static String RSA_PRIVATE = "";
	// 支付宝公钥
	public static String RSA_PUBLIC = "";

}
