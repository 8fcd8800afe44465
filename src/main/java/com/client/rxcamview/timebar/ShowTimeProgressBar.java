package com.client.rxcamview.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.client.rxcamview.R;

import java.util.Calendar;

/**
 * Laid over a scrolled time bar: a line at the centre, where the bar shows the selected time, and
 * that time as text above it. Touches go through to the bar below.
 */
public class ShowTimeProgressBar extends View {

	private final Paint mLinePaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextBgPaint = new Paint();
	private TimeBarUtil mTimeBarUtil;

	public ShowTimeProgressBar(Context context) {
		super(context);
		mLinePaint.setColor(getResources().getColor(R.color.begonia_red));
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDimensionPixelSize(R.dimen.x1)));
		mTextPaint.setColor(getResources().getColor(R.color.begonia_red));
		mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.x13));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextBgPaint.setColor(getResources().getColor(R.color.time_bar_bg));
	}

	public void setMTimeBarUtil(TimeBarUtil timeBarUtil) {
		mTimeBarUtil = timeBarUtil;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = getWidth() / 2f;
		canvas.drawLine(centre, 0, centre, getHeight(), mLinePaint);
		if (mTimeBarUtil != null) {
			Calendar time = mTimeBarUtil.getSelectTime();
			String text = TimeBarUtil.pad(time.get(Calendar.HOUR_OF_DAY)) + ":" + TimeBarUtil.pad(time.get(Calendar.MINUTE))
					+ ":" + TimeBarUtil.pad(time.get(Calendar.SECOND));
			// On a backing box, as the bar's own labels may pass under it.
			float half = mTextPaint.measureText(text) / 2f + 2;
			canvas.drawRect(centre - half, 0, centre + half, mTextPaint.descent() - mTextPaint.ascent(), mTextBgPaint);
			canvas.drawText(text, centre, -mTextPaint.ascent(), mTextPaint);
		}
	}
}
