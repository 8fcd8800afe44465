package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;

/**
 * Asks for a new password for one device. ChannelSetActivity starts it for result with the
 * extras "devicename" and "channel"; Save returns result code 200 with "passwd", "devicename"
 * and "channel", which ChannelSelLayout stores for the device before logging it in again. Back
 * returns no result.
 */
public class UpdatePasswdActivity extends AppBaseActivity {
	private static final String TAG = UpdatePasswdActivity.class.getSimpleName();

	private String mDeviceName = "";
	private int mChannel = 0;
	private TextView mDeviceNameText;
	private EditText mNewPasswdText;
	private EditText mConfirmPasswdText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_passwd);
		// The extras are read before initView, which shows the device name.
		initData();
		initView();
		setHeadListener();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String devName = bundle.getString("devicename");
			if (devName != null) {
				mDeviceName = devName;
			}
			mChannel = bundle.getInt("channel");
		}
	}

	private void initView() {
		mDeviceNameText = (TextView) findViewById(R.id.updatepasswd_devname_text);
		mDeviceNameText.setText(mDeviceName);
		mNewPasswdText = (EditText) findViewById(R.id.updatepasswd_new_et);
		mConfirmPasswdText = (EditText) findViewById(R.id.updatepasswd_confirm_et);
	}

	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.updatepasswd_head);
		mHead.setTitle(R.string.undo, R.string.title_update_passwd, R.string.bt_save, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePasswd();
			}
		});
	}

	/**
	 * The password must not be empty and must be typed the same twice; otherwise a toast says
	 * why and the screen stays open.
	 */
	private void savePasswd() {
		String passwd = mNewPasswdText.getText().toString();
		String confirmPasswd = mConfirmPasswdText.getText().toString();
		if ("".equals(passwd)) {
			showToast(R.string.user_password_not_null);
			return;
		}
		if (!passwd.equals(confirmPasswd)) {
			showToast(R.string.user_password_confirm_fail);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("passwd", passwd);
		bundle.putString("devicename", mDeviceName);
		bundle.putInt("channel", mChannel);
		Intent intent = new Intent().putExtras(bundle);
		setResult(200, intent);
		finish();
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
