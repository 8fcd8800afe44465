/*
 * Provisions a Wi-Fi camera: the form gathers device id, name, login and Wi-Fi credentials, then a
 * smart-connection broadcast sends the SSID and password while a 90-second countdown dialog runs.
 * A one-second timer keeps asking SCDevice to search for the device until the observer callback
 * viewInfoUpdate sets flag1 to 1, after which the handler stops the timer, closes the dialog and
 * broadcasts a device-list refresh. If the countdown ends first, the handler stops everything and
 * shows a no-device message. The observer is registered while the view is attached to a window,
 * and detaching also stops the timer and the broadcast.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.client.rxcamview.ElianNative;
import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.TimeDownDialog;
import com.client.rxcamview.customwidget.TimerCountdownView;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.DataObserver;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SettingDeviceWifiAddLinearLayout extends BaseLinearLayout
		implements DataObserver {
	private EditText mUsrNameText;
	private EditText mDevicenameText;
	private EditText mSsidText;
	private EditText mP2pidText;
	private Button mStartconnectBtn;
	private Context mContext;
	private EditText mUsrPasswordText;
	private EditText mWifipasswordText;
	private static final String Custom = "80581492";
	int ret;
	/**
	 * Public static, so the last entered values are shared by every instance and by any code
	 * reading them after a connect attempt.
	 */
	public static String p2pid;
	public static String username;
	public static String userpassword;
	public static String wifipassword;
	public static int port;
	public static String devname;
	private String ssid;
	private TimeDownDialog mWaitDialog;
	private ElianNative elian;
	private Timer timer;
	private TimerTask task;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;
	/**
	 * This class only ever sets it to true, on success.
	 */
	public static boolean isIntentSettingDevice = false;
	private int mDevicesCount = 0;
	private byte mAuthMode = 0x07;
	private WifiManager mWifiManager;
	private Handler mHandler = null;
	private Message msg;
	
	public SettingDeviceWifiAddLinearLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.add_wifidevice_item,
				this, true);
		mContext = context;
		mWaitDialog = new TimeDownDialog(mContext);
		elian = new ElianNative();
		initView();
		initManagers();
	}

	public SettingDeviceWifiAddLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The DataUpdater is attached to SCDevice so search results come back through the observer
	 * callbacks below.
	 */
	private void initManagers() {
		if (mHandler == null)
			mHandler = new ProcessHandler(this);
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}
	}

	private void initView() {
		mP2pidText = (EditText) findViewById(R.id.dev_p2pid_name);
		mDevicenameText = (EditText) findViewById(R.id.devicename_text);
		SharedPreferences preferences = mContext.getSharedPreferences(
				"devices_count", Context.MODE_PRIVATE);
		// The default name is the resource text plus the stored count plus one, e.g. a count of 2
		// gives a name ending in 3.
		mDevicesCount = preferences.getInt("count", 0);
		String devName = mContext.getString(R.string.dvr_def_name)
				+ (mDevicesCount + 1);
		mDevicenameText.setText(devName);
		mUsrNameText = (EditText) findViewById(R.id.username_text);
		mUsrPasswordText = (EditText) findViewById(R.id.userpassword_text);
		mSsidText = (EditText) findViewById(R.id.ssidname_text);
		mWifiManager = (WifiManager) getContext().getSystemService(
				Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
			String mConnectedSsid = WifiInfo1.getSSID();
			int iLen = mConnectedSsid.length();
			// an empty SSID only skips prefilling, the rest of the view still needs setting up
			if (iLen != 0) {
				// Android reports UTF-8 SSIDs wrapped in double quotes; the 6-character quoted
				// Home becomes Home via substring(1, 5).
				if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\""))
					mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
				mSsidText.setText(mConnectedSsid);
			}
		}
		mWifipasswordText = (EditText) findViewById(R.id.wifipassword_text);
		mStartconnectBtn = (Button) findViewById(R.id.startconnect_btn);
		mStartconnectBtn.setOnClickListener(onStartConnectClickListener);
	}

	View.OnClickListener onStartConnectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first empty field; the device login password is
			// the only field allowed to be empty.
			p2pid = mP2pidText.getText().toString();
			if (p2pid == null || "".equals(p2pid)) {
				Toast.makeText(getContext(), "P2PID must not empty!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			devname = mDevicenameText.getText().toString();
			if (devname == null || "".equals(devname)) {
				Toast.makeText(getContext(),
						getResources().getString(R.string.label_device_name_placeholder),
						Toast.LENGTH_SHORT).show();
				return;
			}
			username = mUsrNameText.getText().toString();
			if (username == null || "".equals(username)) {
				Toast.makeText(getContext(),
						getResources().getString(R.string.user_name_not_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			ssid = mSsidText.getText().toString();
			if (ssid == null || "".equals(ssid)) {
				Toast.makeText(getContext(), "SSID must not empty!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			userpassword = mUsrPasswordText.getText().toString();
			wifipassword = mWifipasswordText.getText().toString();
			if (wifipassword == null || "".equals(wifipassword)) {
				Toast.makeText(getContext(), "wifi password must not empty!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The listener is attached before showing, so expiry after 90 seconds reports
			// SEARCH_WIFI_DEVICE_FAIL.
			mWaitDialog.timedownview.addCountdownTimerListener(litener);
			mWaitDialog.timedownview.setMaxTime(90);
			mWaitDialog.timedownview.updateView();
			mWaitDialog.show();
			// Cleared before each attempt so a success flag left from an earlier run does not end
			// this one at the first timer tick.
			flag1 = 0;
			elian.InitSmartConnection(null, 0, 1);
			ret = elian.StartSmartConnection(ssid, wifipassword, Custom,
					mAuthMode);
			// A return of 0 schedules one extra search 2 seconds later; the repeating timer below
			// starts either way.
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
			// First tick after 1 second, then every second until stopTask cancels it.
			timer.schedule(task, 1000, 1000);
		}
	};

	public void setWifiP2pID(String ddnsid) {
		mP2pidText.setText(ddnsid);
	}

	/**
	 * Runs on the Timer thread: a flag1 of 1 posts success to the handler, any other value
	 * triggers another search for the entered P2PID.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {

			if (flag1 == 1) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ADD_WIFI_DEVICE_SUCCESS;
					mHandler.sendMessage(msg);
				}
			} else {
				mScDevice.searchDev(p2pid, 0);
			}

		}
	}

	/**
	 * A cancelled TimerTask or Timer cannot be scheduled again, so both are dropped to let the
	 * next click build fresh ones; the smart connection is stopped only when a task existed.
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

	static class ProcessHandler extends Handler {
		WeakReference<SettingDeviceWifiAddLinearLayout> mWeakReference;
		public ProcessHandler(SettingDeviceWifiAddLinearLayout mSettingDeviceWifiAddLinearLayout) {
			mWeakReference = new WeakReference<SettingDeviceWifiAddLinearLayout>(mSettingDeviceWifiAddLinearLayout);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingDeviceWifiAddLinearLayout mSettingDeviceWifiAddLinearLayout = mWeakReference
					.get();
			if (mSettingDeviceWifiAddLinearLayout != null) {
				switch (msg.what) {
				// Success also sends a local REFRESH_DEV_MSG broadcast so listeners reload their
				// device list, then searches once more.
				case Intents.ADD_WIFI_DEVICE_SUCCESS:
					mSettingDeviceWifiAddLinearLayout.stopTask();
					mSettingDeviceWifiAddLinearLayout.mWaitDialog.dismiss();
					isIntentSettingDevice = true;
					Intent intent = new Intent();
					intent.setAction("com.raysharp.intent.action.REFRESH_DEV_MSG");
					LocalBroadcastManager.getInstance(
							mSettingDeviceWifiAddLinearLayout.mContext).sendBroadcast(intent);
					mSettingDeviceWifiAddLinearLayout.mScDevice
							.searchDev(p2pid, 0);
					break;
				case Intents.SEARCH_WIFI_DEVICE_DELAY:
					mSettingDeviceWifiAddLinearLayout.mScDevice
							.searchDev(p2pid, 0);
					break;
				case Intents.SEARCH_WIFI_DEVICE_FAIL:
					mSettingDeviceWifiAddLinearLayout.stopTask();
					mSettingDeviceWifiAddLinearLayout.mWaitDialog.dismiss();
					Toast.makeText(
							mSettingDeviceWifiAddLinearLayout.mContext,
							mSettingDeviceWifiAddLinearLayout.mContext
									.getString(R.string.no_wifi_device),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	TimerCountdownView.CountdownTimerListener litener = new TimerCountdownView.CountdownTimerListener() {
		@Override
		public void onCountDown(String time) {
			mWaitDialog.time.setText(time);
		}

		@Override
		public void onTimeArrive(boolean arrive) {
			if (arrive && mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = Intents.SEARCH_WIFI_DEVICE_FAIL;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	public void viewUpdate(int type, int channel, long flag) {
	}

	/**
	 * Written by viewInfoUpdate and read on the Timer thread; volatile makes each write visible to
	 * that thread.
	 */
	private volatile long flag1;

	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel,
			long flag) {
		// Type 5 carries a port in data; every call, whatever its type, overwrites flag1, and only
		// the value 1 counts as success in MyTask.
		if (type == 5) {
			port = data;
		}
		flag1 = flag;
	}

	@Override
	protected void onAttachedToWindow() {
		mDataUpdater.registerObserver(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering and stopping here keeps the timer and the smart connection from outliving
		// the view.
		mDataUpdater.unRegisterObserver(this);
		stopTask();
		super.onDetachedFromWindow();
	}

	@Override
	public void viewInfoUpdate(int type, int port, byte[] MacAddr, byte[] Id,
			byte[] DevType, byte[] DevVersion, byte[] Ip, byte[] NetMask,
			byte[] Gateway, byte[] DeviceName) {

	}
}
