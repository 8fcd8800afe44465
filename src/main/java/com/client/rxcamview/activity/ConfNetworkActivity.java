/*
 * Shows and edits a remote device's network settings. onCreate finds the device named by the
 * "devicename" intent extra and builds the form, adding a 3G network-type entry when the device's
 * login response reports 3G. Each onResume, and each Refresh tap, loads a ConfNetworkData snapshot
 * from the SCDevice singleton on a worker thread. ProcessHandler then passes the result back to
 * the main thread, where resetNetworkInfo copies it into the fields. Save validates the fields,
 * writes them into that same snapshot in place and sends it back to the device on another worker
 * thread. The network-type spinner position decides which rows are visible and which address
 * fields can be edited.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfNetworkData;
import com.client.rxcamview.viewdata.LoginRsp;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfNetworkActivity extends AppBaseActivity {
	private static final String TAG = ConfNetworkActivity.class.getSimpleName();

	/**
	 * Created in initDevice on the main thread, so messages posted from the worker threads are
	 * handled where the views may be touched.
	 */
	private Handler mHandler;

	private DevicesManager mDevManager;
	/**
	 * Stays null when the extra is missing or names no known device; refreshView and initView both
	 * check for that.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;

	public SCDevice mScDevice;
	/**
	 * The last snapshot read from the device; null until the first successful load and set back to
	 * null when a load returns nothing. saveNetworkInfo edits this object directly rather than a
	 * copy.
	 */
	private ConfNetworkData mConfNetworkData;

	private TableRow mUserNameTableRow;
	private TableRow mPasswdTableRow;

	private TableRow m3GUserNameTableRow;
	private TableRow m3GPasswdTableRow;

	private TableRow mIPAddrTableRow;
	private TableRow mSubnetMaskTableRow;
	private TableRow mGateWayTableRow;
	private TableRow mMobliePortTableRow;
	private TableRow mANPTableRow;
	private TableRow mDialCodeTableRow;

	private Spinner mNetworkTypeSpinner;

	private EditText mClientPortEditText;
	private EditText mHttpPortEditText;
	private EditText mMobilePortEditText;
	private EditText mIPAddrEditText;
	private EditText mSubnetMaskEditText;
	private EditText mGateWayEditText;
	private EditText mDNS1EditText;
	private EditText mDNS2EditText;
	private EditText mUserNameEditText;
	private EditText mPasswdEditText;
	private EditText m3GUserNameEditText;
	private EditText m3GPasswdEditText;
	private EditText mANPEditText;
	private EditText mDialCodeEditText;
	private Spinner mUPNPSpinner;

	private ButtonIconText mSaveBtn;
	private ButtonIconText mRefreshBtn;

	private int mDevType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_network);
		initDevice();
		setHeadListener();
		initView();
	}

	private void initDevice() {
		// The handler holds the activity only weakly, so a worker thread that finishes after the
		// activity is gone does not keep it in memory.
		mHandler = new ProcessHandler(this);

		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}

		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				String mCurrDeviceName = data.getString("devicename");
				if (mCurrDeviceName != null) {
					mCurrEyeHomeDevice = mDevManager
							.getEyeHomeDeviceByDevName(mCurrDeviceName);
					if (mCurrEyeHomeDevice != null
							&& mCurrEyeHomeDevice.getLoginRsp() != null) {
						// mDevType keeps its default of 0 unless the device exists and already has
						// a login response.
						mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
					}
				}
			}
		}
	}

	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.conf_network_head);
		mHead.setTitle(R.string.undo, R.string.lable_network, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {

		mUserNameTableRow = (TableRow) findViewById(R.id.network_usename_tablerow);
		mPasswdTableRow = (TableRow) findViewById(R.id.network_password_tablerow);
		m3GUserNameTableRow = (TableRow) findViewById(R.id.network_3gusename_tablerow);
		m3GPasswdTableRow = (TableRow) findViewById(R.id.network_3gpassword_tablerow);
		mIPAddrTableRow = (TableRow) findViewById(R.id.network_ip_addr_tablerow);
		mSubnetMaskTableRow = (TableRow) findViewById(R.id.network_subnet_mask_tablerow);
		mGateWayTableRow = (TableRow) findViewById(R.id.network_gataway_tablerow);
		mMobliePortTableRow = (TableRow) findViewById(R.id.network_mobile_port_tablerow);
		mANPTableRow = (TableRow) findViewById(R.id.network_anp_tablerow);
		mDialCodeTableRow = (TableRow) findViewById(R.id.network_dialcode_tablerow);
		mNetworkTypeSpinner = (Spinner) findViewById(R.id.network_type_spinner);
		// The resource array is copied into a growable list because a 3G entry may need to be
		// appended after it.
		List<String> list = new ArrayList<String>();
		int i = 0;
		String[] arr = getResources().getStringArray(R.array.network_type_arr_sel);
		int len = arr.length;
		for (i = 0; i < len; ++i) {
			list.add(arr[i]);
		}
		// The 3G option is only offered when the device reports 3G support
		LoginRsp loginRsp = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice
				.getLoginRsp() : null;
		if (loginRsp != null) {
			if (loginRsp.getC3GFlagSwitch() == 1
					&& loginRsp.getC3GFlag() == 1) {
				list.add(getString(R.string.network_type_3g));
			}
		}

		ArrayAdapter<String> mNetworkTypeAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item, list);
		mNetworkTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mNetworkTypeSpinner.setAdapter(mNetworkTypeAdapter);
		mNetworkTypeSpinner.setSelection(0);
		// Fires on every selection change, including setSelection calls from resetNetworkInfo, so
		// the row layout follows the chosen network type.
		mNetworkTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						refreshStatus();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		mClientPortEditText = (EditText) findViewById(R.id.network_clieat_port_edittext);
		mHttpPortEditText = (EditText) findViewById(R.id.network_http_port_edittext);
		mMobilePortEditText = (EditText) findViewById(R.id.network_mobile_port_edittext);
		mIPAddrEditText = (EditText) findViewById(R.id.network_ip_addr_edittext);
		mSubnetMaskEditText = (EditText) findViewById(R.id.network_subnet_mask_edittext);
		mGateWayEditText = (EditText) findViewById(R.id.network_gateway_edittext);
		mDNS1EditText = (EditText) findViewById(R.id.network_dns1_edittext);
		mDNS2EditText = (EditText) findViewById(R.id.network_dns2_edittext);
		mUserNameEditText = (EditText) findViewById(R.id.network_usename_edittext);
		mPasswdEditText = (EditText) findViewById(R.id.network_password_edittext);
		m3GUserNameEditText = (EditText) findViewById(R.id.network_3gusename_edittext);
		m3GPasswdEditText = (EditText) findViewById(R.id.network_3gpassword_edittext);
		mANPEditText = (EditText) findViewById(R.id.network_anp_edittext);
		mDialCodeEditText = (EditText) findViewById(R.id.network_dialcode_edittext);
		mSaveBtn = (ButtonIconText) findViewById(R.id.conf_network_save_channels_info);
		mRefreshBtn = (ButtonIconText) findViewById(R.id.conf_network_ref_channels_info);
		mUPNPSpinner = (Spinner) findViewById(R.id.network_upnp_spinner);
		ArrayAdapter<String> mUPNPSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item, getResources()
						.getStringArray(R.array.conf_use_arr_sel));
		mUPNPSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mUPNPSpinner.setAdapter(mUPNPSpinnerAdapter);
		mUPNPSpinner.setSelection(0);
		// No action on selection; the UPnP position is only read when saving.
		mUPNPSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// One listener serves both buttons and branches on the view id. It is a field initializer,
		// so it already exists when initView runs from onCreate.
		mSaveBtn.setOnClickListener(onClickListener);
		mRefreshBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Loads the settings off the main thread and returns the result as
	 * ACTION_GET_CONF_NETWORK_DATA with 1 or 0 in arg1. When the device is missing or not logged
	 * in, no request is made and only a connect_fail toast appears.
	 */
	private void refreshView() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			waitDialog.show();
			new Thread() {
				public void run() {
					int ret = initConfNetwrokData();
					mHandler.sendMessage(mHandler.obtainMessage(
							Intents.ACTION_GET_CONF_NETWORK_DATA, ret, 0));
				}
			}.start();

		} else {
			showToast(R.string.connect_fail);
		}
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// Running on every resume means the form is read from the device again each time the
		// screen returns to the foreground, replacing any unsaved edits.
		refreshView();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Does nothing while no snapshot is loaded. It runs even after a failed load, so a failure
	 * whose snapshot was not replaced shows the earlier values again.
	 */
	private void resetNetworkInfo() {
		if (mConfNetworkData != null) {
			// The stored network mode is used directly as the spinner position, mirroring
			// saveNetworkInfo, which stores the position as the mode.
			mNetworkTypeSpinner.setSelection(mConfNetworkData
					.getNetworkMode());
			mClientPortEditText.setText(String.valueOf(mConfNetworkData
					.getPort()));
			mHttpPortEditText.setText(String.valueOf(mConfNetworkData
					.getWebPort()));
			mMobilePortEditText.setText(String.valueOf(mConfNetworkData
					.getMobilePort()));
			// Address fields are held as bytes in the snapshot and shown as dotted strings; the
			// user, password, APN and dial-code fields are decoded as UTF-8 text.
			mIPAddrEditText.setText(AppUtil.byteToIPStr(mConfNetworkData
					.getIpAddress()));
			mSubnetMaskEditText.setText(AppUtil.byteToIPStr(mConfNetworkData
					.getNetMask()));
			mGateWayEditText.setText(AppUtil.byteToIPStr(mConfNetworkData
					.getGateway()));
			mDNS1EditText.setText(AppUtil.byteToIPStr(mConfNetworkData
					.getDns1()));
			mDNS2EditText.setText(AppUtil.byteToIPStr(mConfNetworkData
					.getDns2()));
			mUPNPSpinner.setSelection(mConfNetworkData.getUseUPNP());
			mUserNameEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData
					.getpPPOEuser()));
			mPasswdEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData
					.getPassword()));
			mANPEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData
					.getApn()));
			mDialCodeEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData
					.getDialCode()));
			m3GUserNameEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData
					.getWirelessUser()));
			m3GPasswdEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData
					.getWirelessPwd()));

			// Called directly so visibility matches the new type at once, without waiting for the
			// spinner listener.
			refreshStatus();
		}
	}

	/**
	 * Position 1 shows the user name and password rows. Position 3 shows the APN, dial-code and 3G
	 * credential rows and hides subnet mask and gateway. Every other position shows only the mask
	 * and gateway rows. For example, with position 2 the user, password, APN, dial-code and 3G
	 * rows are hidden, and all five address fields become editable in the second block.
	 */
	private void refreshStatus() {
		int selPos = mNetworkTypeSpinner.getSelectedItemPosition();

		if (selPos == 1) {
			mUserNameTableRow.setVisibility(View.VISIBLE);
			mPasswdTableRow.setVisibility(View.VISIBLE);
			mANPTableRow.setVisibility(View.GONE);
			mDialCodeTableRow.setVisibility(View.GONE);
			mSubnetMaskTableRow.setVisibility(View.VISIBLE);
			mGateWayTableRow.setVisibility(View.VISIBLE);

			m3GUserNameTableRow.setVisibility(View.GONE);
			m3GPasswdTableRow.setVisibility(View.GONE);

		} else if (selPos == 3) {
			mANPTableRow.setVisibility(View.VISIBLE);
			mDialCodeTableRow.setVisibility(View.VISIBLE);
			mSubnetMaskTableRow.setVisibility(View.GONE);
			mGateWayTableRow.setVisibility(View.GONE);

			m3GUserNameTableRow.setVisibility(View.VISIBLE);
			m3GPasswdTableRow.setVisibility(View.VISIBLE);

			mUserNameTableRow.setVisibility(View.GONE);
			mPasswdTableRow.setVisibility(View.GONE);
		} else {
			mUserNameTableRow.setVisibility(View.GONE);
			mPasswdTableRow.setVisibility(View.GONE);
			mANPTableRow.setVisibility(View.GONE);
			mDialCodeTableRow.setVisibility(View.GONE);
			mSubnetMaskTableRow.setVisibility(View.VISIBLE);
			mGateWayTableRow.setVisibility(View.VISIBLE);

			m3GUserNameTableRow.setVisibility(View.GONE);
			m3GPasswdTableRow.setVisibility(View.GONE);
		}
		// The mobile-port row is hidden for every type; saveNetworkInfo sets the mobile port from
		// the HTTP port field instead.
		mMobliePortTableRow.setVisibility(View.GONE);

		// Position 0 locks the IP, mask, gateway and first DNS fields and leaves only the second
		// DNS editable.
		if (selPos == 0) {
			mIPAddrEditText.setFocusableInTouchMode(false);
			mIPAddrEditText.setFocusable(false);
			mIPAddrEditText.setEnabled(false);
			mSubnetMaskEditText.setFocusableInTouchMode(false);
			mSubnetMaskEditText.setFocusable(false);
			mSubnetMaskEditText.setEnabled(false);
			mGateWayEditText.setFocusableInTouchMode(false);
			mGateWayEditText.setFocusable(false);
			mGateWayEditText.setEnabled(false);
			mDNS1EditText.setFocusableInTouchMode(false);
			mDNS1EditText.setFocusable(false);
			mDNS1EditText.setEnabled(false);

			mDNS2EditText.setFocusableInTouchMode(true);
			mDNS2EditText.setFocusable(true);
			mDNS2EditText.setEnabled(true);

		} else if (selPos == 3) {
			mIPAddrEditText.setFocusableInTouchMode(false);
			mIPAddrEditText.setFocusable(false);
			mIPAddrEditText.setEnabled(false);

			mDNS1EditText.setFocusableInTouchMode(false);
			mDNS1EditText.setFocusable(false);
			mDNS1EditText.setEnabled(false);

			mDNS2EditText.setFocusableInTouchMode(false);
			mDNS2EditText.setFocusable(false);
			mDNS2EditText.setEnabled(false);
		} else {
			mIPAddrEditText.setFocusableInTouchMode(true);
			mIPAddrEditText.setFocusable(true);
			mIPAddrEditText.setEnabled(true);
			mSubnetMaskEditText.setFocusableInTouchMode(true);
			mSubnetMaskEditText.setFocusable(true);
			mSubnetMaskEditText.setEnabled(true);
			mGateWayEditText.setFocusableInTouchMode(true);
			mGateWayEditText.setFocusable(true);
			mGateWayEditText.setEnabled(true);
			mDNS1EditText.setFocusableInTouchMode(true);
			mDNS1EditText.setFocusable(true);
			mDNS1EditText.setEnabled(true);
			mDNS2EditText.setFocusableInTouchMode(true);
			mDNS2EditText.setFocusable(true);
			mDNS2EditText.setEnabled(true);
		}
	}

	/**
	 * Returns 1 only when both device calls succeed. For example, if initNetworkParameter returns
	 * -1, the result is 0 and mConfNetworkData is left as it was. It reads mCurrEyeHomeDevice
	 * without a null check, so callers must make sure a device exists, as refreshView does.
	 */
	private int initConfNetwrokData() {
		int ret;
		if (mScDevice != null) {
			ret = mScDevice.initNetworkParameter(mCurrEyeHomeDevice.getDvrId());
			if (ret < 0) {
				return 0;
			}
			mConfNetworkData = mScDevice
					.getNetworkParameter(mCurrEyeHomeDevice.getDvrId());

			// A null result from getNetworkParameter also clears the snapshot, which makes
			// resetNetworkInfo a no-op.
			return mConfNetworkData == null ? 0 : 1;
		}
		return 0;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.conf_network_save_channels_info:
				saveNetworkInfo();
				break;
			case R.id.conf_network_ref_channels_info:
				refreshView();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Only works on a loaded snapshot; before the first successful load, tapping Save does
	 * nothing.
	 */
	private void saveNetworkInfo() {
		if (mConfNetworkData != null) {
			int selPos = mNetworkTypeSpinner.getSelectedItemPosition();
			// The mode is written before any validation, so it stays changed in the snapshot even
			// when a later check stops the save.
			mConfNetworkData.setNetworkMode(mNetworkTypeSpinner
					.getSelectedItemPosition());
			// Checks run in field order and stop at the first empty field, or address field that
			// holds no IPv4 address, each with its own toast. Fields checked earlier are already written into mConfNetworkData when a later
			// check returns. Disabled fields are checked too, so they rely on the values
			// resetNetworkInfo filled in.
			String temp = mClientPortEditText.getText().toString().trim();
			if ("".equals(temp)) {
				showToast(R.string.save_network_client_port_null);
				return;
			}
			try {
				// "8080" becomes port 8080. Text that is not a number, or is too large for an int
				// such as "99999999999", throws NumberFormatException and shows msg_save_failed.
				mConfNetworkData.setPort(Integer.valueOf(temp));
			} catch (NumberFormatException e) {
				showToast(R.string.msg_save_failed);
				return;
			}

			temp = mHttpPortEditText.getText().toString().trim();
			if ("".equals(temp)) {
				showToast(R.string.save_network_http_port_null);
				return;
			}
			try {
				mConfNetworkData.setWebPort(Integer.valueOf(temp));
				// The mobile port always takes the HTTP port value, since its own field is never
				// shown.
				mConfNetworkData.setMobilePort(Integer.valueOf(temp));
			} catch (NumberFormatException e) {
				showToast(R.string.msg_save_failed);
				return;
			}

			temp = mIPAddrEditText.getText().toString().trim();
			if (!AppUtil.checkStrIsIP(temp)) {
				showToast(R.string.save_network_ip_addr_null);
				return;
			}
			// checkStrIsIP has already accepted the text, so it is converted to the byte form used
			// by the snapshot.
			mConfNetworkData.setIpAddress(AppUtil.IPStrToByte(temp));

			temp = mSubnetMaskEditText.getText().toString().trim();
			if (!AppUtil.checkStrIsIP(temp)) {
				showToast(R.string.save_network_subnet_mask_null);
				return;
			}
			mConfNetworkData.setNetMask(AppUtil.IPStrToByte(temp));

			temp = mGateWayEditText.getText().toString().trim();
			if (!AppUtil.checkStrIsIP(temp)) {
				showToast(R.string.save_network_gateway_null);
				return;
			}
			mConfNetworkData.setGateway(AppUtil.IPStrToByte(temp));

			temp = mDNS1EditText.getText().toString().trim();
			if (!AppUtil.checkStrIsIP(temp)) {
				showToast(R.string.save_network_dns1_null);
				return;
			}
			mConfNetworkData.setDns1(AppUtil.IPStrToByte(temp));

			temp = mDNS2EditText.getText().toString().trim();
			if (!AppUtil.checkStrIsIP(temp)) {
				showToast(R.string.save_network_dns2_null);
				return;
			}
			mConfNetworkData.setDns2(AppUtil.IPStrToByte(temp));

			// UPnP is stored as the spinner position, matching how resetNetworkInfo selects it.
			mConfNetworkData.setUseUPNP(mUPNPSpinner
					.getSelectedItemPosition());
			// Only the credentials for the chosen type are written. Fields for the other types
			// keep the values loaded from the device.
			if (selPos == 1) {
				mConfNetworkData.setpPPOEuser(mUserNameEditText.getText()
						.toString().trim().getBytes());
				mConfNetworkData.setPassword(mPasswdEditText.getText()
						.toString().trim().getBytes());
			} else if (selPos == 3) {
				mConfNetworkData.setApn(mANPEditText.getText().toString()
						.trim().getBytes());
				mConfNetworkData.setDialCode(mDialCodeEditText.getText()
						.toString().trim().getBytes());
				mConfNetworkData.setWirelessPwd(m3GPasswdEditText.getText()
						.toString().trim().getBytes());
				mConfNetworkData.setWirelessUser(m3GUserNameEditText.getText()
						.toString().trim().getBytes());
			}
			// The device write runs off the main thread. The handler treats a negative return code
			// as failure and any other value as success.
			waitDialog.show();
			new Thread() {
				@Override
				public void run() {
					int ret = mScDevice.setNetworkParameter(
							mCurrEyeHomeDevice.getDvrId(), mConfNetworkData);
					mHandler.sendMessage(mHandler.obtainMessage(
							Intents.ACTION_SAVE_CONF_DATA, ret, 0));
				}
			}.start();
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; it reaches the activity only
	 * through the weak reference.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfNetworkActivity> mWeakReference;

		public ProcessHandler(ConfNetworkActivity confNetworkActivity) {
			mWeakReference = new WeakReference<ConfNetworkActivity>(
					confNetworkActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Becomes null once the activity has been collected, and the message is then dropped
			// silently.
			ConfNetworkActivity mConfNetworkActivity = mWeakReference.get();
			if (mConfNetworkActivity != null) {
				switch (msg.what) {
				case Intents.ACTION_GET_CONF_NETWORK_DATA:
					mConfNetworkActivity.waitDialog.dismiss();
					mConfNetworkActivity.resetNetworkInfo();
					// The refresh result uses 0 for failure, while the save result below uses any
					// negative value, following the two methods that produce them.
					if (msg.arg1 == 0) {
						mConfNetworkActivity
								.showToast(R.string.msg_refresh_failed);
					}
					break;
				case Intents.ACTION_SAVE_CONF_DATA:
					mConfNetworkActivity.waitDialog.dismiss();
					if (msg.arg1 < 0) {
						mConfNetworkActivity
								.showToast(R.string.save_network_data_fail);
					} else {
						mConfNetworkActivity
								.showToast(R.string.save_network_data_successful);
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
