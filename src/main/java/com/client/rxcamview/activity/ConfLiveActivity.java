/*
 * Adds the live view layout to ConfLayoutActivity and gives it the copy page's result. The layout
 * reloads for the named device on each resume, but not when the copy page closes.
 */
package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.ConfLiveLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Live view (OSD) settings of a DVR (extra "devicename"), shown by the tablet's ConfLiveLayout.
 */
public class ConfLiveActivity extends ConfLayoutActivity {
	private static final String TAG = ConfLiveActivity.class.getSimpleName();

	private ConfLiveLayout mConfLiveLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfLiveLayout = new ConfLiveLayout(this, handler);
		return mConfLiveLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		// Only the device name is passed on; a missing "devicename" reaches the layout as null,
		// since getData always returns a bundle.
		mConfLiveLayout.onResume(data.getString("devicename"));
	}

	@Override
	protected void setCopyResult(int resultCode, ArrayList<Integer> selList) {
		// The base handler calls this on message 912, then shows the page again without a reload,
		// so edits not yet saved stay on screen.
		mConfLiveLayout.setResult(resultCode, selList);
	}

	@Override
	protected int getTitleId(Bundle data) {
		return R.string.lable_preview_set;
	}
}
