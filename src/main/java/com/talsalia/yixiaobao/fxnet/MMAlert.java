/*
 * Builds and shows a list dialog in one call. An item click passes its index to the given
 * OnAlertSelectId, which must not be null. The shown Dialog is returned so the caller can dismiss
 * it.
 */
package com.talsalia.yixiaobao.fxnet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A chooser dialog listing items; the chosen index goes to OnAlertSelectId.
 */
public class MMAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static Dialog showAlert(Context context, String title, String[] items, String exit,
                                   final OnAlertSelectId alertDo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDo.onClick(which);
            }
        });
        // With exit null there is no cancel button; otherwise the button only closes the dialog.
        if (exit != null) builder.setNegativeButton(exit, null);
        return builder.show();
    }
}
