/*
 * Formats a count of seconds as hours, minutes and seconds, e.g. 3725 gives "01:02:05".
 */
package com.talsalia.yixiaobao.tools;

public class util {

    /** Seconds as "HH:mm:ss". */
    public static String secToTime(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
