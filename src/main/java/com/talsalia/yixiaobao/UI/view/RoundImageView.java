/*
 * Clips its image drawing to a circle whose diameter is the view's shorter side.
 */
package com.talsalia.yixiaobao.UI.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆形头像: draws its image clipped to the largest centred circle. */
public class RoundImageView extends ImageView {
	private final Path mClip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		mClip.reset();
		// A non-square view is cropped at the ends of its longer side.
		mClip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		canvas.save();
		// Restoring afterwards keeps the clip from affecting anything drawn later on this canvas.
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
