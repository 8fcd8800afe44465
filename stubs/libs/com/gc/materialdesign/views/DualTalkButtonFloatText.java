// Stand-in for com.gc.materialdesign.views.DualTalkButtonFloatText (Material Design widget library, two-way talk variant), written from the app's calls: a floating clickable icon with a text.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/** Icon from android:src, text from android:text; the screens only show, hide and place it. */
public class DualTalkButtonFloatText extends IconTextButton {

	public DualTalkButtonFloatText(Context context, AttributeSet attrs) {
		super(context, attrs, true, true);
	}
}
