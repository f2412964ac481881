package com.talsalia.yixiaobao.UI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list inside a PullToRefreshLayout: pulls down at its top, up at its bottom. */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean canPullUp() {
		return getChildCount() == 0
				|| (getLastVisiblePosition() == getCount() - 1
						&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
	}
}
