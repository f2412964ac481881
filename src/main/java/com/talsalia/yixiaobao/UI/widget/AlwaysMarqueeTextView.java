package com.talsalia.yixiaobao.UI.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 跑马灯: after init and startScroll the text is drawn on one line and moves left, re-entering from
 * the right edge once it has left the view, whatever its length. Frames are requested from onDraw,
 * so it only runs while drawn.
 */
public class AlwaysMarqueeTextView extends TextView {
	private static final float STEP_DP = 1f; // per frame
	private static final long FRAME_MS = 30;
	private float mTextWidth;
	private float mViewWidth;
	private float mX;
	private boolean mScrolling;

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	/** Measures the current text; the window width stands in for the view's until it is laid out. */
	public void init(WindowManager windowManager) {
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		mViewWidth = getWidth() > 0 ? getWidth() : size.x;
		mTextWidth = getPaint().measureText(getText().toString());
		mX = getPaddingLeft();
	}

	public void startScroll() {
		mScrolling = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mScrolling) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(getText().toString(), mX, baseline, paint);
		mX -= STEP_DP * getResources().getDisplayMetrics().density;
		if (mX < -mTextWidth) {
			mX = getWidth() > 0 ? getWidth() : mViewWidth;
		}
		postInvalidateDelayed(FRAME_MS);
	}
}
