/*
 * Draws a table whose first column holds slot times and whose next three columns hold one record
 * type each, under a header row of type names. Each record type keeps a copy of the byte array it
 * was given plus a boolean per slot. setType decodes the copy into the booleans, and getType
 * writes the booleans back into a fresh copy, so bytes outside the slots survive a round trip.
 * Taps edit only the booleans, which are read back through the three get methods.
 */
package com.client.rxcamview.cellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.client.rxcamview.R;

import java.util.Arrays;

/**
 * The record schedule of one day: a row per time slot (hours or half hours) with a cell for each
 * record type (normal, motion, alarm). Tapping a cell switches it; tapping a column head switches
 * the whole column on, or off when it is all on. The slots travel as arrays of '0'/'1' bytes: with
 * bit order (hours) slot s is at index length - 1 - s of a 32-byte array, as AppUtil.int2Bytes
 * lays out bit s; otherwise (half hours) slot s is at index s. Bytes outside the slots are kept.
 */
public class ScheduleCellView extends View {

	/**
	 * These type indices are also the table's column order after the time column: normal, motion,
	 * alarm.
	 */
	private static final int NORMAL = 0;
	private static final int MOTION = 1;
	private static final int ALARM = 2;
	private static final int TYPES = 3;

	private final int mSlots;
	private final boolean isBitOrder;
	private final int mSlotMinutes;
	private final boolean[][] mCells;
	private final byte[][] mBytes = new byte[TYPES][];
	private final String[] mTypeNames = new String[TYPES];
	private final int[] mTypeColors = new int[TYPES];

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mRowHeight;
	private final float mGap;
	private final GestureDetector mGestureDetector;

	ScheduleCellView(Context context, int slots, boolean isBitOrder) {
		super(context);
		mSlots = slots;
		this.isBitOrder = isBitOrder;
		// 24 slots give 60 minutes each, and 48 slots give 30.
		mSlotMinutes = 24 * 60 / slots;
		mCells = new boolean[TYPES][slots];
		float density = getResources().getDisplayMetrics().density;
		mRowHeight = 36 * density;
		mGap = 3 * density;

		String[] recordTypes = getResources().getStringArray(R.array.playbackTypeArray);
		// The names come from the resource array at indices 1 to 3. Alarm takes index 2 and motion
		// index 3, while the columns show motion before alarm.
		mTypeNames[NORMAL] = recordTypes[1];
		mTypeNames[ALARM] = recordTypes[2];
		mTypeNames[MOTION] = recordTypes[3];
		mTypeColors[NORMAL] = getResources().getColor(R.color.timebar_time_color_normal);
		mTypeColors[MOTION] = getResources().getColor(R.color.timebar_time_color_motion);
		mTypeColors[ALARM] = getResources().getColor(R.color.timebar_time_color_alarm);

		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setColor(getResources().getColor(R.color.item_text_color));
		mEmptyPaint.setStyle(Paint.Style.STROKE);
		mEmptyPaint.setStrokeWidth(density);
		mEmptyPaint.setColor(getResources().getColor(R.color.cal_time_bar_color));

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setHourCellDataAndRefreshUI(byte[] normal, byte[] motion, byte[] alarm) {
		setType(NORMAL, normal);
		setType(MOTION, motion);
		setType(ALARM, alarm);
		invalidate();
	}

	public byte[] getNormalHourBytes() {
		return getType(NORMAL);
	}

	public byte[] getMotionHourBytes() {
		return getType(MOTION);
	}

	public byte[] getAlarmHourBytes() {
		return getType(ALARM);
	}

	private int indexOf(int slot, int length) {
		return isBitOrder ? length - 1 - slot : slot;
	}

	private void setType(int type, byte[] bytes) {
		// A copy is kept so that getType can return the bytes outside the slots unchanged.
		mBytes[type] = bytes == null ? null : bytes.clone();
		for (int slot = 0; slot < mSlots; slot++) {
			int index = bytes == null ? -1 : indexOf(slot, bytes.length);
			// Example: with bit order and 32 bytes, slot 0 reads index 31 and slot 23 reads index
			// 8. A short array turns the slots it lacks into off, through a negative index in bit
			// order or an index past the end otherwise.
			mCells[type][slot] = index >= 0 && index < bytes.length && (bytes[index] == '1' || bytes[index] == 1);
		}
	}

	private byte[] getType(int type) {
		byte[] bytes = mBytes[type];
		if (bytes == null) {
			// Without data, hours start from a 32-byte array and half hours from one byte per
			// slot, all '0'.
			bytes = new byte[isBitOrder ? 32 : mSlots];
			Arrays.fill(bytes, (byte) '0');
		} else {
			bytes = bytes.clone();
		}
		for (int slot = 0; slot < mSlots; slot++) {
			int index = indexOf(slot, bytes.length);
			// The bounds check skips slots that a short stored array has no byte for, so their
			// state is not written out.
			if (index >= 0 && index < bytes.length) {
				bytes[index] = (byte) (mCells[type][slot] ? '1' : '0');
			}
		}
		return bytes;
	}

	private float columnWidth() {
		return getWidth() / (float) (TYPES + 1);
	}

	private void onTap(float x, float y) {
		// Column 0 holds the time labels. Subtracting 1 turns the other columns into type indices,
		// and taps on the labels fall out here.
		int column = (int) (x / columnWidth()) - 1;
		if (column < 0 || column >= TYPES) {
			return;
		}
		// Row 0 is the header of type names, so it maps to -1, which is the column switch below.
		int row = (int) (y / mRowHeight) - 1;
		if (row < 0) {
			boolean allOn = true;
			for (boolean on : mCells[column]) {
				allOn &= on;
			}
			// Example: a column that is all on is filled with false; if any cell in it is off, the
			// whole column is filled with true.
			Arrays.fill(mCells[column], !allOn);
		} else if (row < mSlots) {
			mCells[column][row] = !mCells[column][row];
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is one header row plus one row per slot. The width is taken from the spec's
		// size as given.
		int height = (int) Math.ceil((mSlots + 1) * mRowHeight);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float columnWidth = columnWidth();
		float textOffset = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		// This is the baseline offset that centres a line of text vertically within one row.
		float centre = mRowHeight / 2 - textOffset;
		for (int type = 0; type < TYPES; type++) {
			canvas.drawText(mTypeNames[type], columnWidth * (type + 1.5f), centre, mTextPaint);
		}
		for (int slot = 0; slot < mSlots; slot++) {
			float top = mRowHeight * (slot + 1);
			int minutes = slot * mSlotMinutes;
			// Example: with half hours, slot 3 is 90 minutes, which is labelled "01:30".
			String label = pad(minutes / 60) + ":" + pad(minutes % 60);
			canvas.drawText(label, columnWidth / 2, top + centre, mTextPaint);
			for (int type = 0; type < TYPES; type++) {
				mRect.set(columnWidth * (type + 1) + mGap, top + mGap, columnWidth * (type + 2) - mGap,
						top + mRowHeight - mGap);
				// Filled cells share one paint that is recoloured for each type; empty cells get
				// only an outline.
				if (mCells[type][slot]) {
					mCellPaint.setColor(mTypeColors[type]);
					canvas.drawRect(mRect, mCellPaint);
				} else {
					canvas.drawRect(mRect, mEmptyPaint);
				}
			}
		}
	}

	private static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
