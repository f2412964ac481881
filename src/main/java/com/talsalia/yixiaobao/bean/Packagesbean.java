/*
 * Parsed PACKAGE answer: a status code and the member packages as Packages items.
 */
package com.talsalia.yixiaobao.bean;

import java.util.List;

/**
 * PACKAGE 返回: 会员专享套餐
 */
public class Packagesbean {

    private int code;
    private List<Packages> data;

    public int getCode() {
        return code;
    }

    public List<Packages> getData() {
        return data;
    }
}
