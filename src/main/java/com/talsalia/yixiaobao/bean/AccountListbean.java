/*
 * Parsed FX_GETRBLIST answer: a status code plus the ledger rows as AccountListData items.
 */
package com.talsalia.yixiaobao.bean;

import java.util.List;

/**
 * FX_GETRBLIST 返回: 账户流水
 */
public class AccountListbean {

    private int code;
    private List<AccountListData> data;

    public int getCode() {
        return code;
    }

    public List<AccountListData> getData() {
        return data;
    }
}
