/*
 * Plugs the IPC stream layout into ConfLayoutActivity, which creates it once in onCreate and
 * passes it the whole extras on every resume and on every return from a sub page.
 */
package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.ConfIPCStreamLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

/**
 * Main, sub or mobile stream settings of an IPC (extras "devicename", "stream_type" 0/1/2), shown
 * by the tablet's ConfIPCStreamLayout.
 */
public class ConfIPCStreamActivity extends ConfLayoutActivity {
	private static final String TAG = ConfIPCStreamActivity.class.getSimpleName();

	private ConfIPCStreamLayout mConfIPCStreamLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfIPCStreamLayout = new ConfIPCStreamLayout(this, handler);
		return mConfIPCStreamLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		mConfIPCStreamLayout.onResume(data);
	}

	@Override
	protected int getTitleId(Bundle data) {
		// Uses the shared mapping: "stream_type" 1 gives the sub stream title, 2 the mobile one,
		// and 0, a missing extra or any other value gives the main stream title.
		return streamTitleId(data);
	}
}
