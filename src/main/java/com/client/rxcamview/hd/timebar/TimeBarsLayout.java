package com.client.rxcamview.hd.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.mediamanager.PlayVideoViewerManager;
import com.client.rxcamview.timebar.ShowTimeProgressBar;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.timebar.VideoOneDayInfo;
import com.client.rxcamview.viewdata.PlayVideoData;

import java.util.Calendar;

/**
 * The tablet's playback time bars, one row per playback window (0-3). Each row scrolls a
 * CalendarProgressBar under a ShowTimeProgressBar and has its own TimeBarUtil. Dragging a row marks
 * its window as dragged and, once the row settles, sends 1001 (arg1: the window) to the screen's
 * handler, which seeks the window to the row's selected time; in sync mode every playing window
 * is dragged together and the other rows take the same clock time.
 */
public class TimeBarsLayout extends LinearLayout {

	private static final int BAR_COUNT = 4;
	private static final int MSG_REFRESH_TIME = 209;

	private final TimeBarUtil[] mTimeBarUtils = new TimeBarUtil[BAR_COUNT];
	private final CalendarProgressBar[] mCalendarProgressBars = new CalendarProgressBar[BAR_COUNT];
	private final ShowTimeProgressBar[] mShowTimeProgressBars = new ShowTimeProgressBar[BAR_COUNT];
	private final TimeBarHorizontalScrollView[] mScrollViews = new TimeBarHorizontalScrollView[BAR_COUNT];

	private Handler mHandler;
	private PlayVideoViewerManager mPlayVideoViewerManager;
	private int mWidth;

	private final Handler mDragHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TimeBarHorizontalScrollView.MSG_DRAG_START) {
				onDragStart(msg.arg1);
			} else if (msg.what == TimeBarHorizontalScrollView.MSG_DRAG_STOP) {
				onDragStop(msg.arg1);
			}
		}
	};

	public TimeBarsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int i = 0; i < BAR_COUNT; i++) {
			FrameLayout row = new FrameLayout(context);
			row.setBackgroundResource(R.color.time_bar_bg);

			TimeBarHorizontalScrollView scrollView = new TimeBarHorizontalScrollView(context);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setPosition(i);
			LinearLayout inner = new LinearLayout(context);
			CalendarProgressBar bar = new CalendarProgressBar(context);
			inner.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
			scrollView.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			row.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ShowTimeProgressBar showTime = new ShowTimeProgressBar(context);
			row.addView(showTime, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
			rowParams.bottomMargin = i < BAR_COUNT - 1 ? 1 : 0;
			addView(row, rowParams);

			mScrollViews[i] = scrollView;
			mCalendarProgressBars[i] = bar;
			mShowTimeProgressBars[i] = showTime;
			mTimeBarUtils[i] = new TimeBarUtil(2);
			bind(i);
		}
	}

	public void initTimeBarsLayout(Handler handler, PlayVideoViewerManager playVideoViewerManager) {
		mHandler = handler;
		mPlayVideoViewerManager = playVideoViewerManager;
	}

	public TimeBarUtil getTimeBarUtil(int position) {
		return mTimeBarUtils[position];
	}

	/**
	 * Sizes every row to width (a width of 0 or less keeps the last one) and shows the recordings
	 * of each row only if hasVideoTime.
	 */
	public void buildTimeBar(int width, boolean hasVideoTime) {
		if (width > 0) {
			mWidth = width;
		}
		for (int i = 0; i < BAR_COUNT; i++) {
			mCalendarProgressBars[i].setHasVideoTime(hasVideoTime);
			layoutBar(i);
			scrollToSelectTime(i, true);
		}
	}

	/** After a size change: every row keeps its day and selected time. */
	public void scrollAllTimeBar(int width, boolean isRefresh) {
		if (width > 0) {
			mWidth = width;
		}
		for (int i = 0; i < BAR_COUNT; i++) {
			layoutBar(i);
			scrollToSelectTime(i, isRefresh);
		}
	}

	/** Zooms every row out (isReduce) or in by one label step. */
	public void resetUserType(int width, boolean isRefresh, boolean isReduce) {
		for (TimeBarUtil timeBarUtil : mTimeBarUtils) {
			timeBarUtil.init(isReduce ? timeBarUtil.getNextType() : timeBarUtil.getPreviousType());
		}
		scrollAllTimeBar(width, isRefresh);
	}

	/** Every row shows today without recordings; buildTimeBar redraws them. */
	public void setDateDefault() {
		for (int i = 0; i < BAR_COUNT; i++) {
			mTimeBarUtils[i].setStartDate(Calendar.getInstance());
			mCalendarProgressBars[i].setData(-1, -1, null, false);
		}
	}

	/** The row of an emptied window: today, without recordings, at its start. */
	public void buildDefaultTimeBarbyPos(int position) {
		mTimeBarUtils[position].setStartDate(Calendar.getInstance());
		mCalendarProgressBars[position].setData(-1, -1, null, false);
		layoutBar(position);
		scrollToSelectTime(position, true);
	}

	/**
	 * The row of a window that starts playing: the window's day, with the recordings of its
	 * channel on that day that the manager has found, at the start of the day.
	 */
	public void buildTimeBarByTime(int position) {
		if (mPlayVideoViewerManager == null) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoViewerManager.getPlayVideoData(position);
		if (playVideoData == null) {
			return;
		}
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(playVideoData.getYear(), playVideoData.getMonth() - 1, playVideoData.getDay());
		mTimeBarUtils[position].setStartDate(date);
		VideoOneDayInfo videoOneDayInfo = mPlayVideoViewerManager.getExistVideoOneDayInfosList(
				playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(),
				playVideoData.getMonth(), playVideoData.getDay());
		mCalendarProgressBars[position].setData(playVideoData.getDvrId(), playVideoData.getChannel(),
				videoOneDayInfo, videoOneDayInfo != null);
		layoutBar(position);
		scrollToSelectTime(position, true);
	}

	/**
	 * Moves a row to the play time of its window (seconds since 1970, from the device). Times
	 * outside the row's day are left out.
	 */
	public void refreshTimeBarForEachSec(long timestamp, int position) {
		TimeBarUtil timeBarUtil = mTimeBarUtils[position];
		long time = TimeBarUtil.getTimeInMillis(timestamp);
		if (time >= timeBarUtil.getFirstTime().getTimeInMillis() && time <= timeBarUtil.getStopCalendar().getTimeInMillis()) {
			timeBarUtil.getSelectTime().setTimeInMillis(time);
			scrollToSelectTime(position, true);
		}
	}

	/** Back to the start of the row's day. */
	public void resetScollTo(int position) {
		mTimeBarUtils[position].resetSelectTime();
		scrollToSelectTime(position, true);
	}

	public void invalidateTimeBarByPos(int position) {
		mCalendarProgressBars[position].invalidate();
		mShowTimeProgressBars[position].invalidate();
	}

	/** The rows follow their windows when two windows swap places. */
	public void exchangeTimeBarData(int fromPos, int toPos) {
		if (fromPos == toPos || fromPos < 0 || toPos < 0 || fromPos >= BAR_COUNT || toPos >= BAR_COUNT) {
			return;
		}
		TimeBarUtil timeBarUtil = mTimeBarUtils[fromPos];
		mTimeBarUtils[fromPos] = mTimeBarUtils[toPos];
		mTimeBarUtils[toPos] = timeBarUtil;

		CalendarProgressBar from = mCalendarProgressBars[fromPos];
		CalendarProgressBar to = mCalendarProgressBars[toPos];
		int dvrId = from.getDvrId();
		int channel = from.getChannel();
		VideoOneDayInfo videoOneDayInfo = from.getmVideoOneDayInfo();
		boolean hasVideoTime = from.isHasVideoTime();
		from.setData(to.getDvrId(), to.getChannel(), to.getmVideoOneDayInfo(), to.isHasVideoTime());
		to.setData(dvrId, channel, videoOneDayInfo, hasVideoTime);

		for (int position : new int[] { fromPos, toPos }) {
			bind(position);
			layoutBar(position);
			scrollToSelectTime(position, true);
		}
	}

	/** Asks the screen to read the play time of every window again after time ms (sync mode). */
	public void sendMessageDelayedAll(int time) {
		if (mHandler == null) {
			return;
		}
		for (int i = 0; i < BAR_COUNT; i++) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_TIME, i, 0), time);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rows not yet sized by the screen take the measured width.
		if (mWidth <= 0 && w > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (mWidth <= 0) {
						scrollAllTimeBar(getWidth(), true);
					}
				}
			});
		}
	}

	private void bind(int position) {
		mCalendarProgressBars[position].setmTimeBarUtil(position, mTimeBarUtils[position]);
		mShowTimeProgressBars[position].setMTimeBarUtil(mTimeBarUtils[position]);
		mScrollViews[position].init(mShowTimeProgressBars[position], mDragHandler, mTimeBarUtils[position]);
	}

	private void layoutBar(int position) {
		TimeBarUtil timeBarUtil = mTimeBarUtils[position];
		timeBarUtil.setTimeBarWidth(mWidth);
		CalendarProgressBar bar = mCalendarProgressBars[position];
		ViewGroup.LayoutParams params = bar.getLayoutParams();
		params.width = (int) timeBarUtil.getmTimeBarWidth();
		bar.setLayoutParams(params);
		bar.invalidate();
	}

	private void scrollToSelectTime(int position, boolean isRefresh) {
		TimeBarUtil timeBarUtil = mTimeBarUtils[position];
		long seconds = (timeBarUtil.getSelectTime().getTimeInMillis() - timeBarUtil.getFirstTime().getTimeInMillis()) / 1000;
		mScrollViews[position].setRefresh(isRefresh);
		mScrollViews[position].scrollTo((int) (seconds * timeBarUtil.getOneSecWidth()), 0);
		mShowTimeProgressBars[position].invalidate();
	}

	private void onDragStart(int position) {
		if (mPlayVideoViewerManager == null) {
			return;
		}
		for (int i = 0; i < BAR_COUNT; i++) {
			PlayVideoData playVideoData = mPlayVideoViewerManager.getPlayVideoData(i);
			if (playVideoData != null && (i == position || (mPlayVideoViewerManager.isSync() && isPlaying(i)))) {
				playVideoData.setDragingTimeBar(true);
			}
		}
	}

	private void onDragStop(int position) {
		if (mPlayVideoViewerManager != null && mPlayVideoViewerManager.isSync()) {
			Calendar selected = mTimeBarUtils[position].getSelectTime();
			for (int i = 0; i < BAR_COUNT; i++) {
				if (i != position && isPlaying(i)) {
					Calendar other = mTimeBarUtils[i].getSelectTime();
					other.setTimeInMillis(mTimeBarUtils[i].getFirstTime().getTimeInMillis());
					other.set(Calendar.HOUR_OF_DAY, selected.get(Calendar.HOUR_OF_DAY));
					other.set(Calendar.MINUTE, selected.get(Calendar.MINUTE));
					other.set(Calendar.SECOND, selected.get(Calendar.SECOND));
					scrollToSelectTime(i, true);
				}
			}
		}
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(TimeBarHorizontalScrollView.MSG_DRAG_STOP, position, 0));
		}
	}

	private boolean isPlaying(int position) {
		PlayVideoData playVideoData = mPlayVideoViewerManager.getPlayVideoData(position);
		return playVideoData != null && playVideoData.isUsed() && playVideoData.isPlayed();
	}
}
