/*
 * Collects a recharge card number and password, checks that both are non-blank, shows a progress
 * dialog and hands both values to PresenterRecharge, which reports back through setData. The title
 * bar's left icon closes the screen and the right text opens ZhiFeiiActivity. setData hides the
 * dialog opened in checkData and toasts whatever message arrives, and the two list callbacks do
 * nothing.
 */
package com.talsalia.yixiaobao.UI.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.chogzhi.ZhiFeiiActivity;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.presenter.PresenterRecharge;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.TUtlis;

import java.util.ArrayList;

/**
 * @desc 充值界面
 */
public class RechargeAcitivity extends BaseActivity implements View.OnClickListener, IView {

    private ImageView mIvTitleLeft;
    private EditText mEtRechargeCard;
    private EditText mEtRechargePsw;
    private Button mBtnRecharge;
    TextView mTvTitleRight2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_acitivity);
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("充值");

        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);

        mTvTitleRight2 = (TextView) findViewById(R.id.iv_title_right2);
        mTvTitleRight2.setText("资费说明");
        mTvTitleRight2.setOnClickListener(this);

        mEtRechargeCard = (EditText) findViewById(R.id.et_recharge_card);
        mEtRechargePsw = (EditText) findViewById(R.id.et_recharge_psw);
        mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
        mBtnRecharge.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Routes taps from the three views registered in initView; any other id matches no case
        // and does nothing.
        switch (v.getId()) {
            case R.id.iv_title_left: {
                finish();
                break;
            }
            case R.id.btn_recharge: {
                checkData();
                break;
            }
            case R.id.iv_title_right2: {
                startActivity(new Intent(this, ZhiFeiiActivity.class));
                break;
            }
        }
    }

    /*数据验证*/
    private void checkData() {
        // Both inputs are trimmed, so a value of only spaces counts as empty; the card number is
        // checked first, so with both fields blank only the card-number toast appears.
        String cardNumber = mEtRechargeCard.getText().toString().trim();
        String cardPsw = mEtRechargePsw.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            TUtlis.showToast(this, "卡号不能为空");
        } else if (TextUtils.isEmpty(cardPsw)) {
            TUtlis.showToast(this, "卡密不能为空");
        } else {
            // Within this class the dialog is closed only in setData, so it stays up until a
            // result message comes back.
            Common.showDialog(this, getString(R.string.recharge));
            initPresenter(cardNumber, cardPsw);
        }
    }


    private void initPresenter(String cardNumber, String cardPsw) {
        // Order matters: RechargeMode reads index 0 as cardnum and index 1 as cardpwd.
        ArrayList<String> params = new ArrayList<>();
        params.add(cardNumber);
        params.add(cardPsw);
        // A new presenter is built on every valid tap, so tapping twice sends two requests.
        PresenterRecharge presenterRecharge = new PresenterRecharge(this, this, params);
        presenterRecharge.requestEvent();
    }

    @Override
    public void setData(String data) {
        // The dialog is closed before the toast, and any message is shown, including an empty one.
        Common.hideDialog();
        TUtlis.showToast(this, data);
    }

    @Override
    public void setListData(String code, ArrayList data) {

    }

    @Override
    public void setListData2(String code, ArrayList data, ArrayList data2) {

    }
}
