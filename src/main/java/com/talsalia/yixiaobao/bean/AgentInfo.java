/*
 * One membership-level product as listed by the server: id, name, price and description, all
 * strings, read through getters only.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 会员等级商品
 */
public class AgentInfo {

    private String id;
    private String name;
    private String price;
    private String describe;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDescribe() {
        return describe;
    }
}
