/*
 * Plain holder for an account's level block: the upline as a nested Parent and three downline
 * counts, level1 to level3, read through getters only.
 */
package com.talsalia.yixiaobao.bean;

/**
 * 用户层级信息 (FX_GETUSER data.level): the upline and the sizes of the three downline tiers.
 */
public class AccountLevel {

    private Parent parent; // 上级
    private int level1;
    private int level2;
    private int level3;

    public Parent getParent() {
        return parent;
    }

    public int getLevel1() {
        return level1;
    }

    public int getLevel2() {
        return level2;
    }

    public int getLevel3() {
        return level3;
    }

    /**
     * The upline's profile as sent; nickname, phone and icon are all strings.
     */
    public static class Parent {
        private String nickname;
        private String phone;
        private String icon;

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getIcon() {
            return icon;
        }
    }
}
