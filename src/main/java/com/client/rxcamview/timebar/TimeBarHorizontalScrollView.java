package com.client.rxcamview.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Scrolls a time bar under the centre line of a ShowTimeProgressBar. When the user drags or flings
 * it, the selected time of the TimeBarUtil follows the centre line, the handler gets 1002 as the
 * drag starts and 1001 once the bar has come to rest (arg1: the bar's position). Scrolls made by
 * code leave the selected time alone.
 */
public class TimeBarHorizontalScrollView extends HorizontalScrollView {

	public static final int MSG_DRAG_STOP = 1001;
	public static final int MSG_DRAG_START = 1002;
	private static final long SETTLE_CHECK_MS = 100;

	private ShowTimeProgressBar mShowTimeProgressBar;
	private Handler mHandler;
	private TimeBarUtil mTimeBarUtil;
	private int mPosition;
	private boolean isRefresh;
	// From a touch until the bar has settled after it.
	private boolean isUserScroll;
	private boolean isDragging;
	// The last position set by code, applied again once a resized bar has been laid out.
	private int mPendingScrollX = -1;
	private int mLastScrollX;

	private final Runnable mSettleCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() != mLastScrollX) {
				mLastScrollX = getScrollX();
				postDelayed(this, SETTLE_CHECK_MS);
			} else {
				isUserScroll = false;
				if (isDragging) {
					isDragging = false;
					send(MSG_DRAG_STOP);
				}
			}
		}
	};

	public TimeBarHorizontalScrollView(Context context) {
		super(context);
	}

	public void init(ShowTimeProgressBar showTimeProgressBar, Handler handler, TimeBarUtil timeBarUtil) {
		mShowTimeProgressBar = showTimeProgressBar;
		mHandler = handler;
		mTimeBarUtil = timeBarUtil;
	}

	/** The position sent as arg1 of the drag messages. */
	public void setPosition(int position) {
		mPosition = position;
	}

	/** Marks the coming scroll as made by code. */
	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mSettleCheck);
			isUserScroll = true;
			isRefresh = false;
			mPendingScrollX = -1;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mLastScrollX = getScrollX();
			postDelayed(mSettleCheck, SETTLE_CHECK_MS);
		}
		return handled;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (!isUserScroll) {
			mPendingScrollX = x;
		}
		super.scrollTo(x, y);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pending = mPendingScrollX;
		super.onLayout(changed, l, t, r, b);
		if (pending >= 0 && !isUserScroll) {
			mPendingScrollX = pending;
			if (getScrollX() != pending) {
				super.scrollTo(pending, getScrollY());
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (isRefresh) {
			isRefresh = false;
		} else if (isUserScroll && mTimeBarUtil != null && mTimeBarUtil.getOneSecWidth() > 0) {
			long time = mTimeBarUtil.getFirstTime().getTimeInMillis() + Math.round(l / mTimeBarUtil.getOneSecWidth()) * 1000L;
			time = Math.max(mTimeBarUtil.getFirstTime().getTimeInMillis(),
					Math.min(mTimeBarUtil.getStopCalendar().getTimeInMillis(), time));
			mTimeBarUtil.getSelectTime().setTimeInMillis(time);
			if (!isDragging) {
				isDragging = true;
				send(MSG_DRAG_START);
			}
		}
		if (mShowTimeProgressBar != null) {
			mShowTimeProgressBar.invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mSettleCheck);
		isUserScroll = false;
		isDragging = false;
		super.onDetachedFromWindow();
	}

	private void send(int what) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what);
			msg.arg1 = mPosition;
			mHandler.sendMessage(msg);
		}
	}
}
