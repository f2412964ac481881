/*
 * One ledger row as parsed from the server: the buyer's avatar, nick and phone, the bought item's
 * name in cbname, the time, money and level. All are held as strings and read through getters
 * only.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 账户流水: 购买人信息, 购买内容, 时间, 佣金, 层级
 */
public class AccountListData {

    private String avatar;
    private String nick;
    private String phone;
    private String cbname;
    private String time;
    private String money;
    private String level;

    public String getAvatar() {
        return avatar;
    }

    public String getNick() {
        return nick;
    }

    public String getPhone() {
        return phone;
    }

    public String getCbname() {
        return cbname;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    public String getLevel() {
        return level;
    }
}
