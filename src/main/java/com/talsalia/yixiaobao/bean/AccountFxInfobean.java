/*
 * Holds the FX_GETUSER answer as parsed: a status code and the AccountData payload.
 */
package com.talsalia.yixiaobao.bean;

/**
 * FX_GETUSER 返回
 */
public class AccountFxInfobean {

    private int code;
    private AccountData data;

    public int getCode() {
        return code;
    }

    public AccountData getData() {
        return data;
    }
}
