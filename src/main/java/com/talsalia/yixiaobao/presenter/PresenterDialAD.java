/*
 * Fetches the dial-page ad: the mode's message and two lists go unchanged to the view's
 * setListData2.
 */
package com.talsalia.yixiaobao.presenter;

import android.content.Context;

import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.mode.DialADMode;

import java.util.ArrayList;

/**
 * 拨号页广告 (GETAD): setListData2(msg, 图片地址, 链接地址)
 */
public class PresenterDialAD {

    private IView mView;
    private Context mContext;
    private DialADMode mMode;

    public PresenterDialAD(IView view, Context context) {
        mView = view;
        mContext = context;
    }

    /**
     * Must run before requestEvent, which uses the mode created here.
     */
    public void onInit() {
        mMode = new DialADMode(mContext);
    }

    public void requestEvent() {
        mMode.getListData2(new IMode.IGetResultListCallBack2() {
            @Override
            public void onResult(String msg, ArrayList<?> list, ArrayList<?> list2) {
                mView.setListData2(msg, list, list2);
            }
        });
    }
}
