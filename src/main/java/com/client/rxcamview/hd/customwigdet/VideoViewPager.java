/*
 * A ViewPager whose paging can be turned off, and which leaves touch gestures to the current page
 * while that page's MultiViewLayout reports it is being touched.
 */
package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.client.rxcamview.customwidget.MultiViewLayout;

import java.util.List;

public class VideoViewPager extends ViewPager {
	private static final String TAG = VideoViewPager.class.getSimpleName();
	private List<MultiViewLayout> pageViews;
	/** 划动的开关:true表示禁止划动 */
	private boolean isNoScroll = false;

	public VideoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VideoViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!isNoScroll) {
			try {
				result = super.onTouchEvent(ev);
			} catch (Exception ex) {
				
			}
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!isNoScroll) {
			// isOnTouch is checked only once initVideoPageView has supplied a list, which must
			// cover every page index; returning false leaves the gesture with the child views.
			if(pageViews!=null){
			MultiViewLayout multiViewLayout = pageViews.get(this.getCurrentItem());
			if(multiViewLayout.isOnTouch){
				return result;
			}
			}
			result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}
	
	public void initVideoPageView(List<MultiViewLayout> pageViews){
		this.pageViews=pageViews;
	}

	public void setNoScroll(boolean isNoScroll) {
		this.isNoScroll = isNoScroll;
	}
}
