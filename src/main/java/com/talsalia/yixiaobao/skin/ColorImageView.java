package com.talsalia.yixiaobao.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Tab icon tinted in the skin's highlight colour while selected. */
public class ColorImageView extends ImageView {
	/** The skin's highlight colour (blue #1E9CEF), shared by the skin views. */
	public static final int HIGHLIGHT = 0xFF1E9CEF;

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColorFilterEnabled(boolean enabled) {
		if (enabled) {
			setColorFilter(HIGHLIGHT, PorterDuff.Mode.SRC_IN);
		} else {
			clearColorFilter();
		}
	}
}
