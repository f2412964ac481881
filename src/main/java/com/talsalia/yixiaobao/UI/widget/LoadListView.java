/*
 * Fires page loads from the list's own scrolling. onScroll records how far the visible window
 * reaches and the item total. When the list comes to rest with its last row on screen,
 * onScrollStateChanged sets a loading flag, shows the footer and calls the listener's onLoad. The
 * caller ends each load with loadComplete; until then no further onLoad is sent.
 */
package com.talsalia.yixiaobao.UI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/** 分页列表: when scrolling stops at the end, shows a footer and asks the listener for the next page. */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
	private final TextView mFooter;
	private ILoadListener mListener;
	private boolean mLoading;
	private int mLastVisible;
	private int mTotal;

	public interface ILoadListener {
		void onLoad();
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new TextView(context);
		// 12dp in pixels, e.g. density 2 gives 24px of padding on every side.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setText("正在加载...");
		mFooter.setVisibility(View.GONE);
		// Not selectable; as a list row the footer is counted in totalItemCount even while GONE.
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setInterface(ILoadListener listener) {
		mListener = listener;
	}

	/** Called after each page answer (also empty or failed ones). */
	public void loadComplete() {
		mLoading = false;
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// One past the last visible index, e.g. first 10 and 6 visible give 16; equal to a total
		// of 16, the end row is on screen.
		mLastVisible = firstVisibleItem + visibleItemCount;
		mTotal = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The mLoading check holds back repeat calls until loadComplete; without a listener the
		// footer never appears.
		if (scrollState == SCROLL_STATE_IDLE && mLastVisible == mTotal && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setVisibility(View.VISIBLE);
			mListener.onLoad();
		}
	}
}
