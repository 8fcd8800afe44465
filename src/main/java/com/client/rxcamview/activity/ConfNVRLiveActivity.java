/*
 * Adds the NVR or IPC live view layout to ConfLayoutActivity: it is built once, reloaded from the
 * extras on each resume, and sent the copy result when the copy page closes.
 */
package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.ConfNVRLiveLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Live view (OSD) settings of an NVR or IPC (extra "devicename"), shown by the tablet's
 * ConfNVRLiveLayout.
 */
public class ConfNVRLiveActivity extends ConfLayoutActivity {
	private static final String TAG = ConfNVRLiveActivity.class.getSimpleName();

	private ConfNVRLiveLayout mConfNVRLiveLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfNVRLiveLayout = new ConfNVRLiveLayout(this, handler);
		return mConfNVRLiveLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		// The full extras go through, where ConfLiveActivity passes only the device name.
		mConfNVRLiveLayout.onResume(data);
	}

	@Override
	protected void setCopyResult(int resultCode, ArrayList<Integer> selList) {
		// Runs on message 912, before the page comes back unreloaded.
		mConfNVRLiveLayout.setResult(resultCode, selList);
	}

	@Override
	protected int getTitleId(Bundle data) {
		return R.string.lable_preview_set;
	}
}
