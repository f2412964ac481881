/*
 * Parsed FX_GETLEVELGOODS answer: a status code and the level products as AgentInfo items.
 */
package com.talsalia.yixiaobao.bean;

import java.util.List;

/**
 * FX_GETLEVELGOODS 返回: 会员等级商品
 */
public class AgentInfobean {

    private int code;
    private List<AgentInfo> data;

    public int getCode() {
        return code;
    }

    public List<AgentInfo> getData() {
        return data;
    }
}
