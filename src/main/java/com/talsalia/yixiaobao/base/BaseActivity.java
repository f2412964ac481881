package com.talsalia.yixiaobao.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the plain screens. Subclasses set their content view and call initView() themselves.
 */
public abstract class BaseActivity extends Activity {

    public abstract void initView();

    /** 根据类名启动新的Activity */
    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
