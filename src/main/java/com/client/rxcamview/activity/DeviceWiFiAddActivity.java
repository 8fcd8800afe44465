/*
 * Collects a device's P2P id, name, login and the Wi-Fi SSID and password, then sends the Wi-Fi
 * credentials through the native smart-connection library so the device can join that network. A
 * click shows a 90-second countdown dialog and starts a timer task that runs every second. Until
 * viewInfoUpdate has stored a flag of 1, the task asks SCDevice to search for the P2P id; once it
 * has, the task posts a success message. ProcessHandler then opens DeviceAddActivity with the
 * entered values and the reported port. If the countdown runs out first, it stops everything and
 * shows a toast. Observer registration with DataUpdater is paired between onResume and onStop, and
 * onDestroy ends the timer and the smart connection through stopTask.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.client.rxcamview.ElianNative;
import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.TimeDownDialog;
import com.client.rxcamview.customwidget.TimerCountdownView;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.DataObserver;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceWiFiAddActivity extends AppBaseActivity implements
		DataObserver {
	private static final String TAG = DeviceWiFiAddActivity.class
			.getSimpleName();

	private static final String Custom = "80581492";

	private int mWidth = 0;
	private int mHeight = 0;
	private Button mStartconnectBtn;
	private String ssid;
	private EditText mDevicenameText, mUsrNameText, mUsrPasswordText,
			mSsidText, mWifipasswordText, mP2pidText;
	private int mDevicesCount = 0;
	private String wifipassword;
	private String p2pid;
	private String devname;
	private String username;
	private String userpassword;
	private WifiManager mWifiManager;
	private int port;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;

	private ElianNative elian;
	private TimeDownDialog mWaitDialog;
	/**
	 * Passed as the last argument of StartSmartConnection and set to the same value again on each
	 * click.
	 */
	private byte mAuthMode = 7;

	private Timer timer;
	private TimerTask task;
	/**
	 * Last flag reported through viewInfoUpdate for any update type; MyTask treats the value 1 as
	 * the device having answered.
	 */
	private long flag1;
	int ret;
	/**
	 * Shared by the click handler, the countdown listener and the timer task, each of which
	 * overwrites it before posting.
	 */
	private Message msg;

	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_wifidevice_item);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mWidth = metric.widthPixels;
		mHeight = metric.heightPixels;

		// Created here for the first click; stopTask cancels and nulls it, and a later click
		// builds a new one.
		timer = new Timer();
		elian = new ElianNative();
		initView();
		initWaitDialog();
		initManagers();
		setHeadListener();
	}

	protected void onResume() {
		// Registration lets viewInfoUpdate receive port and flag updates while the screen is
		// visible; onStop undoes it.
		mDataUpdater.registerObserver(this);
		super.onResume();
	}

	private void initWaitDialog() {
		if (mWaitDialog == null) {
			mWaitDialog = new TimeDownDialog(this);
		}
	}

	private void initView() {
		mP2pidText = (EditText) findViewById(R.id.dev_p2pid_name);
		// The launching intent must carry extras with a "p2pid" entry, which prefills the P2P id
		// field.
		Bundle bundle = this.getIntent().getExtras();
		String p2pid = bundle.getString("p2pid");
		mP2pidText.setText(p2pid);

		mDevicenameText = (EditText) findViewById(R.id.devicename_text);
		SharedPreferences sp = this.getSharedPreferences("devices_count",
				Context.MODE_PRIVATE);
		// The stored count defaults to 0, so the first default name ends in 1; with a stored count
		// of 2 the name ends in 3.
		mDevicesCount = sp.getInt("count", 0);

		String devName = getString(R.string.dvr_def_name) + (mDevicesCount + 1);
		mDevicenameText.setText(devName);

		mUsrNameText = (EditText) findViewById(R.id.username_text);
		mUsrPasswordText = (EditText) findViewById(R.id.userpassword_text);
		mSsidText = (EditText) findViewById(R.id.ssidname_text);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			String mConnectedSsid = wifiInfo.getSSID();
			int iLen = mConnectedSsid.length();
			// Prefill the SSID field with the connected network, without quotes
			if (iLen != 0) {
				// getSSID reports a named network wrapped in quotes, so "\"Home\"" becomes "Home"
				// before it fills the field.
				if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
					mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
				}
				mSsidText.setText(mConnectedSsid);
			}
		}

		mWifipasswordText = (EditText) findViewById(R.id.wifipassword_text);
		mStartconnectBtn = (Button) findViewById(R.id.startconnect_btn);
		mStartconnectBtn.setOnClickListener(onStartConnectClickListener);

	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {

	}

	@Override
	public void viewInfoUpdate(int type, int port, byte[] MacAddr, byte[] Id,
			byte[] DevType, byte[] DevVersion, byte[] Ip, byte[] NetMask,
			byte[] Gateway, byte[] DeviceName) {

	}

	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId,
			int channel, long flag) {
		if (type == Intents.PROCESS_WIFI_LOGIN) {
			// The data of a Wi-Fi login update is kept as the port and later passed to
			// DeviceAddActivity as the "port" extra.
			port = data;
		}
		flag1 = flag;
	}

	private void initManagers() {
		if (mHandler == null) {
			// The handler only weakly references this activity, so messages still queued after the
			// screen is gone are dropped.
			mHandler = new ProcessHandler(this);
		}

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}
	}

	/**
	 * Runs on the main thread and turns messages from the timer thread and the countdown listener
	 * into UI work.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<DeviceWiFiAddActivity> mWeakReference;

		public ProcessHandler(DeviceWiFiAddActivity activity) {
			mWeakReference = new WeakReference<DeviceWiFiAddActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DeviceWiFiAddActivity mDeviceWiFiAddActivity = mWeakReference
					.get();
			if (mDeviceWiFiAddActivity != null) {
				switch (msg.what) {
				// device found: continue with the regular device add screen
				case Intents.ADD_WIFI_DEVICE_SUCCESS:
					Intent intent = new Intent();
					intent.putExtra("p2pid", mDeviceWiFiAddActivity.p2pid);
					intent.putExtra("devname", mDeviceWiFiAddActivity.devname);
					intent.putExtra("username",
							mDeviceWiFiAddActivity.username);
					intent.putExtra("userpassword",
							mDeviceWiFiAddActivity.userpassword);
					intent.putExtra("isWifiLogin", true);
					intent.putExtra("port", mDeviceWiFiAddActivity.port);
					intent.setClass(mDeviceWiFiAddActivity,
							DeviceAddActivity.class);
					mDeviceWiFiAddActivity.startActivity(intent);
					// The timer and smart connection are stopped, and the dialog dismissed, before
					// this screen finishes, so no further search or success message follows the
					// hand-off.
					mDeviceWiFiAddActivity.stopTask();
					mDeviceWiFiAddActivity.mWaitDialog.dismiss();
					mDeviceWiFiAddActivity.finish();
					break;
				// smart connection started
				case Intents.SEARCH_WIFI_DEVICE_DELAY:
					break;
				// countdown expired
				case Intents.SEARCH_WIFI_DEVICE_FAIL:
					mDeviceWiFiAddActivity.stopTask();
					mDeviceWiFiAddActivity.mWaitDialog.dismiss();
					Toast.makeText(mDeviceWiFiAddActivity,
							mDeviceWiFiAddActivity.getString(R.string.no_wifi_device),
							Toast.LENGTH_SHORT).show();
					return;
				default:
					return;
				}
				// Only cases that break reach this call; for the delay message it sends the first
				// search for the entered P2P id about two seconds after the smart connection
				// started.
				mDeviceWiFiAddActivity.mScDevice.searchDev(
						mDeviceWiFiAddActivity.p2pid, 0);
			}
		}
	}

	View.OnClickListener onStartConnectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			p2pid = mP2pidText.getText().toString();
			// Fields are checked in order, and the first empty one stops the click with a toast;
			// the user password is the only field that may stay empty.
			if (p2pid == null || "".equals(p2pid)) {
				Toast.makeText(getApplicationContext(),
						"P2PID must not empty!", Toast.LENGTH_SHORT).show();
				return;
			}
			devname = mDevicenameText.getText().toString();
			if (devname == null || "".equals(devname)) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.label_device_name_placeholder),
						Toast.LENGTH_SHORT).show();
				return;
			}
			username = mUsrNameText.getText().toString();
			if (DeviceWiFiAddActivity.this.username == null
					|| "".equals(DeviceWiFiAddActivity.this.username)) {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.user_name_not_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			ssid = mSsidText.getText().toString();
			if (ssid == null || "".equals(ssid)) {
				Toast.makeText(getApplicationContext(),
						"SSID must not empty!", Toast.LENGTH_SHORT).show();
				return;
			}

			userpassword = mUsrPasswordText.getText().toString();

			wifipassword = mWifipasswordText.getText().toString();
			if (wifipassword == null || "".equals(wifipassword)) {
				Toast.makeText(getApplicationContext(),
						"wifi password must not empty!", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			mWaitDialog.timedownview.addCountdownTimerListener(litener);
			// The countdown runs for 90 units; when it arrives, onTimeArrive posts the failure
			// message.
			mWaitDialog.timedownview.setMaxTime(90);
			mWaitDialog.timedownview.updateView();
			mWaitDialog.show();
			elian.InitSmartConnection(null, 0, 1);
			mAuthMode = 7;
			// The delayed first search is queued only when the start call returns 0; the
			// per-second timer is scheduled whatever it returns.
			ret = elian.StartSmartConnection(ssid, wifipassword, Custom, mAuthMode);
			if (ret == 0) {
				if (mHandler != null) {
					msg = mHandler.obtainMessage();
					msg.what = Intents.SEARCH_WIFI_DEVICE_DELAY;
					mHandler.sendMessageDelayed(msg, 2000);
				}
			}

			if (timer == null) {
				timer = new Timer();
			}
			if (task == null) {
				task = new MyTask();
			}
			// The first run comes after one second, then once per second until stopTask cancels
			// it.
			timer.schedule(task, 1000, 1000);
		};

	};

	TimerCountdownView.CountdownTimerListener litener = new TimerCountdownView.CountdownTimerListener() {

		@Override
		public void onCountDown(String time) {
			mWaitDialog.time.setText(time);
		}

		@Override
		public void onTimeArrive(boolean is) {
			// An arrival reported with false is ignored, so only a true arrival ends the search as
			// failed.
			if (null == mHandler || !is) {
				return;
			}
			msg = mHandler.obtainMessage();
			msg.what = Intents.SEARCH_WIFI_DEVICE_FAIL;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Nulls both fields after cancelling, so a second call does nothing and the next click builds
	 * fresh ones. A task exists only after a click started the smart connection, which stops too.
	 */
	public void stopTask() {
		if (task != null) {
			task.cancel();
			task = null;
			elian.StopSmartConnection();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Runs on the Timer's thread, so it posts to mHandler instead of touching views. Success is
	 * signalled only by flag1 equal to 1; any other value triggers another search.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			if (flag1 == 1) {
				if (null != mHandler) {
					msg = mHandler.obtainMessage();
					msg.what = Intents.ADD_WIFI_DEVICE_SUCCESS;
					mHandler.sendMessage(msg);
				}

			} else {
				mScDevice.searchDev(p2pid, 0);
			}

		}
	}

	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.devicewifiadd_head);
		mHead.setTitle(R.string.undo, R.string.title_wifi_device);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onStop() {
		// Paired with the registration in onResume, so updates stop arriving while the screen is
		// not visible.
		mDataUpdater.unRegisterObserver(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here ensures no timer task runs after the activity is destroyed.
		stopTask();
		super.onDestroy();
	}
}
