package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.client.rxcamview.R;

/**
 * Record type wheel of the playback search, showing playbackTypeArray (All, Normal, Alarm, Motion,
 * I/O); the value is the position, which the screen maps to the type mask.
 */
public class CustomTypePicker extends NumberPicker {

	public CustomTypePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] types = context.getResources().getStringArray(R.array.playbackTypeArray);
		setMinValue(0);
		setDisplayedValues(types);
		setMaxValue(types.length - 1);
		setValue(0);
		setWrapSelectorWheel(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}
