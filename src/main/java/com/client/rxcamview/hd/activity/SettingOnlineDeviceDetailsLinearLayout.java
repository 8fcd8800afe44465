/*
 * Shows the network details of an online device and lets the user add that device to the local
 * device list. The constructor copies the device's values from a Bundle into fields, fills the
 * text boxes from them and wires the add button. On a click, the entered user name and password
 * are combined with those fields. The stored device list is then checked for an entry with the
 * same ID, or the same IP and port, and if none exists a new row goes into the dvr_usr table, the
 * device is registered with the device manager and logged in. A message sent to the caller's
 * Handler then asks for the online device list to be refreshed.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;

public class SettingOnlineDeviceDetailsLinearLayout extends BaseLinearLayout {

	private final static String TAG = SettingOnlineDeviceDetailsLinearLayout.class.getSimpleName();
	private Context mContext;
	private DevicesManager mDevManager = null;
	/**
	 * Snapshot of the stored devices, read again from DevicesManager on each add click and scanned
	 * by both duplicate checks.
	 */
	private EyeHomeDevice[] mAllEyeHomeDevice;
	private DBhelper mDBhelper;
	private Handler mHandler;
	/**
	 * Device built by saveDeviceInfo and then passed to loginDev; it stays null until the first
	 * save.
	 */
	private EyeHomeDevice mCurrDevice;
	private int mDevicesCount = 0;
	private String MacAddr;
	private String DevVersion;
	private String NetMask;
	private String Gateway;
	private String Iporid;
	/**
	 * A value of 1 means Iporid holds a DDNS ID; any other value means it holds an IP address.
	 */
	private int type;
	private int port;
	private String Username;
	private String Password;
	/**
	 * Name taken from the Bundle; the duplicate checks may replace it with a numbered variant
	 * before saving.
	 */
	private String DeviceName;
	private Button btn_AddDevice;
	private EditText MacAddr_text;
	private EditText DevVersion_text;
	private EditText Gateway_text;
	private EditText Iporid_text;
	private EditText NetMask_text;
	private EditText Password_text;
	private EditText Username_text;
	private EditText Port_text;
	/**
	 * Count of stored devices plus one, written as the last column of the inserted row.
	 */
	private int devicesIndex;

	public SettingOnlineDeviceDetailsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so a Bundle without "port" shows port 0; with a
	 * null Bundle every string stays null and port stays 0.
	 */
	public SettingOnlineDeviceDetailsLinearLayout(Context context, Bundle bundle, Handler handler) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.online_device_details, this, true);
		mContext = context;
		mHandler = handler;
		if (bundle != null) {
			port = bundle.getInt("port");
			MacAddr = bundle.getString("MacAddr");
			Iporid = bundle.getString("Iporid");
			type = bundle.getInt("type");
			DevVersion = bundle.getString("DevVersion");
			NetMask = bundle.getString("NetMask");
			Gateway = bundle.getString("Gateway");
			DeviceName = bundle.getString("DeviceName");
		}
		// The managers must exist before the click handler runs, so they are set up before the
		// view.
		initManagers();
		initView();
	}

	private void initView() {
		MacAddr_text = (EditText)this.findViewById(R.id.mac_address_text);
		DevVersion_text = (EditText)this.findViewById(R.id.software_version_text);
		Iporid_text = (EditText)this.findViewById(R.id.iporid_text);
		NetMask_text = (EditText)this.findViewById(R.id.subnet_mask_text);
		Gateway_text = (EditText)this.findViewById(R.id.gateway_text);
		Port_text = (EditText)this.findViewById(R.id.port_text);
		Username_text = (EditText)this.findViewById(R.id.username_text);
		Password_text = (EditText)this.findViewById(R.id.password_text);
		MacAddr_text.setText(MacAddr);
		DevVersion_text.setText(DevVersion);
		Iporid_text.setText(Iporid);
		NetMask_text.setText(NetMask);
		Gateway_text.setText(Gateway);
		// The port is converted to a String because setText(int) would treat the number as a
		// resource id.
		Port_text.setText(String.valueOf(port));
		btn_AddDevice = (Button)this.findViewById(R.id.adddevice_btn);
		btn_AddDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Username = Username_text.getText().toString();
				Password = Password_text.getText().toString();
				// An empty user name stops the add and shows a toast; the password may be empty.
				if (Username != null && !"".equals(Username)) {
					EyeHomeDevice dev = new EyeHomeDevice();
					dev.setDeviceName(DeviceName);
					dev.setDevicePort(port);
					dev.setUsrName(Username);
					dev.setUsrPassword(Password);
					if (type == 1) {
						dev.setUseDDNSid(true);
						dev.setDdnsid(Iporid);
					} else {
						dev.setUseDDNSid(false);
						dev.setDeviceIP(Iporid);
					}
					boolean duplicate = false;
					if (dev != null) {
						// With 3 stored devices the new row gets index 4; with none it gets 1.
						mAllEyeHomeDevice = mDevManager.getAllDevices();
						if (mAllEyeHomeDevice == null) {
							devicesIndex = 1;
						} else {
							int Index = mAllEyeHomeDevice.length;
							devicesIndex = Index + 1;
						}
						// The duplicate checks may rewrite DeviceName, so the name is set on dev
						// again after each check.
						if (dev.isUseDDNSid()) {
							duplicate = isDevicIdDuplicate(Iporid, port, dev.getDeviceName());
							if (!duplicate) {
								dev.setDeviceName(DeviceName);
								// saveDeviceInfo must run first because it creates mCurrDevice,
								// the object that loginDev receives.
								saveDeviceInfo(dev);
								mDevManager.loginDev(mCurrDevice);
							}
						} else {
							duplicate = isDevicIpPortDuplicate(Iporid, port, dev.getDeviceName());
							if (!duplicate) {
								dev.setDeviceName(DeviceName);
								saveDeviceInfo(dev);
								mDevManager.loginDev(mCurrDevice);
							}
						}
					}
					if (!duplicate) {
						Toast.makeText(mContext, R.string.msg_add_succeed, Toast.LENGTH_SHORT).show();
						if (mHandler != null) {
							Message mesager = mHandler.obtainMessage();
							mesager.what = Intents.REFRESH_ONLINE_DEVICE_LIST;
							mHandler.sendMessage(mesager);
						}
					} else {
						Toast.makeText(mContext, R.string.msg_online_devexist, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.user_name_not_null), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 判断Id设备是否已存在(ID与端口都相同);名称重复时为设备名追加序号
	 *
	 * @param devid
	 * @param port
	 * @param devicename
	 * @return ID与端口都重复时返回true
	 */
	private boolean isDevicIdDuplicate(String devid, int port, String devicename) {
		// 判断当前设备是否已存在
		if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
			// A stored DDNS device with the same non-empty ID and the same port ends the scan with
			// true. Any stored device whose name equals devicename triggers a rename, whether its
			// ID matches or not. With no saved counter, the default 1 turns "Cam" into "Cam(2)"
			// and stores 2; the next rename gives "Cam(3)". The counter is shared by all names and
			// each match bumps it, so two stored devices named "Cam" in one scan leave "Cam(3)".
			for (EyeHomeDevice dev : mAllEyeHomeDevice) {
					if (dev.isUseDDNSid() && !"".equals(devid) && dev.getDdnsid().equals(devid)) {
						if (port == dev.getDevicePort()) {
							return true;
						} else if (!"".equals(devicename) && dev.getDeviceName().equals(devicename)) {
							SharedPreferences pre = mContext.getSharedPreferences("devicescount", Context.MODE_PRIVATE);
							mDevicesCount = pre.getInt("devicecount", 1);
							DeviceName = devicename + "(" + (mDevicesCount + 1) + ")";
							SharedPreferences.Editor editor = pre.edit();
							editor.putInt("devicecount", mDevicesCount + 1);
							editor.commit();
						}
					} else if (!"".equals(devicename) && dev.getDeviceName().equals(devicename)) {
						SharedPreferences pre = mContext.getSharedPreferences("devicescount", Context.MODE_PRIVATE);
						mDevicesCount = pre.getInt("devicecount", 1);
						DeviceName = devicename + "(" + (mDevicesCount + 1) + ")";
						SharedPreferences.Editor editor = pre.edit();
						editor.putInt("devicecount", mDevicesCount + 1);
						editor.commit();
					}
			}
		}
		return false;
	}

	/**
	 * 判断局域网设备是否已存在(IP与端口都相同);名称重复时为设备名追加序号
	 *
	 * @param deviceip
	 * @param port
	 * @param devicename
	 * @return IP与端口都重复时返回true
	 */
	private boolean isDevicIpPortDuplicate(String deviceip, int port, String devicename) {
		if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
			for (EyeHomeDevice dev : mAllEyeHomeDevice) {
				// Same scan as the ID check, but it matches stored IP-mode devices by IP address
				// and port and renames through the same shared counter.
				if (!dev.isUseDDNSid() && !"".equals(deviceip) && dev.getDeviceIP().equals(deviceip)) {
					if (port == dev.getDevicePort()) {
						return true;
					} else if (!"".equals(devicename) && dev.getDeviceName().equals(devicename)) {
						SharedPreferences pre = mContext.getSharedPreferences("devicescount", Context.MODE_PRIVATE);
						mDevicesCount = pre.getInt("devicecount", 1);
						DeviceName = devicename + "(" + (mDevicesCount + 1) + ")";
						SharedPreferences.Editor editor = pre.edit();
						editor.putInt("devicecount", mDevicesCount + 1);
						editor.commit();
					}
				} else if (!"".equals(devicename) && dev.getDeviceName().equals(devicename)) {
					SharedPreferences pre = mContext.getSharedPreferences("devicescount", Context.MODE_PRIVATE);
					mDevicesCount = pre.getInt("devicecount", 1);
					DeviceName = devicename + "(" + (mDevicesCount + 1) + ")";
					SharedPreferences.Editor editor = pre.edit();
					editor.putInt("devicecount", mDevicesCount + 1);
					editor.commit();
				}
			}
		}
		return false;
	}

	private void saveDeviceInfo(EyeHomeDevice dev) {
		// The name, user and encoded password are escaped for the quoted SQL literals; the ID and
		// IP go through escapeValue so that a null stays null.
		String devname = AppUtil.sqliteEscape(dev.getDeviceName());
		String usrname = AppUtil.sqliteEscape(dev.getUsrName());
		String usrpassword = AppUtil.sqliteEscape(AppUtil.encodeDevPwd(dev.getUsrPassword()));
		String ddnsid = escapeValue(dev.getDdnsid());
		String deviceip = escapeValue(dev.getDeviceIP());
		String strcmd = null;
		mCurrDevice = new EyeHomeDevice();
		if (dev.isUseDDNSid()) {
			// Values are positional for dvr_usr: an empty IP, the port, the credentials, the text
			// null (concatenating a Java null yields "null"), the ID, flag '1' for DDNS mode, the
			// ID again, two zeros and devicesIndex.
			strcmd = "insert into dvr_usr values(null,'" + devname + "','','" + dev.getDevicePort() + "','" + usrname + "','" + usrpassword
					+ "','" + null + "','" + ddnsid + "','1','" + ddnsid + "','0','0','" + devicesIndex + "');";
			mCurrDevice.setDdnsid(dev.getDdnsid());
			mCurrDevice.setUseDDNSid(true);
		} else {
			// IP mode stores the address, an empty ID column and flag '0', and puts whatever
			// getDdnsid returns in the later column, where a null becomes the text null.
			strcmd = "insert into dvr_usr values(null,'" + devname + "','" + deviceip + "','" + dev.getDevicePort() + "','" + usrname + "','"
					+ usrpassword + "','" + null + "','" + "" + "','0','" + ddnsid + "','0','0','" + devicesIndex + "');";
			mCurrDevice.setDeviceIP(dev.getDeviceIP());
			mCurrDevice.setUseDDNSid(false);
		}
		// If the insert throws, the database is copied through AppUtil.copyDatabase and the insert
		// is tried once more; a second failure is not caught.
		try {
			mDBhelper.getSqlDB().execSQL(strcmd);
		} catch (Exception e) {
			AppUtil.copyDatabase(mContext, true);
			mDBhelper.getSqlDB().execSQL(strcmd);
		}
		// Removes the channelinfo rows keyed by this device name, so channel rows left under the
		// same name do not carry over to the new device.
		strcmd = "delete from channelinfo where devicename='" + devname + "';";
		mDBhelper.getSqlDB().execSQL(strcmd);
		mCurrDevice.setPushId(dev.getDdnsid());
		mCurrDevice.setDeviceName(dev.getDeviceName());
		mCurrDevice.setDevicePort(dev.getDevicePort());
		mCurrDevice.setUsrName(dev.getUsrName());
		mCurrDevice.setUsrPassword(dev.getUsrPassword());
		// The database id is looked up by name, so this step must follow the insert.
		mCurrDevice.setDvrId(mDBhelper.getDBid(dev.getDeviceName()));
		// 加入数据管理类中
		mDevManager.insertDevice(mCurrDevice);
	}

	/**
	 * Returns null for null input instead of passing it to sqliteEscape.
	 */
	private static String escapeValue(String value) {
		return value == null ? null : AppUtil.sqliteEscape(value);
	}

	/**
	 * Both managers are singletons; the null checks keep repeated calls from fetching them again.
	 */
	private void initManagers() {
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
	}

	/**
	 * Both lifecycle overrides only delegate to the parent; no work is tied to attach or detach.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Holds the layout through a WeakReference, so a queued message does not keep the layout from
	 * being collected; handleMessage only reads msg.what while the layout is still reachable.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<SettingOnlineDeviceDetailsLinearLayout> mWeakReference;

		public ProcessHandler(SettingOnlineDeviceDetailsLinearLayout SettingDeviceShowQRcodeLinearLayout) {
			mWeakReference = new WeakReference<SettingOnlineDeviceDetailsLinearLayout>(SettingDeviceShowQRcodeLinearLayout);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingOnlineDeviceDetailsLinearLayout mSettingDeviceShowQRcodeLinearLayout = mWeakReference.get();
			if (mSettingDeviceShowQRcodeLinearLayout != null) {
				int what = msg.what;
			}
		}
	}

}
