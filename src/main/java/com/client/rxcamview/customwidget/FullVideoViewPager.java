package com.client.rxcamview.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the full-screen videos of a MultiViewLayout page, one video per page. Pinching a video
 * sends two-finger events through the pager, on which ViewPager can throw ("pointerIndex out of
 * range"); such an event is dropped as not handled.
 */
public class FullVideoViewPager extends ViewPager
{
	public FullVideoViewPager(Context context)
	{
		super(context);
	}

	public FullVideoViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
