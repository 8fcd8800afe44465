package com.client.rxcamview.customwidget;

import android.content.Context;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.ButtonFloatText;

/**
 * One round day button of the playback day row, with a margin around it; the owner sets the text,
 * colours, tag and click listener on getButtonFloatText().
 */
public class ButtonFloatTextLayout extends LinearLayout {
	private ButtonFloatText mButtonFloatText;

	public ButtonFloatTextLayout(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (40 * density);
		int margin = (int) (4 * density);
		mButtonFloatText = new ButtonFloatText(context, null);
		LayoutParams params = new LayoutParams(size, size);
		params.setMargins(margin, margin, margin, margin);
		addView(mButtonFloatText, params);
	}

	public ButtonFloatText getButtonFloatText() {
		return mButtonFloatText;
	}
}
