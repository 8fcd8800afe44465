/*
 * Builds its two lines in code, not from layout XML: a 16sp white title above a 12sp content line,
 * both centred. The owner fills both lines with string resource ids and recolours the content
 * line, so the button holds no selection state of its own.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;

/**
 * Stream quality button of the live pop-up: a title (clear, balanced, fluent) over the stream it
 * stands for, whose colour marks the selected stream.
 */
public class StreamChangeButton extends LinearLayout {
	private TextView mTitleText;
	private TextView mContentText;

	public StreamChangeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// A LinearLayout is not clickable by default; without this it would not enter the pressed
		// state, so the StateColors highlight would never show.
		setClickable(true);
		setBackground(StateColors.of(context, android.R.attr.state_pressed, R.color.list_transparent_click,
				R.color.transparent));
		mTitleText = new TextView(context);
		mTitleText.setTextColor(Color.WHITE);
		mTitleText.setTextSize(16);
		mTitleText.setGravity(Gravity.CENTER);
		addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mContentText = new TextView(context);
		mContentText.setTextColor(context.getResources().getColor(R.color.live_type_btn_def_pad));
		mContentText.setTextSize(12);
		mContentText.setGravity(Gravity.CENTER);
		addView(mContentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitleText(int resId) {
		mTitleText.setText(resId);
	}

	public void setContentText(int resId) {
		mContentText.setText(resId);
	}

	/**
	 * Takes a colour value, not a resource id as the two text setters do; it replaces the
	 * live_type_btn_def_pad colour set in the constructor.
	 */
	public void setContentTextColor(int color) {
		mContentText.setTextColor(color);
	}
}
