/*
 * Fits the NVR per-channel stream layout into ConfLayoutActivity. One activity class serves all
 * three streams, with "stream_type" choosing both the title and what the layout loads.
 */
package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.ConfNVRStreamLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Main, sub or mobile stream settings of an NVR per channel (extras "devicename", "stream_type"
 * 0/1/2), shown by the tablet's ConfNVRStreamLayout.
 */
public class ConfNVRStreamActivity extends ConfLayoutActivity {
	private static final String TAG = ConfNVRStreamActivity.class.getSimpleName();

	private ConfNVRStreamLayout mConfNVRStreamLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfNVRStreamLayout = new ConfNVRStreamLayout(this, handler);
		return mConfNVRStreamLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		// The bundle keeps "stream_type", so the layout learns which stream to show from the same
		// extras that set the title.
		mConfNVRStreamLayout.onResume(data);
	}

	@Override
	protected void setCopyResult(int resultCode, ArrayList<Integer> selList) {
		mConfNVRStreamLayout.setResult(resultCode, selList);
	}

	@Override
	protected int getTitleId(Bundle data) {
		// Example: "stream_type" 2 gives conf_menu_mobilestream. showConfLayout asks again each
		// time the copy page closes, so the title comes back to match.
		return streamTitleId(data);
	}
}
