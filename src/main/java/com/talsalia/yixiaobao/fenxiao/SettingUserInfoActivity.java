/*
 * Lets the user enter a nickname and, on save, stores the trimmed text in the shared UserConfig
 * and finishes with RESULT_OK; the back icon finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.fxnet.Util;

public class SettingUserInfoActivity extends Activity implements View.OnClickListener {
    private TextView back_btn, user_commit;
    private UserConfig config;
    private EditText user_name;
    ImageView mIvTitleLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settinguserinfo);
        config = UserConfig.getInstance();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("设置昵称");
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);
        // The second right-hand title view is reused as the save button, so its visibility and
        // text are set here.
        user_commit = (TextView) findViewById(R.id.iv_title_right2);
        user_commit.setVisibility(View.VISIBLE);
        user_commit.setText("保存");
        user_name = (EditText) findViewById(R.id.user_name);
        user_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_title_right2:
                // Input is trimmed first, so all-blank text counts as empty and is rejected with a
                // toast. A valid name is only written to config.nickname_l, and the caller learns
                // of it through RESULT_OK.
                String nickname = user_name.getText().toString().trim();
                if (!Util.isNull(nickname)) {
                    config.nickname_l = nickname;
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(SettingUserInfoActivity.this, "请输入昵称!", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
