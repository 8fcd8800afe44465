/*
 * Page container for multi-view video layouts that can lock swiping entirely and leave gestures to
 * the page being shown. Touches are handled only while scrolling is enabled, and interception also
 * checks the MultiViewLayout list supplied through initVideoPageView; an exception from the base
 * pager leaves the result false.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

public class VideoViewPager extends ViewPager
{
	private final static String TAG = VideoViewPager.class.getSimpleName();
	
	private List<MultiViewLayout> pageViews;
	/**
	 * When true, both touch methods return false without calling the base pager, so pages cannot
	 * be swiped.
	 */
	private boolean isNoScroll = false;
	
	public VideoViewPager(Context context)
	{
		super(context);
	}

	public VideoViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev)
	{
		boolean isTouch = false;
		
		if(!isNoScroll)
		{
			try
			{
				isTouch = super.onTouchEvent(ev);	
			}
			catch(Exception e)
			{
				
			}
		}
       
		return isTouch;
    }
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean isInterceptTouch = false;
		
		if(!isNoScroll)
		{
			// The size check guards get(); with no list supplied, the pager intercepts as normal.
			// A page with a touch in progress, or one scaled to full with mNextView at 1, keeps
			// the gesture.
			if(pageViews != null && pageViews.size() > getCurrentItem())
	        {
				MultiViewLayout multiViewLayout = pageViews.get(getCurrentItem());
				
				if(multiViewLayout.isOnTouch || (multiViewLayout.isScaledToFull && multiViewLayout.mNextView == 1))
				{
					return isInterceptTouch;
				}
	        }
			
			try
			{
				isInterceptTouch = super.onInterceptTouchEvent(ev);	
			}
			catch(Exception e)
			{
				
			}
		}
       
		return isInterceptTouch;
    }
	
	public void initVideoPageView(List<MultiViewLayout> pageViews)
	{
		this.pageViews = pageViews;
	}
	
	public void setNoScroll(boolean isNoScroll)
	{
		this.isNoScroll = isNoScroll;
	}
}
