/*
 * One tile of the more page. A fixed tile is built from a title and a local image resource id; a
 * server tile has its title, icon address and url filled by parsing.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 更多页图标: 固定项用本地图片, 服务器项 (MOREICO) 用图片地址
 */
public class MoreIcon {

    private String title;
    private String icon;
    private String url;
    private int imgResId;

    public MoreIcon() {
    }

    /**
     * Leaves icon and url null; the picture comes only from imgResId.
     */
    public MoreIcon(String title, int imgResId) {
        this.title = title;
        this.imgResId = imgResId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getImgResId() {
        return imgResId;
    }
}
