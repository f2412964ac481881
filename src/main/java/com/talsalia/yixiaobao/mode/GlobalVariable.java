/*
 * Holds shared string keys used to store and read values.
 */
package com.talsalia.yixiaobao.mode;

public class GlobalVariable {
    public static final String WEB_URL = "web_url";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String CONTACTSINFO = "ContactsInfo";// 取值的键
}
