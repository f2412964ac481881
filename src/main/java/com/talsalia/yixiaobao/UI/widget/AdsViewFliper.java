/*
 * Adds no behaviour to ViewFlipper; both constructors pass their arguments straight to it, and the
 * AttributeSet one lets layouts inflate it from XML.
 */
package com.talsalia.yixiaobao.UI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class AdsViewFliper extends ViewFlipper {
	public AdsViewFliper(Context context) {
		super(context);
	}

	public AdsViewFliper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
