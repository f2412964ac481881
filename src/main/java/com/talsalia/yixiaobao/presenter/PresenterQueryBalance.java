/*
 * Queries the account balance: the mode built at construction fetches it, and requestEvent passes
 * the message and the list unchanged to the view's setListData.
 */
package com.talsalia.yixiaobao.presenter;

import android.content.Context;

import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.mode.QueryBalanceMode;

import java.util.ArrayList;

/**
 * 查询余额: [余额, 有效期, 套餐, 套餐到期]
 */
public class PresenterQueryBalance {

    private IView mView;
    private QueryBalanceMode mMode;

    public PresenterQueryBalance(IView view, Context context) {
        mView = view;
        mMode = new QueryBalanceMode(context);
    }

    public void requestEvent() {
        mMode.getListData(new IMode.IGetResultListCallBack() {
            @Override
            public void onResult(String msg, ArrayList<?> list) {
                mView.setListData(msg, list);
            }
        });
    }
}
