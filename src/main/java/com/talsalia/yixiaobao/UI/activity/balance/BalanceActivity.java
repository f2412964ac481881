/*
 * Shows the signed-in user's phone number, balance and balance validity, plus an optional package
 * name and time, all filled from a list delivered through the IView callback. onCreate starts the
 * balance query presenter and a loading dialog, then binds the views. setListData later hides the
 * dialog and writes the list into those views. The title bar's back icon closes the screen, and
 * its right-hand text opens the recharge history screen.
 */
package com.talsalia.yixiaobao.UI.activity.balance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.chogzhi.chongzjActivity;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.presenter.PresenterQueryBalance;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.SPUtils;

import java.util.ArrayList;
import java.util.Map;

public class BalanceActivity extends BaseActivity implements View.OnClickListener, IView {
    private ImageView mIvTitleLeft;
    private TextView mTvTitleRight2;
    private TextView mTvUserNumber;
    private TextView mTvUserBalance;
    private TextView mTvUserBalanceValidity;
    private TextView mTvUsermin, mTvUsershijian;
    Map<Integer, String> map;
    /**
     * Rows that hold the package name and time; they are made visible only when the result carries
     * a package name.
     */
    RelativeLayout r1, r2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initPresenter();
        initView();
    }

    /**
     * Starts the balance request with this activity as the view that receives the result, then
     * shows the loading dialog that setListData hides.
     */
    private void initPresenter() {
        PresenterQueryBalance mPresenter = new PresenterQueryBalance(this, this);
        mPresenter.requestEvent();
        Common.showDialog(BalanceActivity.this, getString(R.string.get_user_data));
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("余额查询");
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);

        mTvTitleRight2 = (TextView) findViewById(R.id.iv_title_right2);
        mTvTitleRight2.setText("充值记录");
        mTvTitleRight2.setOnClickListener(this);


        mTvUserNumber = (TextView) findViewById(R.id.tv_user_number);
        mTvUserBalance = (TextView) findViewById(R.id.tv_user_balance);
        mTvUserBalanceValidity = (TextView) findViewById(R.id.tv_user_balance_validity);

        mTvUsermin = (TextView) findViewById(R.id.tv_user_mingc);
        mTvUsershijian = (TextView) findViewById(R.id.tv_user_shijian);
        r1 = (RelativeLayout) findViewById(R.id.r1);
        r2 = (RelativeLayout) findViewById(R.id.r2);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left://返回
                finish();
                break;
            case R.id.iv_title_right2://充值记录
                startActivity(new Intent(BalanceActivity.this, chongzjActivity.class));
                break;

        }
    }

    @Override
    public void setData(String data) {

    }

    /**
     * Expects string entries at these positions: 0 balance, 1 validity, 2 package name, 3 package
     * time. It writes into the views bound in initView, so it must not run before onCreate has
     * called initView.
     */
    @Override
    public void setListData(String methodCode, ArrayList list) {
        Common.hideDialog();
        // The phone number comes from shared preferences, not from the result; with no stored
        // value the field is set to an empty string.
        String number = (String) SPUtils.get(BalanceActivity.this, "user_phone", "");
        mTvUserNumber.setText(number);
        try {
            if (list != null) {
                mTvUserBalanceValidity.setText((String) list.get(1));
                mTvUserBalance.setText((String) list.get(0));
                Log.i("size", "" + list.toString());


                // package info is only shown when a package name is present
                String setmeal = (String) list.get(2);
                // An empty package name leaves the package rows at the visibility the layout gives
                // them and writes nothing into them.
                if (!"".equals(setmeal)) {
                    r1.setVisibility(View.VISIBLE);
                    r2.setVisibility(View.VISIBLE);
                    mTvUsermin.setText((String) list.get(2));
                    mTvUsershijian.setText((String) list.get(3));
                }


            }
        } catch (Exception e) {
            // A list shorter than four entries or a non-string entry throws, and the exception is
            // only printed, so any field set before the failing index keeps its new text. For
            // example, a three-entry list with a package name sets balance, validity and the name
            // and makes the rows visible before get(3) throws.
            e.printStackTrace();
        }
    }

    @Override
    public void setListData2(String methodCode, ArrayList<?> list, ArrayList<?> list2) {

    }
}
