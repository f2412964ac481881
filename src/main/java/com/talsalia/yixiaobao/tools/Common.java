package com.talsalia.yixiaobao.tools;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Static helpers and globals shared by the screens.
 */
public class Common {

    public static String myPhone;
    public static String myPassword;
    public static boolean mIsAutoAnswer;

    /** Call target set by the contact list. */
    public static String mCallPhone;
    public static String mCallAera;
    public static String mCallName;

    private static ProgressDialog sDialog;

    /** Reads key from a properties file (res/raw/aicall) and closes the stream; null when absent. */
    public static String getValueForPro(InputStream in, String key) {
        Properties p = new Properties();
        try {
            p.load(in);
            in.close();
        } catch (Exception e) {
            return null;
        }
        return p.getProperty(key);
    }

    /** Shows the one shared progress dialog with message, replacing one already showing. */
    public static void showDialog(Context context, String message) {
        hideDialog();
        sDialog = ProgressDialog.show(context, null, message, true, false);
    }

    /** Dismisses the shared progress dialog; does nothing when none is showing. */
    public static void hideDialog() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                // its activity is already gone
            }
            sDialog = null;
        }
    }

    /** "date=time", e.g. "2025-01-31=14:05", for a time in ms. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd=HH:mm").format(new Date(millis));
    }

    /** Call duration in seconds as text, e.g. "1分5秒". */
    public static String getTime(long duration) {
        long h = duration / 3600, m = duration % 3600 / 60, s = duration % 60;
        return (h > 0 ? h + "小时" : "") + (h > 0 || m > 0 ? m + "分" : "") + s + "秒";
    }

    /** Unix seconds (digit string) as "yyyy-MM-dd HH:mm"; other text is returned as it is. */
    public static CharSequence getDate(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** Unix seconds (digit string) as "yyyy-MM-dd"; other text is returned as it is. */
    public static String getDate2(String createTime) {
        return format(createTime, "yyyy-MM-dd");
    }

    private static String format(String seconds, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (Exception e) {
            return seconds == null ? "" : seconds;
        }
    }
}
