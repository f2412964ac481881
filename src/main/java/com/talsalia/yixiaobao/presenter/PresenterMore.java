/*
 * Loads the icons of the more page: the mode built at construction fetches them, and requestEvent
 * passes the message and list unchanged to the view's setListData.
 */
package com.talsalia.yixiaobao.presenter;

import android.content.Context;

import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.mode.MoreIconMode;

import java.util.ArrayList;

/**
 * 更多页图标 (MOREICO)
 */
public class PresenterMore {

    private IView mView;
    private MoreIconMode mMode;

    public PresenterMore(IView view, Context context) {
        mView = view;
        mMode = new MoreIconMode(context);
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
