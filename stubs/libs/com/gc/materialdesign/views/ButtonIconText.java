// Stand-in for com.gc.materialdesign.views.ButtonIconText (Material Design widget library), written from the app's calls: a clickable icon with a text.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The icon comes from android:src and the text from android:text; screens change the text through getTextView(). */
public class ButtonIconText extends IconTextButton {

	public ButtonIconText(Context context, AttributeSet attrs) {
		super(context, attrs, true, true);
	}

	public TextView getTextView() {
		return text;
	}
}
