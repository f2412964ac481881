/*
 * Parsed FX_GETAPPLYSET answer: a status code and a nested Data holding the withdrawal limits.
 */
package com.talsalia.yixiaobao.bean;

/**
 * FX_GETAPPLYSET 返回: 提现限额
 */
public class CashInfobean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * The minimum, maximum and daily amounts stay strings as sent, so a numeric comparison needs
     * parsing first.
     */
    public static class Data {
        private String min_price;
        private String max_price;
        private String day_price;

        public String getMin_price() {
            return min_price;
        }

        public String getMax_price() {
            return max_price;
        }

        public String getDay_price() {
            return day_price;
        }
    }
}
