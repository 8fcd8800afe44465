/*
 * Builds a vertical layout with a row of previous and next arrows above a CalendarView that fills
 * the remaining height. Arrow taps move the calendar by one month through showMonth, which also
 * tells the calendar's month listener. The calendar sets its touched cell before it reports a tap,
 * so a day listener that reads getMainView().getmTouchedCell() inside onDayClick gets the day that
 * was just tapped.
 */
package com.client.rxcamview.calview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.client.rxcamview.R;

/**
 * A CalendarView under a row of previous / next month arrows. A tapped day is reported to the
 * day listener; the day itself is read from getMainView().getmTouchedCell().
 */
public class CalendarLayout extends LinearLayout {

	public interface OnDayClickListener {
		void onDayClick();
	}

	private final CalendarView mCalendarView;
	private OnDayClickListener mDayClickListener;

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout arrows = new LinearLayout(context);
		arrows.setOrientation(HORIZONTAL);
		arrows.setGravity(Gravity.CENTER_VERTICAL);
		ImageView previous = new ImageView(context);
		// Both arrows use the same drawable, and the previous arrow is turned 180 degrees so that
		// it points the other way.
		previous.setImageResource(R.drawable.device_arrow_right);
		previous.setRotation(180);
		ImageView next = new ImageView(context);
		next.setImageResource(R.drawable.device_arrow_right);
		arrows.addView(previous, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// This empty view has zero size and weight 1, so it takes all spare width and pushes the
		// two arrows to opposite edges.
		arrows.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
		arrows.addView(next, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(arrows, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mCalendarView = new CalendarView(context);
		// A height of 0 with weight 1 gives the calendar whatever height the arrow row leaves.
		addView(mCalendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendarView.showMonth(-1);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendarView.showMonth(1);
			}
		});
		mCalendarView.setCellTouchListener(new CalendarView.OnCellTouchListener() {
			@Override
			public void onCellTouched(Cell cell) {
				// The listener is optional. Without one, a tap still moves the highlight but
				// nothing is reported.
				if (mDayClickListener != null) {
					mDayClickListener.onDayClick();
				}
			}
		});
	}

	public CalendarView getMainView() {
		return mCalendarView;
	}

	public void setDayClickListener(OnDayClickListener listener) {
		mDayClickListener = listener;
	}
}
