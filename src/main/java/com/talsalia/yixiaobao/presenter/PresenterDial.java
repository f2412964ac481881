/*
 * Requests a call-back for one number: the mode holds the context and number from construction,
 * and requestEvent hands its result string unchanged to the view's setData.
 */
package com.talsalia.yixiaobao.presenter;

import android.content.Context;

import com.talsalia.yixiaobao.UI.activity.dial.DialMode;
import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.imp.IView;

/**
 * 回拨呼叫
 */
public class PresenterDial {

    private IView mView;
    private DialMode mMode;

    public PresenterDial(IView view, Context context, String phoneNumber) {
        mView = view;
        mMode = new DialMode(context, phoneNumber);
    }

    /**
     * Reuses the number given at construction; another number needs a new presenter.
     */
    public void requestEvent() {
        mMode.getData(new IMode.IGetResultCallBack() {
            @Override
            public void onResult(String result) {
                mView.setData(result);
            }
        });
    }
}
