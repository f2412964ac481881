/*
 * Gives fragments a shared way to open another Activity, and leaves data and view setup to
 * subclasses as abstract methods.
 */
package com.talsalia.yixiaobao.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public abstract class BaseFragment extends Fragment {

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// toActivity relies on this context, so it must not be called before onCreate has run.
		mContext = getActivity();
	}

	public abstract void initData();

	public abstract void initView();

	/** 根据类名启动新的Activity */
	public void toActivity(Class<?> cls, String paramsTag, String params) {
		Intent intent = new Intent(mContext, cls);
		// The extra is added only for a non-empty value, and the Activity is not started, with no
		// error, when nothing resolves the intent.
		if (!TextUtils.isEmpty(params)) {
			intent.putExtra(paramsTag, params);
		}
		// 判断该Activity是否在AndroidManifast.xml中注册
		if (intent.resolveActivity(mContext.getPackageManager()) != null) {
			startActivity(intent);
		}
	}

}
