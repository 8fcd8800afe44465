package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;

import com.client.rxcamview.R;

/**
 * Stream wheel of the playback search, showing playback_streamType; the value is the stream type,
 * 0 main and 1 sub.
 */
public class CustomStreamTypePicker extends ArrayPicker {

	public CustomStreamTypePicker(Context context, AttributeSet attrs) {
		super(context, attrs, R.array.playback_streamType);
	}
}
