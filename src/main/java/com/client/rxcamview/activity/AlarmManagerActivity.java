/*
 * Lists every stored device with its connection state, its IP address or push id, and a switch
 * that turns alarm push on or off for it. onResume registers a local broadcast receiver, hands a
 * fresh ProcessHandler to DevicesManager, and rebuilds groupList, a list of device names that the
 * adapter resolves back to devices by name. Toggling a switch checks the device's login state and
 * push settings, then starts PushRegisterIntentService with an enable or disable action.
 * Broadcasts from the bind and unbind work show or dismiss waitDialog or refresh the rows.
 * Messages on the handler add newly connected devices to the list.
 */
package com.client.rxcamview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.Switch;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.service.PushRegisterIntentService;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.CrashApplication;
import com.client.rxcamview.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlarmManagerActivity extends AppBaseActivity {

	private static final String TAG = AlarmManagerActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance: set true in onResume and false in onStop.
	 */
	public static boolean isOnLine = false;
	private DevicesManager devManager;
	private CrashApplication application;
	private DeviceAdapter deviceAdapter;
	private ListView listView;
	/**
	 * Device names in row order. Rows find their device by name through devManager, so each name
	 * is used as a key. refreshDevicesData skips names already present, but getDevices adds every
	 * name as it comes.
	 */
	private List<String> groupList = new ArrayList<String>();
	private ArrayAdapter pushPlatformAdapter;
	private ArrayList<String> pushPlatformList;
	/**
	 * Replaced on each onResume and passed to devManager, then cleared in onPause and onDestroy.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_manager);
		// The cast throws ClassCastException if the application object is not a CrashApplication.
		application = (CrashApplication) getApplication();
		devManager = DevicesManager.getInstance(this);
		listView = (ListView) findViewById(R.id.alarmlistview);
		setHeadListener();
	}

	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.alarm_manager_head);
		mHead.setTitle(R.string.undo, R.string.push_set, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Appends the name of the device with this dvrId if it is not already listed. For example,
	 * with ["A","B"], a device named "B" changes nothing and one named "C" gives ["A","B","C"]. An
	 * unknown dvrId, where the lookup returns null, leaves the list unchanged. The empty-list
	 * branch gives the same result the loop would.
	 */
	private void refreshDevicesData(int dvrId) {
		int deviceNum = groupList.size();
		EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
		if (eyeHomeDevice != null) {
			if (deviceNum != 0) {
				boolean isExist = false;
				for (int i = 0; i < deviceNum; i++) {
					String devName = groupList.get(i);
					if (eyeHomeDevice.getDeviceName().equals(devName)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					groupList.add(eyeHomeDevice.getDeviceName());
				}
			} else {
				groupList.add(eyeHomeDevice.getDeviceName());
			}

		}
	}

	/**
	 * Rebuilds the list from scratch in the order getAllDevices returns. A null array leaves the
	 * list empty.
	 */
	private void getDevices() {
		groupList.clear();
		EyeHomeDevice[] devices = devManager.getAllDevices();
		if (devices != null) {
			for (int i = 0; i < devices.length; i++) {
				EyeHomeDevice eyeHomeDevice = devices[i];
				groupList.add(eyeHomeDevice.getDeviceName());
			}
		}
	}

	private void changeState() {
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		isOnLine = true;
		application.addActivity(this);
		// The handler holds the activity only through a WeakReference, so a message that arrives
		// after the activity has been collected is dropped.
		handler = new ProcessHandler(this);

		// Guarded by isRegister, so once registration has happened, later resumes do not register
		// the receiver again.
		initBroadcastReceiver();

		// Created once and reused on later resumes. Only its data is refreshed.
		if (deviceAdapter == null) {
			deviceAdapter = new DeviceAdapter(this);
		}

		devManager.setAddDevHandler(handler);
		listView.setAdapter(deviceAdapter);
		// The list must be rebuilt before changeState, so that notifyDataSetChanged makes the rows
		// read the new names.
		getDevices();
		changeState();
		checkPushStateAndShowDialog();
		checkPlayServices();
		super.onResume();
	}

	@Override
	protected void onPause() {
		handler = null;
		super.onPause();
	}

	/**
	 * One row per entry of groupList. getItem returns the position itself rather than a device.
	 */
	class DeviceAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView devStatusImg;
			TextView deviceText;
			TextView deviceipText;
			Switch pushSwitcher;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row keeps its ViewHolder in the view tag, so the child lookups only run
			// when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alarm_listview_item, null);
				holder = new ViewHolder();
				holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView) convertView.findViewById(R.id.alarm_device_name_text);
				holder.deviceipText = (TextView) convertView.findViewById(R.id.alarm_deviceip);
				holder.pushSwitcher = (Switch) convertView.findViewById(R.id.alarm_push_switch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is reset on every bind, because a recycled switch may last have shown
			// another row. The shared listener reads this tag to find the device.
			holder.pushSwitcher.setTag(position);

			// This assumes every listed name still resolves to a device; a null result would fail
			// on the next line.
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupList.get(position));
            holder.deviceText.setText(dev.getDeviceName());
            String infoText;
            // A device not using a DDNS id shows "<IP label>:<address>"; otherwise it shows
            // "<device id label>:<push id>".
            if (!dev.isUseDDNSid()) {
                infoText = getString(R.string.label_ip_address) + ":" + dev.getDeviceIP();
            } else {
                infoText = getString(R.string.label_device_id) + ":" + dev.getPushId();
            }
			holder.deviceipText.setText(infoText);

			// Only a logged-in device gets an enabled switch and the "on" status image.
			if (dev.isLogined()) {
				holder.pushSwitcher.setEnabled(true);
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_on);
			} else {
				holder.pushSwitcher.setEnabled(false);
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
			}

			// While waitDialog is showing, the switch is not reset from the stored push flag, so
			// it keeps the state the user chose until the bind or unbind ends.
			if (!waitDialog.isShowing()) {
				holder.pushSwitcher.setChecked(dev.isUsedPush());
			}

			// Every row shares this one listener instance; it tells rows apart by the position
			// tag.
			holder.pushSwitcher.setOnCheckedChangeListener(onCheckedChangeListener);

			return convertView;
		}
	}
	
	/**
	 * Checks whether the device can take the requested push change. If not, it shows a toast and
	 * refreshes the rows, which rebinds each switch to its stored state. If it can, it sends the
	 * request to PushRegisterIntentService.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag holds the position of the row the switch was last bound to.
			int position = (Integer) (buttonView.getTag());
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupList.get(position));
			
			// Only turning push on is refused for an offline device. Turning it off goes on to the
			// service.
			if(!dev.isLogined() && isChecked){
				showToast(R.string.msg_connect_failed);
				if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
			} else {
				// This branch runs when there is no login response or the push type is
				// PUSH_TYPE_TK. It then needs a push id, and rejects null, the empty string and
				// the literal text "null".
				if (!(dev.getLoginRsp() != null && dev.getLoginRsp().getPushType() != Intents.PUSH_TYPE_TK)) {
					// 机器未给出推送类型
					if (null == dev.getPushId() || dev.getPushId().equals("") || dev.getPushId().equals("null")) {
						// 机器未给手机id....
						showToast(R.string.push_notsupport);
						// 阻止点击
						if (deviceAdapter != null) {
							deviceAdapter.notifyDataSetChanged();
						}
						return;
					}
				} else {
					// 机器给出了推送类型
					if (dev.getLoginRsp() != null && dev.getLoginRsp().getPushType() == Intents.PUSH_TYPE_BD) {
						// A PUSH_TYPE_BD device needs Utils.hasBind to be true and a non-empty
						// token held by the service before any request is sent.
						if (!Utils.hasBind(AlarmManagerActivity.this) || PushRegisterIntentService.baiduToken == null
								|| PushRegisterIntentService.baiduToken.equals("") ) {
							showToast(R.string.baidu_init_error_msg);
							if (deviceAdapter != null) {
								deviceAdapter.notifyDataSetChanged();
							}
							return;
						}
					} else {
						// Any other push type refreshes the rows here but still goes on to send
						// the request.
						if (deviceAdapter != null) {
							deviceAdapter.notifyDataSetChanged();
						}
					}
				}
				
				Intent action = new Intent(AlarmManagerActivity.this, PushRegisterIntentService.class);
				Bundle bundle = new Bundle();
				
				// For PUSH_TYPE_BD, the id sent is the device MAC address decoded from bytes as
				// UTF-8. Otherwise it is the device's push id.
				if (dev.getLoginRsp() != null && dev.getLoginRsp().getPushType() == Intents.PUSH_TYPE_BD) {
					bundle.putString("pushid", AppUtil.byteToUTF8Str(dev.getLoginRsp().getMacAddr()));
				} else {
					bundle.putString("pushid", dev.getPushId());
				}
				// With no login response, the push type is sent as 0.
				bundle.putInt("pushtype", dev.getLoginRsp() != null ? dev.getLoginRsp().getPushType() : 0);
				
				bundle.putString("devicename", dev.getDeviceName());
				bundle.putInt("dvrId", dev.getDvrId());
				// A request is sent only when the switch differs from the stored flag. For
				// example, isChecked true with isUsedPush already true sends nothing, so rebinding
				// a row does not send a duplicate request.
				if (isChecked) {
					// 开启推送	
					if(dev.isUsedPush() == false)
					{						
						action.putExtras(bundle);
						action.setAction("com.raysharp.intent.action.ENABLE_DEVICE_PUSH");
						startService(action);
					}
				} else {
					//关闭推送
					if(dev.isUsedPush())
					{
						// The disable request carries del_flag set to false.
						bundle.putBoolean("del_flag", false);
						action.putExtras(bundle);
						action.setAction("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
						startService(action);
					}
				}
			}			
		}
	};

	/* 设置适配器内容 */
	private void setpushPlatformAdapter() {
		// Built only on the first call: a single-choice list whose entry 0 is the TK platform
		// label and entry 1 is the BD platform label.
		if (pushPlatformAdapter == null) {
			pushPlatformList = new ArrayList<String>();
			pushPlatformList.add(getString(R.string.tutk_push_platform));
			pushPlatformList.add(getString(R.string.baidu_push_platform));
			pushPlatformAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, pushPlatformList);

		}
	}

	private void checkPushStateAndShowDialog() {
	}

	@Override
	public void onStop() {
		isOnLine = false;
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		application.removeActivity(this);
		handler = null;
		super.onDestroy();
	}

	/**
	 * Shows a toast and returns false when Google Play services does not report SUCCESS. It
	 * returns true otherwise.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			showToast(R.string.no_play_services);
			return false;
		}
		return true;
	}

	@Override
	protected void initBroadcastReceiver() {
		// The receiver, filter and LocalBroadcastManager are each created only if still null. The
		// actions are added and the receiver registered only while isRegister is false.
		if (!isRegister) {
			if (mBroadcastReceiver == null) {
				mBroadcastReceiver = new LocalBroadcastReceiver();
			}
			if (mIntentFilter == null) {
				mIntentFilter = new IntentFilter();
			}
			if (mLocalBroadcastManager == null) {
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
			}
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_BIND_START");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_BIND_END");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_START");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_END");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_BIND_SUCCESSFUL");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_BIND_FAIL");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL");
			mIntentFilter.addAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");
			mIntentFilter.addAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
			isRegister = true;
		}
	}

	//自定义的广播接收到账，处理一些ui，比如显示等待框
	class LocalBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Start actions show waitDialog and end actions dismiss it. Fail actions rebind the
			// rows so the switches go back to their stored state. SHOW_ALARM_DIALOG passes the
			// intent to showNotificationDialog.
			if (intent.getAction().equals("com.raysharp.intent.action.DEVICE_BIND_START") || intent.getAction().equals("com.raysharp.intent.action.DEVICE_UNBIND_START")) {
				waitDialog.show();
			} else if (intent.getAction().equals("com.raysharp.intent.action.DEVICE_BIND_END") || intent.getAction().equals("com.raysharp.intent.action.DEVICE_UNBIND_END")) {
				waitDialog.dismiss();
			} else if (intent.getAction().equals("com.raysharp.intent.action.DEVICE_BIND_FAIL") || intent.getAction().equals("com.raysharp.intent.action.DEVICE_UNBIND_FAIL")) {
				if (null != deviceAdapter) {
					deviceAdapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals("com.raysharp.intent.action.SHOW_ALARM_DIALOG")) {
				showNotificationDialog(intent);
			}
		}
	}
	
	/**
	 * Static, so it holds no implicit reference to the activity. It reaches the activity only
	 * through the weak reference and ignores messages once that reference has been cleared.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<AlarmManagerActivity> mWeakReference;

		public ProcessHandler(AlarmManagerActivity alarmManagerActivity) {
			mWeakReference = new WeakReference<AlarmManagerActivity>(alarmManagerActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmManagerActivity mAlarmManagerActivity = mWeakReference.get();
			if (mAlarmManagerActivity != null) {
				switch (msg.what) {
				// A connection success and a connection failure are handled the same way: arg2 is
				// taken as the dvrId whose name is added if missing, then the rows are redrawn.
				// Any other message code is ignored.
				case Intents.ADD_DEV_CON_SUCCESSFUL:
				case Intents.ADD_DEV_CON_FAIL:
					mAlarmManagerActivity.refreshDevicesData(msg.arg2);
					if (mAlarmManagerActivity.deviceAdapter != null) {
						mAlarmManagerActivity.deviceAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}

}
