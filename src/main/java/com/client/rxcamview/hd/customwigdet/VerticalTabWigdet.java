package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * The tab strip of MainFragmentActivity, laid out as a column on the left. Every indicator gets an
 * equal share of the column's height, so hidden placeholder tabs keep the rows evenly spaced. The
 * horizontal strips and dividers of a normal TabWidget are turned off.
 */
public class VerticalTabWigdet extends TabWidget {

	public VerticalTabWigdet(Context context) {
		this(context, null);
	}

	public VerticalTabWigdet(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setStripEnabled(false);
		setDividerDrawable(null);
	}

	@Override
	public void addView(View child) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		lp.setMargins(0, 0, 0, 0);
		child.setLayoutParams(lp);
		super.addView(child);
	}
}
