/*
 * Public strings for uid, nickname, icon, level name and id, addtime and phone.
 */
package com.talsalia.yixiaobao.bean;

public class Lowerbean {
    public String uid;
    public String nickname;
    public String icon;
    public String level_name;
    public String level_id;
    public String addtime;
    public String phone;
}
