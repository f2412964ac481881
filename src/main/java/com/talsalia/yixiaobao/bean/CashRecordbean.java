/*
 * Parsed FX_APPLYLOG answer: a status code, a message and the withdrawal records as CashRecord
 * items.
 */
package com.talsalia.yixiaobao.bean;

import java.util.List;

/**
 * FX_APPLYLOG 返回: 提现记录
 */
public class CashRecordbean {

    private int code;
    private String msg;
    private List<CashRecord> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<CashRecord> getData() {
        return data;
    }
}
