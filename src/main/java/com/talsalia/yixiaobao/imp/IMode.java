package com.talsalia.yixiaobao.imp;

import java.util.ArrayList;

/**
 * A model that loads data and reports it through one of its callbacks.
 */
public interface IMode {

    void getData(IGetResultCallBack callBack);

    void getListData(IGetResultListCallBack callBack);

    void getListData2(IGetResultListCallBack2 callBack);

    interface IGetResultCallBack {
        void onResult(String result);
    }

    interface IGetResultListCallBack {
        void onResult(String msg, ArrayList<?> list);
    }

    interface IGetResultListCallBack2 {
        void onResult(String msg, ArrayList<?> list, ArrayList<?> list2);
    }
}
