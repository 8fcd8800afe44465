/*
 * Draws up to 32 channel cells in rows of 8, numbered from 1, filled when on and outlined when
 * off. setChannelCellDataAndRefreshUI reads the on/off state from a byte mask and keeps a copy of
 * it. getChannelBytes writes the current state back into a copy of that mask, so bytes the view
 * does not show come back unchanged. Taps switch cells only when the view was built as editable.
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
 * A grid of numbered channel cells, marked when the channel is in a right mask. The mask travels as
 * the 32 '0'/'1' bytes of AppUtil.int2Bytes, channel c (from 0) being bit c at index 31 - c; bits of
 * channels not shown are kept. When editable, tapping a cell switches it.
 */
public class ChannelCellView extends View {

	private static final int COLUMNS = 8;
	private static final int MASK_LENGTH = 32;

	private final boolean isEditable;
	private final int mChannelNum;
	private final boolean[] mCells;
	private byte[] mBytes;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mCellHeight;
	private final float mGap;
	private final GestureDetector mGestureDetector;

	ChannelCellView(Context context, boolean isEditable, int channelNum) {
		super(context);
		this.isEditable = isEditable;
		// The channel count is clamped to 0..32 because the mask holds one byte per channel and
		// has 32 bytes.
		mChannelNum = Math.max(0, Math.min(MASK_LENGTH, channelNum));
		mCells = new boolean[mChannelNum];
		float density = getResources().getDisplayMetrics().density;
		mCellHeight = 40 * density;
		mGap = 3 * density;
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setColor(getResources().getColor(R.color.item_text_color));
		mOnPaint.setColor(getResources().getColor(R.color.live_list_sel_bg_color));
		mOffPaint.setStyle(Paint.Style.STROKE);
		mOffPaint.setStrokeWidth(density);
		mOffPaint.setColor(getResources().getColor(R.color.cal_time_bar_color));

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning false on the down event means the detector does not claim the gesture;
				// on a view that is not clickable the rest of the gesture is not delivered, so
				// read-only cells never switch.
				return ChannelCellView.this.isEditable;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int channel = channelAt(e.getX(), e.getY());
				if (channel >= 0) {
					mCells[channel] = !mCells[channel];
					invalidate();
				}
				return true;
			}
		});
	}

	public void setChannelCellDataAndRefreshUI(byte[] bytes) {
		// A copy is kept so that getChannelBytes can return the bytes of channels that are not
		// shown exactly as they came in.
		mBytes = bytes == null ? null : bytes.clone();
		for (int channel = 0; channel < mChannelNum; channel++) {
			int index = bytes == null ? -1 : bytes.length - 1 - channel;
			// Both the character '1' and a raw byte 1 count as on. Example: in a 32-byte mask
			// channel 0 reads index 31; in a 4-byte array channels 4 and up get a negative index
			// and read as off.
			mCells[channel] = index >= 0 && (bytes[index] == '1' || bytes[index] == 1);
		}
		invalidate();
	}

	public byte[] getChannelBytes() {
		byte[] bytes;
		if (mBytes == null) {
			// Without a mask the view starts from 32 '0' bytes.
			bytes = new byte[MASK_LENGTH];
			Arrays.fill(bytes, (byte) '0');
		} else {
			bytes = mBytes.clone();
		}
		// The length check keeps a mask shorter than the channel count from being written out of
		// range.
		for (int channel = 0; channel < mChannelNum && channel < bytes.length; channel++) {
			bytes[bytes.length - 1 - channel] = (byte) (mCells[channel] ? '1' : '0');
		}
		return bytes;
	}

	private float cellWidth() {
		return getWidth() / (float) COLUMNS;
	}

	private int channelAt(float x, float y) {
		// A tap below the last row gives a channel number at or above mChannelNum, which is
		// rejected by the next check.
		if (x < 0 || y < 0 || x >= getWidth()) {
			return -1;
		}
		// Example: cells 50 wide and 40 high, and a tap at (120, 50) gives row 1 * 8 + column 2 =
		// channel 10, shown as "11".
		int channel = (int) (y / mCellHeight) * COLUMNS + (int) (x / cellWidth());
		return channel < mChannelNum ? channel : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is a ceiling division: 9 channels need 2 rows.
		int rows = (mChannelNum + COLUMNS - 1) / COLUMNS;
		int height = (int) Math.ceil(rows * mCellHeight);
		// The preferred width makes the cells square, and resolveSize lets the parent narrow or
		// fix it.
		int width = (int) Math.ceil(COLUMNS * mCellHeight);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = cellWidth();
		float textOffset = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (int channel = 0; channel < mChannelNum; channel++) {
			float left = (channel % COLUMNS) * cellWidth;
			float top = (channel / COLUMNS) * mCellHeight;
			// Insetting each rectangle by mGap leaves a gap of twice mGap between neighbouring
			// cells.
			mRect.set(left + mGap, top + mGap, left + cellWidth - mGap, top + mCellHeight - mGap);
			canvas.drawRect(mRect, mCells[channel] ? mOnPaint : mOffPaint);
			canvas.drawText(String.valueOf(channel + 1), mRect.centerX(), mRect.centerY() - textOffset, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
