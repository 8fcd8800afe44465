// Stand-in for com.gc.materialdesign.views.ButtonBGTextFlat (Material Design widget library), written from the app's calls: a flat clickable text on its android:background.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ButtonBGTextFlat extends IconTextButton {

	public ButtonBGTextFlat(Context context, AttributeSet attrs) {
		super(context, attrs, false, true);
	}

	public TextView getTextView() {
		return text;
	}
}
