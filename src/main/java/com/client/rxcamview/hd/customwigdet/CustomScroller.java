package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller of VideoViewerLayoutGroup's pages. Every page move takes the same set time (100 ms; 0
 * jumps at once), and while a move runs the group's page listener hears its progress through
 * onPageScrolled: the fraction done and the pixels moved so far. Only the group knows the page
 * width, so the position given there is always 0.
 */
public class CustomScroller extends Scroller
{
	private int mDuration = 100;
	private int mStartX = 0;
	private VideoViewerLayoutGroup.OnPageChangeListener mOnPageChangeListener;

	public CustomScroller(Context context)
	{
		super(context);
	}

	public void setDuration(int duration)
	{
		mDuration = duration;
	}

	public void setOnPageChangeListener(VideoViewerLayoutGroup.OnPageChangeListener onPageChangeListener)
	{
		mOnPageChangeListener = onPageChangeListener;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		mStartX = startX;
		super.startScroll(startX, startY, dx, dy, duration);
	}

	/** computeScrollOffset, and the progress to the page listener. */
	public boolean computeOffset()
	{
		boolean isMoving = computeScrollOffset();
		if (isMoving && mOnPageChangeListener != null)
		{
			int moved = getCurrX() - mStartX;
			int distance = getFinalX() - mStartX;
			float offset = distance == 0 ? 1.0f : (float) moved / distance;
			mOnPageChangeListener.onPageScrolled(0, offset, moved);
		}
		return isMoving;
	}
}
