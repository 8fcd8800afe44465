package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Month wheel of the playback search; the value is the month 1-12 (not Calendar's 0-11) and the
 * wheel wraps from December to January.
 */
public class CustomMonthPicker extends NumberPicker {

	public CustomMonthPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinValue(1);
		setMaxValue(12);
		setWrapSelectorWheel(true);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}
