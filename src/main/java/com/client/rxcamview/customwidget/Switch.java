package com.client.rxcamview.customwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch of the alarm push list and the user-rights form: android:text on the left, the
 * switch on the right; setChecked from code also reaches the OnCheckedChangeListener.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
