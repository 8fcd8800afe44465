package com.client.rxcamview.customwidget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the activity content for ResideMenu. While touch is disabled (menu open) every touch is
 * taken from the content and handled by this view itself, so its click listener gets the tap.
 */
public class TouchDisableView extends FrameLayout {
	private boolean mTouchDisabled = false;

	public TouchDisableView(Context context) {
		super(context);
	}

	public void setContent(View content) {
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchDisable(boolean disableTouch) {
		mTouchDisabled = disableTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mTouchDisabled;
	}
}
