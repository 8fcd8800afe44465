package com.client.rxcamview.customwidget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller put into a ViewPager (by reflection on its mScroller field) so that every page change
 * takes the same time, however fast the swipe was.
 */
public class FixedScroller extends Scroller
{
	private static final int DURATION = 400;

	public FixedScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	/** Scroller's startScroll without a duration comes here too. */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
