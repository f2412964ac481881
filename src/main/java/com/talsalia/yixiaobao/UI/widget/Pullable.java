package com.talsalia.yixiaobao.UI.widget;

/**
 * @Description 上拉下拉刷新功能的接口
 *
 */
public interface Pullable {
    /**
     * 判断是否可以下拉
     * 
     * @return true如果可以下拉否则返回false
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉
     * 
     * @return true如果可以上拉否则返回false
     */
    boolean canPullUp();
}
