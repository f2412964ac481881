/*
 * One day's count in the partner statistics, as parsed.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 合伙人统计: 一天的数量
 */
public class Partner {

    private int count;

    public int getCount() {
        return count;
    }
}
