/*
 * Parsed login or registration answer: a status code, a message and a nested Data with the user
 * id.
 */
package com.talsalia.yixiaobao.bean;

/**
 * LOGIN / REG 返回
 */
public class Loginbean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * uid is the only field taken from the payload.
     */
    public static class Data {
        private String uid;

        public String getUid() {
            return uid;
        }
    }
}
