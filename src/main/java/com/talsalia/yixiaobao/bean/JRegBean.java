/*
 * Generic server answer carrying only a status code and a message.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 通用返回 {code, msg}
 */
public class JRegBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
