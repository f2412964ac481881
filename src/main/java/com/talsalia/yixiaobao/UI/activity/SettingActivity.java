/*
 * Settings screen that sends each row tap to a screen for password, number change, recharge, help,
 * feedback or about. The auto-answer row toggles its checkbox, and each change is saved and copied
 * into Common.mIsAutoAnswer so the running app sees it at once.
 */
package com.talsalia.yixiaobao.UI.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.aboutus.AboutUsActivity;
import com.talsalia.yixiaobao.UI.activity.aboutus.HeipActivity;
import com.talsalia.yixiaobao.UI.activity.changsepsw.ChangePswActivity;
import com.talsalia.yixiaobao.UI.activity.chogzhi.chongAcitivity;
import com.talsalia.yixiaobao.UI.activity.huanhao.HuanHaoActivity;
import com.talsalia.yixiaobao.UI.activity.yijianfankui.YiJianActivity;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.Preferences;
import com.talsalia.yixiaobao.tools.SPUtils;

/**
 * 设置: opens the account and help screens; the auto-answer switch is the boolean "auto_ring"
 * that MainActivity reads through Preferences (default SharedPreferences).
 */
public class SettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Every listed row shares one click handler, which tells them apart by id.
        int[] ids = {R.id.iv_title_left, R.id.rl_set_psw, R.id.rl_set_phone, R.id.rl_set_recharge,
                R.id.rl_set_auto_ring, R.id.rl_set_help, R.id.rl_set_feedback, R.id.rl_set_about};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        CheckBox cb = (CheckBox) findViewById(R.id.cb_auto_ring);
        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger a save.
        cb.setChecked(new Preferences(this).getPreferenceBooleanValue("auto_ring"));
        cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rl_set_psw:
                startActivity(new Intent(this, ChangePswActivity.class));
                break;
            case R.id.rl_set_phone:
                startActivity(new Intent(this, HuanHaoActivity.class));
                break;
            case R.id.rl_set_recharge:
                startActivity(new Intent(this, chongAcitivity.class));
                break;
            case R.id.rl_set_auto_ring:
                ((CheckBox) findViewById(R.id.cb_auto_ring)).toggle();
                break;
            case R.id.rl_set_help:
                startActivity(new Intent(this, HeipActivity.class));
                break;
            case R.id.rl_set_feedback:
                startActivity(new Intent(this, YiJianActivity.class));
                break;
            case R.id.rl_set_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved under the same key the checkbox is read from on the next opening.
        SPUtils.put(this, "auto_ring", isChecked);
        // Updates the in-memory flag as well, so auto-answer changes without reading preferences
        // again.
        Common.mIsAutoAnswer = isChecked;
    }
}
