/*
 * Thin wrappers over android.util.Log. The one-argument forms log under the fixed tag "yixiaobao",
 * and String.valueOf turns a null message into "null" instead of passing null to Log.
 */
package com.talsalia.yixiaobao.tools;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "yixiaobao";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
