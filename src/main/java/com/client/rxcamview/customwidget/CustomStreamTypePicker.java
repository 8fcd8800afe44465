package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.client.rxcamview.R;

/**
 * Stream wheel of the playback search, showing playback_streamType; the value is the stream type,
 * 0 main and 1 sub.
 */
public class CustomStreamTypePicker extends NumberPicker {

	public CustomStreamTypePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] streams = context.getResources().getStringArray(R.array.playback_streamType);
		setMinValue(0);
		setDisplayedValues(streams);
		setMaxValue(streams.length - 1);
		setValue(0);
		setWrapSelectorWheel(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}
