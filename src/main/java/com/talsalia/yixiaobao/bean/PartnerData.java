/*
 * Shared answer shape of the partner check, join and info calls: a status code, a message and a
 * PartnerDetails payload.
 */
package com.talsalia.yixiaobao.bean;

/**
 * FX_CHK_HEHUOREN / FX_BE_HEHUOREN / FX_INF_HEHUOREN 返回
 */
public class PartnerData {

    private int code;
    private String msg;
    private PartnerDetails data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public PartnerDetails getData() {
        return data;
    }
}
