// Stand-in for com.gc.materialdesign.views.ButtonFloatText (Material Design widget library), written from the app's calls: a floating clickable text with a settable ripple colour.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/** Its shape is its background (android:background or setBackgroundResource). */
public class ButtonFloatText extends IconTextButton {

	public ButtonFloatText(Context context, AttributeSet attrs) {
		super(context, attrs, false, true);
	}

	public TextView getTextView() {
		return text;
	}

	/** Colour of the ripple shown while the button is pressed. */
	public void setRippleColor(int color) {
		ripple.setColor(ColorStateList.valueOf(color));
	}
}
