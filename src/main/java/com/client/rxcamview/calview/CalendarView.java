/*
 * Draws one month as a 7-column grid under a row of short weekday names, with one Cell per day.
 * setMonth rebuilds the cells and layoutCells places them; hit-testing and drawing both read each
 * cell's bounds. A GestureDetector turns a single tap into a picked cell and a clearly horizontal
 * fling into a month change. Every month change creates new Cell objects, which drops their record
 * flags. Because onDraw compares the touched cell by identity, a touched cell from another month
 * is no longer drawn.
 */
package com.client.rxcamview.calview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.client.rxcamview.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A month grid (month 1-12). Days with recordings (setMonthData: bit i for day i + 1) are marked;
 * a tapped day becomes the touched cell and is reported to the day listener. A horizontal fling
 * shows the next or previous month, which is reported to the month listener.
 */
public class CalendarView extends View {

	/**
	 * The callback has no arguments. It runs after setMonth, so getYear and getMonth already
	 * return the new month.
	 */
	public interface OnMonthChangeListener {
		void onMonthChanged();
	}

	interface OnCellTouchListener {
		void onCellTouched(Cell cell);
	}

	/**
	 * Six rows are enough: the largest first-day offset is 6, and 6 + 31 days fill indices up to
	 * 36, which is in row 5.
	 */
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	private int mYear;
	private int mMonth;
	/**
	 * Holds one cell per day of the shown month, with day d at index d - 1; setMonth replaces the
	 * whole array.
	 */
	private Cell[] mCells = new Cell[0];
	/**
	 * This refers to a Cell of mCells. onDraw highlights it only while it is the same object.
	 */
	private Cell mTouchedCell;
	private OnMonthChangeListener mMonthChangeListener;
	private OnCellTouchListener mCellTouchListener;
	/**
	 * This is a Calendar constant (SUNDAY is 1, SATURDAY is 7) that depends on the default locale.
	 */
	private final int mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	private final String[] mWeekNames = new String[COLUMNS];

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRecordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTouchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final GestureDetector mGestureDetector;

	public CalendarView(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setColor(getResources().getColor(R.color.item_text_color));
		mWeekPaint.setTextAlign(Paint.Align.CENTER);
		mWeekPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mWeekPaint.setColor(getResources().getColor(R.color.cal_time_bar_color));
		mRecordPaint.setColor(getResources().getColor(R.color.timebar_time_color_normal));
		mTouchedPaint.setColor(getResources().getColor(R.color.sel_day_btn));

		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < COLUMNS; i++) {
			// getShortWeekdays uses indices 1 to 7. With Monday first (2), i = 0 gives 1 % 7 + 1 =
			// 2, which is Monday, and i = 6 gives 7 % 7 + 1 = 1, which is Sunday.
			mWeekNames[i] = names[(mFirstDayOfWeek - 1 + i) % COLUMNS + 1];
		}

		Calendar today = Calendar.getInstance();
		// The view has no width yet, so layoutCells returns early here; onSizeChanged lays the
		// cells out later.
		setMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector receive the rest of the gesture, so
				// taps and flings can be recognised.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// This is null for a tap on the weekday header or on an empty slot before or after
				// the month's days.
				Cell cell = getCellAt(e.getX(), e.getY());
				if (cell != null) {
					mTouchedCell = cell;
					invalidate();
					if (mCellTouchListener != null) {
						mCellTouchListener.onCellTouched(cell);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a fling whose horizontal speed is more than 1.5 times its vertical speed
				// counts. A leftward fling (negative velocityX) shows the next month.
				if (Math.abs(velocityX) > Math.abs(velocityY) * 1.5f) {
					showMonth(velocityX < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		mMonthChangeListener = listener;
	}

	void setCellTouchListener(OnCellTouchListener listener) {
		mCellTouchListener = listener;
	}

	/** Marks the days of the shown month that have recordings; 0 or less marks none. */
	public void setMonthData(int days) {
		for (Cell cell : mCells) {
			// Example: days = 5 (binary 101) flags days 1 and 3. A negative value, with bit 31
			// set, flags no day.
			cell.setFlag(days > 0 && ((days >> (cell.getDayOfMonth() - 1)) & 1) == 1);
		}
		invalidate();
	}

	/** The picked day, or null. */
	public Cell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setmTouchedCell(Cell cell) {
		mTouchedCell = cell;
		invalidate();
	}

	/** Picks the day of a time in milliseconds, showing its month first. */
	public void setmTouchedCell(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// The listener is told only when the month actually changes, so it can load that month's
		// data.
		if (year != mYear || month != mMonth) {
			setMonth(year, month);
			notifyMonthChanged();
		}
		// Indexing is always in range because setMonth just built one cell for each day of this
		// month.
		mTouchedCell = mCells[calendar.get(Calendar.DAY_OF_MONTH) - 1];
		invalidate();
	}

	/** Shows the month offset months away (1 next, -1 previous) and tells the month listener. */
	void showMonth(int offset) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the time of day. The lenient Calendar carries an out-of-range month into
		// the next year: with mMonth 12 and offset 1 it sets month index 12, which reads back as
		// January of mYear + 1.
		calendar.clear();
		calendar.set(mYear, mMonth - 1 + offset, 1);
		setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		notifyMonthChanged();
	}

	private void notifyMonthChanged() {
		if (mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChanged();
		}
	}

	private void setMonth(int year, int month) {
		mYear = year;
		mMonth = month;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months run from 0, while this view's months run from 1 to 12.
		calendar.set(year, month - 1, 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mCells = new Cell[days];
		for (int day = 1; day <= days; day++) {
			mCells[day - 1] = new Cell(year, month, day);
		}
		layoutCells();
		invalidate();
	}

	Cell getCellAt(float x, float y) {
		for (Cell cell : mCells) {
			if (cell.bounds.contains(x, y)) {
				return cell;
			}
		}
		return null;
	}

	private float headerHeight() {
		// The header is one line of weekday text plus 8 dp. onDraw puts the baseline 4 dp below
		// the top, which leaves 4 dp on each side.
		return -mWeekPaint.ascent() + mWeekPaint.descent() + 8 * mDensity;
	}

	private void layoutCells() {
		// Before the first layout the width is 0, so the cells would be stacked at the origin;
		// onSizeChanged runs this again.
		if (getWidth() <= 0 || mCells.length == 0) {
			return;
		}
		float top = headerHeight();
		float cellWidth = getWidth() / (float) COLUMNS;
		float cellHeight = (getHeight() - top) / ROWS;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear, mMonth - 1, 1);
		// This is the column of day 1. Example: a month that starts on a Wednesday (4) with Monday
		// first (2) gives (4 - 2 + 7) % 7 = 2, so day 1 is in the third column.
		int offset = (calendar.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + COLUMNS) % COLUMNS;
		for (Cell cell : mCells) {
			int index = offset + cell.getDayOfMonth() - 1;
			float left = (index % COLUMNS) * cellWidth;
			float cellTop = top + (index / COLUMNS) * cellHeight;
			cell.bounds.set(left, cellTop, left + cellWidth, cellTop + cellHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// An UNSPECIFIED spec gives no usable size, so the width falls back to 280 dp.
			width = (int) (280 * mDensity);
		}
		// Each row is 0.8 of a cell's width. Example: a width of 700 gives cells 100 wide and rows
		// 80 high, so the wanted height is header + 480.
		int wanted = (int) (headerHeight() + ROWS * (width / (float) COLUMNS) * 0.8f);
		int height;
		switch (MeasureSpec.getMode(heightMeasureSpec)) {
		case MeasureSpec.EXACTLY:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			height = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
			break;
		default:
			height = wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / (float) COLUMNS;
		float weekBaseline = 4 * mDensity - mWeekPaint.ascent();
		for (int i = 0; i < COLUMNS; i++) {
			canvas.drawText(mWeekNames[i], cellWidth * i + cellWidth / 2, weekBaseline, mWeekPaint);
		}
		Calendar today = Calendar.getInstance();
		float textOffset = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (Cell cell : mCells) {
			float cx = cell.bounds.centerX();
			float cy = cell.bounds.centerY();
			// The radius is half of the cell's shorter side, less a 2 dp margin so circles in
			// neighbouring cells don't touch.
			float radius = Math.min(cell.bounds.width(), cell.bounds.height()) / 2 - 2 * mDensity;
			if (cell == mTouchedCell) {
				canvas.drawCircle(cx, cy, radius, mTouchedPaint);
			}
			if (cell.getFlag()) {
				// A ring for a day with recordings, so a picked day still shows it.
				mRecordPaint.setStyle(Paint.Style.STROKE);
				mRecordPaint.setStrokeWidth(2 * mDensity);
				// The ring is inset by one more density unit so that it sits inside the touched
				// disc.
				canvas.drawCircle(cx, cy, radius - mDensity, mRecordPaint);
			}
			boolean isToday = cell.isDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
					today.get(Calendar.DAY_OF_MONTH));
			mTextPaint.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(String.valueOf(cell.getDayOfMonth()), cx, cy - textOffset, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first; the base view handles it only when the detector does
		// not.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
