package com.client.rxcamview.timebar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Geometry and times of a one-day time bar. The bar is scrolled under a centre line: at scroll x
 * the line shows getFirstTime() plus x / getOneSecWidth() seconds, so scroll 0 is 00:00:00 and the
 * end of the scroll range is 24:00. Labels are drawn every step of the use type (0: 15 min, 1: 30
 * min, 2: 1 h, 3: 2 h, 4: 4 h); one visible width holds VISIBLE_SLOTS steps.
 */
public class TimeBarUtil {

	private static final int[] STEP_SECONDS = { 15 * 60, 30 * 60, 60 * 60, 2 * 60 * 60, 4 * 60 * 60 };
	private static final int VISIBLE_SLOTS = 6;
	// Slots before 00:00 and after 24:00, half a visible width each, so the centre line reaches both ends.
	private static final int SIDE_SLOTS = VISIBLE_SLOTS / 2;
	private static final int DAY_SECONDS = 24 * 60 * 60;

	private int mUseType;
	private float mViewWidth;
	private float mTimeBarWidth;
	private float mOneTimeWidth;
	private float mOneSecWidth;
	private float mRemainOneTimeWidth;
	private float mStarTimePosition;
	private int mAllCount;
	private int mOneDayCount;

	private final Calendar mStartTime = Calendar.getInstance();
	private final Calendar mStopTime = Calendar.getInstance();
	private final Calendar mSelectTime = Calendar.getInstance();
	private final Calendar mCurrFirstTime = Calendar.getInstance();
	private final Calendar mDrawFirstTime = Calendar.getInstance();

	public TimeBarUtil(int useType) {
		setStartDate(Calendar.getInstance());
		init(useType);
	}

	/**
	 * Sets the label step; the widths follow the last width given to setTimeBarWidth.
	 */
	public void init(int useType) {
		mUseType = Math.max(0, Math.min(STEP_SECONDS.length - 1, useType));
		compute();
	}

	public int getUseType() {
		return mUseType;
	}

	/** The next finer step (zoom in). */
	public int getPreviousType() {
		return Math.max(0, mUseType - 1);
	}

	/** The next coarser step (zoom out). */
	public int getNextType() {
		return Math.min(STEP_SECONDS.length - 1, mUseType + 1);
	}

	/**
	 * Shows the day of date, from 00:00:00 to 23:59:59, with the selection at its start.
	 */
	public void setStartDate(Calendar date) {
		mStartTime.clear();
		mStartTime.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mStopTime.setTimeInMillis(mStartTime.getTimeInMillis());
		mStopTime.set(Calendar.HOUR_OF_DAY, 23);
		mStopTime.set(Calendar.MINUTE, 59);
		mStopTime.set(Calendar.SECOND, 59);
		mCurrFirstTime.setTimeInMillis(mStartTime.getTimeInMillis());
		resetSelectTime();
		compute();
	}

	public void resetSelectTime() {
		mSelectTime.setTimeInMillis(mStartTime.getTimeInMillis());
	}

	/**
	 * width is the visible width of the bar; the whole bar (getmTimeBarWidth) is wider.
	 */
	public void setTimeBarWidth(int width) {
		if (width > 0) {
			mViewWidth = width;
		}
		compute();
	}

	private void compute() {
		int step = STEP_SECONDS[mUseType];
		int daySlots = DAY_SECONDS / step;
		mAllCount = daySlots + 2 * SIDE_SLOTS;
		mOneDayCount = daySlots + SIDE_SLOTS;
		mOneTimeWidth = mViewWidth / VISIBLE_SLOTS;
		mOneSecWidth = mOneTimeWidth / step;
		mStarTimePosition = mViewWidth / 2f;
		mRemainOneTimeWidth = mStarTimePosition - SIDE_SLOTS * mOneTimeWidth;
		mTimeBarWidth = mRemainOneTimeWidth + mAllCount * mOneTimeWidth;
		mDrawFirstTime.setTimeInMillis(mStartTime.getTimeInMillis() - SIDE_SLOTS * step * 1000L);
	}

	/** The selected (played or dragged-to) time; callers may move it. */
	public Calendar getSelectTime() {
		return mSelectTime;
	}

	/** 00:00:00 of the shown day. */
	public Calendar getStartTime() {
		return mStartTime;
	}

	/** The time at the centre line when the bar is scrolled to 0: 00:00:00 of the shown day. */
	public Calendar getFirstTime() {
		return mStartTime;
	}

	/** 23:59:59 of the shown day. */
	public Calendar getStopCalendar() {
		return mStopTime;
	}

	/** Start of the first recording at or after the first time; kept up to date by the drawing bar. */
	public Calendar getCurrFirstTime() {
		return mCurrFirstTime;
	}

	/** The time of the leftmost (hidden) label slot. */
	public Calendar getDrawFirstTime() {
		return mDrawFirstTime;
	}

	public float getmTimeBarWidth() {
		return mTimeBarWidth;
	}

	public float getOneTimeWidth() {
		return mOneTimeWidth;
	}

	public float getOneSecWidth() {
		return mOneSecWidth;
	}

	/** Width before the first label slot. */
	public float getRemainOneTimeWidth() {
		return mRemainOneTimeWidth;
	}

	/** x of getFirstTime() on the bar. */
	public float getStarTimePosition() {
		return mStarTimePosition;
	}

	/** Label slots on the whole bar. */
	public int getAllCount() {
		return mAllCount;
	}

	/** Label slots from the bar's left edge to 24:00. */
	public int getOneDayCount() {
		return mOneDayCount;
	}

	/**
	 * The time of a play position: the device gives seconds since 1970.
	 */
	public static long getTimeInMillis(long seconds) {
		return seconds * 1000L;
	}

	/**
	 * Parses an alarm time of a push message, "yyyy-MM-dd HH:mm:ss" in local time, or seconds since
	 * 1970 as the other push messages send them. null when it is neither.
	 */
	public static Date getStr2DateTime(String time) {
		if (time == null) {
			return null;
		}
		String text = time.trim();
		if (text.matches("\\d{1,12}")) {
			return new Date(getTimeInMillis(Long.parseLong(text)));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		return position.getIndex() == text.length() ? date : null;
	}

	/** Seconds since midnight. */
	public static int getSecondes(int hour, int minute, int second) {
		return hour * 3600 + minute * 60 + second;
	}

	public static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static int getTimeOfDayCalendar2Int(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getTimeOfHourCalendar2Int(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteCalendar2Int(Calendar calendar) {
		return calendar.get(Calendar.MINUTE);
	}
}
