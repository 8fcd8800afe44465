package com.client.rxcamview.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The half-hourly record schedule of one day; each record type travels as 48 '0'/'1' bytes, one
 * per half hour from 00:00.
 */
public class HalfHourLayout extends LinearLayout {

	private final ScheduleCellView mMainView;

	public HalfHourLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainView = new ScheduleCellView(context, 48, false);
		addView(mMainView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public ScheduleCellView getMainView() {
		return mMainView;
	}
}
