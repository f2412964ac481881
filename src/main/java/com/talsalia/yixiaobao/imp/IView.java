package com.talsalia.yixiaobao.imp;

import java.util.ArrayList;

/**
 * A screen that receives the results of a presenter.
 */
public interface IView {

    void setData(String data);

    void setListData(String msg, ArrayList<?> list);

    void setListData2(String msg, ArrayList<?> list, ArrayList<?> list2);
}
