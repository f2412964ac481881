/*
 * Recharges with a card: the mode is built from the context and the params at construction, and
 * requestEvent passes its result string unchanged to the view's setData.
 */
package com.talsalia.yixiaobao.presenter;

import android.content.Context;

import com.talsalia.yixiaobao.UI.activity.recharge.RechargeMode;
import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.imp.IView;

import java.util.ArrayList;

/**
 * 充值卡充值: params = [卡号, 卡密]; the context must be the RechargeAcitivity
 */
public class PresenterRecharge {

    private IView mView;
    private RechargeMode mMode;

    public PresenterRecharge(IView view, Context context, ArrayList<String> params) {
        mView = view;
        mMode = new RechargeMode(context, params);
    }

    public void requestEvent() {
        mMode.getData(new IMode.IGetResultCallBack() {
            @Override
            public void onResult(String result) {
                mView.setData(result);
            }
        });
    }
}
