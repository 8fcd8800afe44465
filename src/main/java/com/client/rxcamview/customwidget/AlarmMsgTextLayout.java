package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.client.rxcamview.R;
import com.gc.materialdesign.views.ButtonFloatText;

/**
 * Red round badge with the number of unread alarms; the owner sets the count through
 * getButtonFloatText().getTextView() and shows or hides the whole layout. Taps pass through to the
 * row or title bar it sits on.
 */
public class AlarmMsgTextLayout extends FrameLayout {
	private ButtonFloatText mButtonFloatText;

	public AlarmMsgTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (22 * density);
		GradientDrawable badge = new GradientDrawable();
		badge.setShape(GradientDrawable.OVAL);
		badge.setColor(context.getResources().getColor(R.color.begonia_red));
		mButtonFloatText = new ButtonFloatText(context, null);
		mButtonFloatText.setBackground(badge);
		mButtonFloatText.setClickable(false);
		mButtonFloatText.setMinimumWidth(size);
		mButtonFloatText.setMinimumHeight(size);
		mButtonFloatText.getTextView().setTextColor(Color.WHITE);
		mButtonFloatText.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		int pad = (int) (4 * density);
		mButtonFloatText.setPadding(pad, 0, pad, 0);
		addView(mButtonFloatText, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
	}

	public ButtonFloatText getButtonFloatText() {
		return mButtonFloatText;
	}
}
