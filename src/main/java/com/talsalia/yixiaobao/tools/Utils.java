package com.talsalia.yixiaobao.tools;

import android.content.Context;

public class Utils {

    /** An 11-digit mainland mobile number. */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Section letter for a pinyin: its first letter in upper case, "#" for anything else. */
    public static String getFirstLetter(String pinyin) {
        if (pinyin == null || pinyin.length() == 0) return "#";
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
