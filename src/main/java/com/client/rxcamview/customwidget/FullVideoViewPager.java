package com.client.rxcamview.customwidget;

import android.content.Context;

/**
 * Pager of the full-screen videos of a MultiViewLayout page, one video per page. Pinching a video
 * sends two-finger events through the pager, on which ViewPager can throw ("pointerIndex out of
 * range"); VideoViewPager drops such an event as not handled. No page list or no-scroll flag is
 * set on this pager, so it swipes freely.
 */
public class FullVideoViewPager extends VideoViewPager
{
	public FullVideoViewPager(Context context)
	{
		super(context);
	}
}
