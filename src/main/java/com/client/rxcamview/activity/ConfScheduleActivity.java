/*
 * Adds the hourly record schedule layout to ConfLayoutActivity. Its copy button sends 911, the
 * base class swaps in ConfCopyChannelLayout, and the chosen rows come back through setCopyResult.
 */
package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.ConfScheduleLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Hourly record schedule (extra "devicename"), shown by the tablet's ConfScheduleLayout; copies to
 * channels and days.
 */
public class ConfScheduleActivity extends ConfLayoutActivity {
	private static final String TAG = ConfScheduleActivity.class.getSimpleName();

	private ConfScheduleLayout mConfScheduleLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfScheduleLayout = new ConfScheduleLayout(this, handler);
		return mConfScheduleLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		// Called on every resume while the page is on screen, so schedule edits not yet saved are
		// lost when the activity returns from the background.
		mConfScheduleLayout.onResume(data);
	}

	@Override
	protected void setCopyResult(int resultCode, ArrayList<Integer> selList) {
		// selList holds the rows chosen on the copy page (channels or days, as the layout asked).
		mConfScheduleLayout.setResult(resultCode, selList);
	}

	@Override
	protected int getTitleId(Bundle data) {
		return R.string.lable_record_schedule;
	}
}
