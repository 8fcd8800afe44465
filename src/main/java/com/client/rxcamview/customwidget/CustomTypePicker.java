package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;

import com.client.rxcamview.R;

/**
 * Record type wheel of the playback search, showing playbackTypeArray (All, Normal, Alarm, Motion,
 * I/O); the value is the position, which the screen maps to the type mask.
 */
public class CustomTypePicker extends ArrayPicker {

	public CustomTypePicker(Context context, AttributeSet attrs) {
		super(context, attrs, R.array.playbackTypeArray);
	}
}
