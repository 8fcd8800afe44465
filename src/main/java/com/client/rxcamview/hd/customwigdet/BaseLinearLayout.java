package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.client.rxcamview.customwidget.CustomToast;

/**
 * Base of the tablet's settings and configuration pages, which SettingFragment swaps into its
 * content area. Each page inflates its own content into itself; this class only stacks it
 * vertically and gives the pages one way to show a short message.
 */
public class BaseLinearLayout extends LinearLayout {

	private static final int TOAST_DURATION = 2000;

	public BaseLinearLayout(Context context) {
		this(context, null);
	}

	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pages built in code stack their content; a layout XML keeps its own orientation.
		if (attrs == null) {
			setOrientation(VERTICAL);
		}
	}

	public void showToast(Context context, int resId) {
		CustomToast.makeText(context, resId, TOAST_DURATION, 0).show();
	}

	public void showToast(Context context, String text) {
		CustomToast.makeText(context, text, TOAST_DURATION, 0).show();
	}
}
