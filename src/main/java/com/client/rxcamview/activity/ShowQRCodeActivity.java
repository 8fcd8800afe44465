/*
 * Builds a full-screen page around the QR view. onCreate reads the content extra first, then
 * creates the view. Only after that does it wire the header, because Save reads that view's
 * bitmap. The activity is added to the application's list in onResume and removed in onDestroy.
 */
package com.client.rxcamview.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.hd.activity.SettingDeviceShowQRcodeLinearLayout;

/**
 * Shows the QR code of the devices picked in DeviceManagerActivity, whose encoded device list
 * arrives in the extra "QR_content". The code is drawn by SettingDeviceShowQRcodeLinearLayout,
 * the tablet's page for the same export; Save adds it to the gallery.
 */
public class ShowQRCodeActivity extends AppBaseActivity {
	private static final String TAG = ShowQRCodeActivity.class.getSimpleName();

	/**
	 * Starts as an empty string, and stays so when the bundle or the "QR_content" extra is
	 * missing. The QR view is still built with whatever it holds.
	 */
	private String mQRContent = "";
	private SettingDeviceShowQRcodeLinearLayout mShowQRcodeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_layout_page);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String content = bundle.getString("QR_content");
			if (content != null) {
				mQRContent = content;
			}
		}
		initView();
		setHeadListener();
	}

	private void initView() {
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.conf_page_content);
		// The view is built in code because its constructor takes the content. It is added to the
		// page container, filling it in both directions.
		mShowQRcodeLayout = new SettingDeviceShowQRcodeLinearLayout(this, mQRContent);
		contentLayout.addView(mShowQRcodeLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.conf_page_head);
		mHead.setTitle(R.string.undo, R.string.btn_creatqrcode, R.string.bt_save, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bitmap is read when Save is tapped, not when the listener is set, so it is
				// whatever the view holds at that moment.
				mShowQRcodeLayout.saveQrCodePictureToGallery(mShowQRcodeLayout.bitmap);
			}
		});
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
