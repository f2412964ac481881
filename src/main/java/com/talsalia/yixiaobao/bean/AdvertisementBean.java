/*
 * One advertisement, whose only field, the picture address in content, can be set as well as read.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 广告: content 为图片地址
 */
public class AdvertisementBean {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
