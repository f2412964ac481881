/*
 * One member package as parsed: id, price and description strings, read through getters only.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 套餐
 */
public class Packages {

    private String id;
    private String price;
    private String describe;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getDescribe() {
        return describe;
    }
}
