package com.talsalia.yixiaobao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talsalia.yixiaobao.UI.activity.login.LoginActivity;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.mode.ContactMode;
import com.talsalia.yixiaobao.tools.Misc;
import com.talsalia.yixiaobao.tools.SPUtils;

/**
 * Launcher: restores the stored login and opens the main screen, or the login screen when no
 * user is stored.
 */
public class MyLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserConfig config = UserConfig.getInstance();
        config.phone = (String) SPUtils.get(this, "user_phone", "");
        config.pwd = Misc.cryptDataByPwd((String) SPUtils.get(this, "user_psw", ""));
        config.uid = (String) SPUtils.get(this, "uid", "");
        AccountFxInfo.instace().read(this);
        // the dial pad's search copies the contacts when the main screen first resumes: load them before
        ContactMode.loadContacts(this);
        // the dial screen checks for a newer version (UPDATEAPP) once per start
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("shenji", "1").commit();
        boolean loggedIn = !TextUtils.isEmpty(config.phone)
                && !TextUtils.isEmpty((String) SPUtils.get(this, "user_uid", ""));
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
