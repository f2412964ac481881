package com.talsalia.yixiaobao.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Tab text: highlight colour while selected, else the plain colour that num picks. */
public class ColorTextView extends TextView {
	private static final int PLAIN_GREY = 0xFF888888; // num "0"
	private static final int PLAIN_DARK = 0xFF333333; // num "1"

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColorFilterEnabled(boolean enabled, String num) {
		if (enabled) {
			setTextColor(ColorImageView.HIGHLIGHT);
		} else {
			setTextColor("1".equals(num) ? PLAIN_DARK : PLAIN_GREY);
		}
	}
}
