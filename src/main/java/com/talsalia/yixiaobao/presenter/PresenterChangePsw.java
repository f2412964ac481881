/*
 * Forwards a password change: the mode built from the context and the two params runs the request,
 * and its result string goes unchanged to the view's setData.
 */
package com.talsalia.yixiaobao.presenter;

import android.content.Context;

import com.talsalia.yixiaobao.UI.activity.changsepsw.ChangePswMode;
import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.imp.IView;

import java.util.ArrayList;

/**
 * 修改密码: params = [旧密码, 新密码]
 */
public class PresenterChangePsw {

    private IView mView;
    private ChangePswMode mMode;

    public PresenterChangePsw(IView view, Context context, ArrayList<String> params) {
        mView = view;
        mMode = new ChangePswMode(context, params);
    }

    /**
     * Can be called again to repeat the request with the same params.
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
