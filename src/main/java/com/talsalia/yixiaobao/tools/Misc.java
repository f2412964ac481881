package com.talsalia.yixiaobao.tools;

public class Misc {

    /** ROT47 over printable ASCII: applying it twice gives the input back. */
    public static String cryptDataByPwd(String s) {
        if (s == null) return null;
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= 33 && c[i] <= 126) {
                c[i] = (char) (33 + (c[i] - 33 + 47) % 94);
            }
        }
        return new String(c);
    }
}
