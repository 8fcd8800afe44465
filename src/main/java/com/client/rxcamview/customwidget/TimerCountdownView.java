package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.client.rxcamview.R;

/**
 * Count-down ring: updateView starts counting down from setMaxTime's seconds, one step a second.
 * The ring shows the share of time left and the seconds left in its middle; the listener gets the
 * text each second and onTimeArrive(true) at zero. Leaving the window first stops the count.
 */
public class TimerCountdownView extends View {

	public interface CountdownTimerListener {
		void onCountDown(String time);

		void onTimeArrive(boolean arrive);
	}

	private static final long STEP_MS = 1000;

	private CountdownTimerListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();
	private final float mDensity;
	private int mMaxTime = 0;
	private int mTimeLeft = 0;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mTimeLeft--;
			invalidate();
			notifyCountDown();
			if (mTimeLeft <= 0) {
				notifyTimeArrive();
			} else {
				mHandler.postDelayed(this, STEP_MS);
			}
		}
	};

	public TimerCountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(6 * mDensity);
		mRingPaint.setColor(Color.LTGRAY);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(6 * mDensity);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setColor(context.getResources().getColor(R.color.button_background_color));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(28 * mDensity);
	}

	/**
	 * The one listener; a later call replaces it.
	 */
	public void addCountdownTimerListener(CountdownTimerListener listener) {
		mListener = listener;
	}

	/**
	 * Seconds to count down from; takes effect on the next updateView.
	 */
	public void setMaxTime(int seconds) {
		mMaxTime = Math.max(0, seconds);
	}

	/**
	 * (Re)starts the count from the maximum time; a count already running is dropped.
	 */
	public void updateView() {
		mHandler.removeCallbacks(mTick);
		mTimeLeft = mMaxTime;
		invalidate();
		notifyCountDown();
		if (mTimeLeft > 0) {
			mHandler.postDelayed(mTick, STEP_MS);
		} else {
			notifyTimeArrive();
		}
	}

	private void notifyCountDown() {
		if (mListener != null) {
			mListener.onCountDown(mTimeLeft + "s");
		}
	}

	private void notifyTimeArrive() {
		if (mListener != null) {
			mListener.onTimeArrive(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mTick);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (120 * mDensity);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mRingPaint.getStrokeWidth() / 2;
		float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
		mArcRect.set(left + half, top + half, left + side - half, top + side - half);
		canvas.drawOval(mArcRect, mRingPaint);
		if (mMaxTime > 0) {
			canvas.drawArc(mArcRect, -90, 360f * mTimeLeft / mMaxTime, false, mArcPaint);
		}
		float textY = mArcRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(String.valueOf(mTimeLeft), mArcRect.centerX(), textY, mTextPaint);
	}
}
