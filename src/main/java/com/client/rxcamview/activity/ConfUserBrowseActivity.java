package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.ConfUserBrowseLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

/**
 * Read-only list of the device's users, for a user who is not admin (extra "devicename"), shown by
 * the tablet's ConfUserBrowseLayout.
 */
public class ConfUserBrowseActivity extends ConfLayoutActivity {
	private static final String TAG = ConfUserBrowseActivity.class.getSimpleName();

	private ConfUserBrowseLayout mConfUserBrowseLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfUserBrowseLayout = new ConfUserBrowseLayout(this, handler);
		return mConfUserBrowseLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		mConfUserBrowseLayout.onResume(data.getString("devicename"));
	}

	@Override
	protected int getTitleId(Bundle data) {
		return R.string.lable_users;
	}
}
