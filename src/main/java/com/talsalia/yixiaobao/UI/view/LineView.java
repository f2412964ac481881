/*
 * Draws a line chart from a list of values and a list of labels. Both lists share n slots across
 * the width, n being the longer list, and each point and label sits at the centre of its slot.
 * Values scale against the largest one, so the highest point reaches the top margin. Setting
 * either list redraws the view.
 */
package com.talsalia.yixiaobao.UI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/** 折线图: one point per day, day labels along the bottom, each value written above its point. */
public class LineView extends View {
	private static final int LINE_COLOR = 0xFF1E9CEF; // blue
	private static final int AXIS_COLOR = 0xFF888888; // grey
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private ArrayList<String> mBottomTextList = new ArrayList<String>();
	private ArrayList<Integer> mDataList = new ArrayList<Integer>();

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(12 * mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStrokeWidth(2 * mDensity);
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		mBottomTextList = bottomTextList;
		invalidate();
	}

	public void setDataList(ArrayList<Integer> dataList) {
		mDataList = dataList;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec; height asks for 160 dp, less if the spec forces it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (160 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = Math.max(mBottomTextList.size(), mDataList.size());
		// With both lists empty nothing is drawn, not even the axis.
		if (n == 0) {
			return;
		}
		float textSize = mPaint.getTextSize();
		float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		// Two text heights are kept above for the value labels and two below for the day labels.
		float top = getPaddingTop() + textSize * 2;
		float bottom = getHeight() - getPaddingBottom() - textSize * 2;
		// For example, 300 px of width and 5 slots give a step of 60, so points sit at x = 30, 90,
		// 150, 210 and 270.
		float step = (right - left) / n;
		// Starting at 1 avoids division by zero, so all-zero data lies on the axis.
		int max = 1;
		for (Integer v : mDataList) {
			if (v != null && v > max) {
				max = v;
			}
		}
		mPaint.setColor(AXIS_COLOR);
		canvas.drawLine(left, bottom, right, bottom, mPaint);
		for (int i = 0; i < mBottomTextList.size(); i++) {
			canvas.drawText(mBottomTextList.get(i), left + step * (i + 0.5f), bottom + textSize * 1.5f, mPaint);
		}
		mPaint.setColor(LINE_COLOR);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < mDataList.size(); i++) {
			int v = mDataList.get(i) == null ? 0 : mDataList.get(i);
			float x = left + step * (i + 0.5f);
			// Value 50 with max 100 lands halfway between bottom and top; null counts as 0 and
			// sits on the axis.
			float y = bottom - (bottom - top) * v / max;
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, mPaint);
			}
			canvas.drawCircle(x, y, 3 * mDensity, mPaint);
			// The value is written half a text height above its point, inside the space kept at
			// the top.
			canvas.drawText(String.valueOf(v), x, y - textSize / 2, mPaint);
			lastX = x;
			lastY = y;
		}
	}
}
