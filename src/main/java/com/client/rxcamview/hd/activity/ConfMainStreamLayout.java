package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;

/**
 * Main stream page of a DVR, the counterpart of ConfSubStreamLayout. The per-channel main stream
 * settings go through initStreamParameter/getStreamParameter/setStreamParameter with stream type 0,
 * the calls the NVR stream page already makes, so this page shows a ConfNVRStreamLayout fixed to
 * stream type 0. Its copy requests (911, flag lable_main_stream) go to the handler given here.
 */
public class ConfMainStreamLayout extends BaseLinearLayout {
	private static final String TAG = ConfMainStreamLayout.class.getSimpleName();

	private ConfNVRStreamLayout mStreamLayout;

	public ConfMainStreamLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfMainStreamLayout(Context context, Handler handler) {
		super(context, null);
		setOrientation(VERTICAL);
		mStreamLayout = new ConfNVRStreamLayout(context, handler);
		addView(mStreamLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Reads "devicename" and reloads the main streams from the device. The "LoginRsp" the callers
	 * add is not needed: the allowed resolutions, rates and bitrates come with each channel's data.
	 */
	public void onResume(Bundle data) {
		Bundle streamData = new Bundle();
		if (data != null) {
			streamData.putString("devicename", data.getString("devicename"));
		}
		streamData.putInt("stream_type", 0);
		mStreamLayout.onResume(streamData);
	}

	public void setResult(int resultCode, ArrayList<Integer> selList) {
		mStreamLayout.setResult(resultCode, selList);
	}
}
