/*
 * Moves its first inflated child by a finger's drag, showing a head bar above it on a pull down
 * and a foot bar below it on a pull up. dispatchTouchEvent turns moves into mPullDown or mPullUp;
 * once pulling, it cancels the child once and consumes the moves. On lift, release starts a
 * refresh or a load with the bar held open, or springs back through reset. onLayout places head,
 * content and foot from the two distances, so each change to them is followed by requestLayout.
 * The finish methods show the outcome, switch to DONE and reset after DONE_MS.
 */
package com.talsalia.yixiaobao.UI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载: its content child (from the layout, a Pullable) is moved by the pull, with a head
 * above and a foot below it. Releasing past the head's (foot's) height starts onRefresh (onLoadMore),
 * which the caller ends with refreshFinish / loadmoreFinish (0 success, 1 failure).
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * IDLE at rest, PULLING while a finger drags a bar open, REFRESHING or LOADING while the
	 * listener works, and DONE while the outcome text shows before the reset.
	 */
	private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3, DONE = 4;
	private static final long DONE_MS = 500;
	private final TextView mHead;
	private final TextView mFoot;
	private final int mBarHeight;
	private View mContent;
	private OnRefreshListener mListener;
	private boolean mCanPullUp = true;
	private int mState = IDLE;
	private float mPullDown; // head shown, px
	private float mPullUp; // foot shown, px
	private float mLastY;
	private boolean mChildCancelled;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels, e.g. 180px at density 3; it is both the bars' height and the distance a
		// pull must reach to trigger.
		mBarHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHead = newBar(context);
		mFoot = newBar(context);
	}

	private TextView newBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the bars are added, so child 0 is the layout's own content and the bars come
		// after it.
		mContent = getChildCount() > 0 ? getChildAt(0) : null;
		addView(mHead);
		addView(mFoot);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setCanPullUp(boolean canPullUp) {
		mCanPullUp = canPullUp;
	}

	public void refreshFinish(int result) {
		finish(mHead, result == 0 ? "刷新成功" : "刷新失败");
	}

	public void loadmoreFinish(int result) {
		finish(mFoot, result == 0 ? "加载成功" : "加载失败");
	}

	/** Shows the result a moment, then closes; with no refresh or load running there is nothing to end. */
	private void finish(TextView bar, String text) {
		// A second finish call made during DONE also returns here, so one reset is posted per
		// refresh or load.
		if (mState != REFRESHING && mState != LOADING) {
			return;
		}
		bar.setText(text);
		mState = DONE;
		// reset runs DONE_MS later on the UI thread and zeroes both pulls; the new layout closes
		// the bar.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				reset();
			}
		}, DONE_MS);
	}

	private void reset() {
		mState = IDLE;
		mPullDown = 0;
		mPullUp = 0;
		requestLayout();
	}

	private boolean contentCanPullDown() {
		return mContent instanceof Pullable && ((Pullable) mContent).canPullDown();
	}

	private boolean contentCanPullUp() {
		return mCanPullUp && mContent instanceof Pullable && ((Pullable) mContent).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mChildCancelled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// E.g. a finger moving 40px down gives dy 20, so a bar opens 20px.
			float dy = (ev.getY() - mLastY) / 2; // half the finger's way: resistance
			mLastY = ev.getY();
			if (mState == IDLE || mState == PULLING) {
				// A head that is already open follows the finger both ways, clamped at 0. A new
				// down-pull needs no foot showing and content at its top. The up branch mirrors
				// this with the sign flipped, so the two bars are never open together.
				if (mPullDown > 0 || (dy > 0 && mPullUp == 0 && contentCanPullDown())) {
					mPullDown = Math.max(0, mPullDown + dy);
					mHead.setText(mPullDown >= mBarHeight ? "释放立即刷新" : "下拉刷新");
				} else if (mPullUp > 0 || (dy < 0 && contentCanPullUp())) {
					mPullUp = Math.max(0, mPullUp - dy);
					mFoot.setText(mPullUp >= mBarHeight ? "释放立即加载" : "上拉加载更多");
				}
				// Falls back to IDLE once both pulls shrink to 0, and the moves then reach the
				// child again.
				mState = mPullDown > 0 || mPullUp > 0 ? PULLING : IDLE;
				if (mState == PULLING) {
					// One ACTION_CANCEL per gesture, the flag being cleared on ACTION_DOWN, ends
					// the child's own press or scroll before the layout takes over.
					if (!mChildCancelled) {
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
						mChildCancelled = true;
					}
					requestLayout();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture that pulled a bar is consumed on lift; otherwise up and cancel reach
			// the child.
			if (mState == PULLING) {
				release();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void release() {
		// Refresh is checked first and needs the head fully open, e.g. mPullDown 180px at density
		// 3, which takes a 360px drag. With no listener, both branches are skipped and the pull
		// springs back.
		if (mPullDown >= mBarHeight && mListener != null) {
			mState = REFRESHING;
			// While the work runs the bar is snapped to exactly its height, whatever the pull's
			// overshoot.
			mPullDown = mBarHeight;
			mHead.setText("正在刷新...");
			requestLayout();
			mListener.onRefresh(this);
		} else if (mPullUp >= mBarHeight && mListener != null) {
			mState = LOADING;
			mPullUp = mBarHeight;
			mFoot.setText("正在加载...");
			requestLayout();
			mListener.onLoadMore(this);
		} else {
			reset();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mContent == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		// A positive offset shifts the content down, a negative one up. E.g. mPullDown 90 with a
		// 180px bar puts the head from -90 to 90 and the content from 90.
		int offset = (int) (mPullDown - mPullUp);
		int width = r - l;
		int contentBottom = offset + mContent.getMeasuredHeight();
		mHead.layout(0, offset - mBarHeight, width, offset);
		mContent.layout(0, offset, mContent.getMeasuredWidth(), contentBottom);
		mFoot.layout(0, contentBottom, width, contentBottom + mBarHeight);
	}
}
