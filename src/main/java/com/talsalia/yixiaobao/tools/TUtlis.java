/*
 * Shows a short Toast. showToast just forwards to showShort, so both behave the same.
 */
package com.talsalia.yixiaobao.tools;

import android.content.Context;
import android.widget.Toast;

public class TUtlis {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        showShort(context, msg);
    }
}
