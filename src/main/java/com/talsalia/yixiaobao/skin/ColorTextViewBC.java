/*
 * Text view that paints a highlight-coloured strip over its bottom edge after
 * setColorFilterEnabled(true), and repaints on every toggle.
 */
package com.talsalia.yixiaobao.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** Tab underline: draws a highlight-coloured line along its bottom edge while enabled. */
public class ColorTextViewBC extends TextView {
	private final Paint mPaint = new Paint();
	private final float mLineHeight;
	private boolean mEnabled;

	public ColorTextViewBC(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(ColorImageView.HIGHLIGHT);
		// 3 dp in pixels: at density 2 the line is 6 px tall.
		mLineHeight = 3 * getResources().getDisplayMetrics().density;
	}

	public void setColorFilterEnabled(boolean enabled) {
		mEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mEnabled) {
			int h = getHeight();
			// A view shorter than the line is filled from its top instead of from above it.
			canvas.drawRect(0, Math.max(0, h - mLineHeight), getWidth(), h, mPaint);
		}
	}
}
