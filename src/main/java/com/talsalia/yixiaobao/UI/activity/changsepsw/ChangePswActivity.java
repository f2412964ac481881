/*
 * Lets the user change their password. The commit button validates the three fields, then hands
 * the old and new passwords to the change-password presenter and waits for a status string through
 * setData. While the request runs, a dialog is shown and the button is disabled, so a second tap
 * cannot start another request. setData undoes both, shows the status and closes the screen.
 */
package com.talsalia.yixiaobao.UI.activity.changsepsw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.presenter.PresenterChangePsw;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.TUtlis;

import java.util.ArrayList;

public class ChangePswActivity extends BaseActivity implements View.OnClickListener, IView {

    private ImageView mIvTitleLeft;
    private EditText mEtOldPsw;
    private EditText mEtNewPsw;
    private EditText mEtConfirmPsw;
    private Button mBtnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);

        mEtOldPsw = (EditText) findViewById(R.id.et_old_psw);
        mEtNewPsw = (EditText) findViewById(R.id.et_new_psw);
        mEtConfirmPsw = (EditText) findViewById(R.id.et_confirm_psw);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        mBtnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.btn_commit:
                checkInputData();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing one short toast: old
     * password empty, old password outside 6–15 characters after trimming, the same two checks for
     * the new password, then a confirmation that differs from the new password. The confirmation
     * gets no length check of its own because it must equal the already checked new password. For
     * example, old "123456", new "abcdefg" and confirm "abcdef" fails only at the mismatch.
     */
    private void checkInputData() {
        String mUserPsw = mEtOldPsw.getText().toString().trim();
        String mUserNewPsw = mEtNewPsw.getText().toString().trim();
        String mUserConfirmPsw = mEtConfirmPsw.getText().toString().trim();
        if (TextUtils.isEmpty(mUserPsw)) {
            TUtlis.showShort(this, "密码不能为空");
        } else if (mUserPsw.length() < 6 || mUserPsw.length() > 15) {
            TUtlis.showShort(this, "请输入6-15位密码");
        } else if (TextUtils.isEmpty(mUserNewPsw)) {
            TUtlis.showShort(this, "密码不能为空");
        } else if (mUserNewPsw.length() < 6 || mUserNewPsw.length() > 15) {
            TUtlis.showShort(this, "请输入6-15位密码");
        } else if (TextUtils.equals(mUserNewPsw, mUserConfirmPsw) != true) {
            TUtlis.showShort(this, "两次输入的密码不一致,请重新输入");
        } else {
            initPresenterChangePsw(mUserPsw, mUserNewPsw);
            Common.showDialog(ChangePswActivity.this, getString(R.string.changepsw));
            mBtnCommit.setEnabled(false);
        }
    }

    private void initPresenterChangePsw(String mUserPsw, String mUserNewPsw) {
        // Index 0 holds the old password and index 1 the new one; ChangePswMode reads index 1 of
        // its own list as the new password.
        ArrayList<String> params = new ArrayList<>();
        params.add(mUserPsw);
        params.add(mUserNewPsw);
        PresenterChangePsw changePsw = new PresenterChangePsw(this, this, params);
        changePsw.requestEvent();
    }

    /**
     * The screen closes on every status, success or failure, so a failed attempt sends the user
     * back rather than letting them retry here.
     */
    @Override
    public void setData(String status) {
        Common.hideDialog();
        mBtnCommit.setEnabled(true);
        TUtlis.showToast(ChangePswActivity.this, status);
        finish();
    }

    @Override
    public void setListData(String methodCode, ArrayList list) {

    }

    @Override
    public void setListData2(String methodCode, ArrayList<?> list, ArrayList<?> list2) {

    }
}
