package com.client.rxcamview.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The hourly record schedule of one day; the hours of each record type travel as the 32 '0'/'1'
 * bytes of AppUtil.int2Bytes, hour h being bit h.
 */
public class HourLayout extends LinearLayout {

	private final ScheduleCellView mMainView;

	public HourLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainView = new ScheduleCellView(context, 24, true);
		addView(mMainView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public ScheduleCellView getMainView() {
		return mMainView;
	}
}
