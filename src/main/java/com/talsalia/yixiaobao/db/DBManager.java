package com.talsalia.yixiaobao.db;

import android.content.Context;

/**
 * Names the share image kept in the external data folder.
 */
public class DBManager {

    public static final String IMAGE_NAME = "share_logo.png";

    public DBManager(Context context) {
    }
}
