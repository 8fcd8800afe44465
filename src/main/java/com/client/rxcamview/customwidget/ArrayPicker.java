package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Wheel over a string array of the resources, starting on its first entry; the value is the
 * position.
 */
class ArrayPicker extends NumberPicker {

	ArrayPicker(Context context, AttributeSet attrs, int arrayId) {
		super(context, attrs);
		String[] entries = context.getResources().getStringArray(arrayId);
		setMinValue(0);
		setDisplayedValues(entries);
		setMaxValue(entries.length - 1);
		setValue(0);
		setWrapSelectorWheel(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}
