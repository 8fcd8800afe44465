/*
 * Same wiring as ConfScheduleActivity but with the half-hour layout. ConfLayoutActivity creates it
 * once, reloads it on each resume, and routes its copy request (911) and copy result (912).
 */
package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.ConfScheduleHalfHourLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Half-hourly record schedule, for devices of UI type 2 (extra "devicename"), shown by the
 * tablet's ConfScheduleHalfHourLayout; copies to channels and days.
 */
public class ConfScheduleHalfHourActivity extends ConfLayoutActivity {
	private static final String TAG = ConfScheduleHalfHourActivity.class.getSimpleName();

	private ConfScheduleHalfHourLayout mConfScheduleHalfHourLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfScheduleHalfHourLayout = new ConfScheduleHalfHourLayout(this, handler);
		return mConfScheduleHalfHourLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		// The full extras go through to the layout, including "devicename".
		mConfScheduleHalfHourLayout.onResume(data);
	}

	@Override
	protected void setCopyResult(int resultCode, ArrayList<Integer> selList) {
		// The page is shown again right after this without reloading, so the copy result is
		// applied on top of the grid the user was editing.
		mConfScheduleHalfHourLayout.setResult(resultCode, selList);
	}

	@Override
	protected int getTitleId(Bundle data) {
		// Same title as the hourly page; only the layout differs.
		return R.string.lable_record_schedule;
	}
}
