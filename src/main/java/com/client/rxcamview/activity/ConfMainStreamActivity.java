/*
 * Fits the DVR main stream layout into ConfLayoutActivity. The layout is made once, fed the full
 * extras on each resume, and handed the copy result before the page returns.
 */
package com.client.rxcamview.activity;

import android.os.Bundle;
import android.os.Handler;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.ConfMainStreamLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Main stream settings of a DVR (extras "devicename", "LoginRsp"), shown by the tablet's
 * ConfMainStreamLayout.
 */
public class ConfMainStreamActivity extends ConfLayoutActivity {
	private static final String TAG = ConfMainStreamActivity.class.getSimpleName();

	private ConfMainStreamLayout mConfMainStreamLayout;

	@Override
	protected BaseLinearLayout createConfLayout(Handler handler) {
		mConfMainStreamLayout = new ConfMainStreamLayout(this, handler);
		return mConfMainStreamLayout;
	}

	@Override
	protected void resumeConfLayout(Bundle data) {
		// The whole bundle goes on, so "LoginRsp" arrives as ConfigurationActivity put it; unlike
		// the sub stream page, nothing is filled in when it is absent.
		mConfMainStreamLayout.onResume(data);
	}

	@Override
	protected void setCopyResult(int resultCode, ArrayList<Integer> selList) {
		mConfMainStreamLayout.setResult(resultCode, selList);
	}

	@Override
	protected int getTitleId(Bundle data) {
		// Fixed title; "stream_type" is not read here.
		return R.string.lable_main_stream;
	}
}
