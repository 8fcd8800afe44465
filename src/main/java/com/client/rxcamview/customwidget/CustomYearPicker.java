package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Year wheel of the playback search, 2000 to 2037 (device times are 32-bit seconds); the value is
 * the year itself.
 */
public class CustomYearPicker extends NumberPicker {
	private static final int MIN_YEAR = 2000;
	private static final int MAX_YEAR = 2037;

	public CustomYearPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinValue(MIN_YEAR);
		setMaxValue(MAX_YEAR);
		setWrapSelectorWheel(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}
