/*
 * Registers a device found on the network as a saved device, using the address, port and name
 * passed in the launching intent plus a user name and password typed on the page. onCreate reads
 * the extras, and initView shows them and wires the add button. The button handler builds an
 * EyeHomeDevice, checks it against a snapshot of the stored devices with the two duplicate checks,
 * and calls saveDeviceInfo, which writes the dvr_usr row and hands the device to DevicesManager.
 * The duplicate checks can also rename the pending device through the shared DeviceName field and
 * a counter kept in SharedPreferences.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.util.AppUtil;

/**
 * A detail and confirmation page with one action: save the shown device, then broadcast a refresh
 * and close.
 */
public class OnlineDeviceDetailsActivity extends AppBaseActivity {

	private static final String TAG = OnlineDeviceDetailsActivity.class.getSimpleName();
	private Button btn_AddDevice;
	private EditText MacAddr_text, DevVersion_text, Iporid_text, NetMask_text,
			Gateway_text, Port_text, Username_text, Password_text;
	/**
	 * Values copied from the intent extras in onCreate; Username and Password are instead read
	 * from the edit boxes when the add button is pressed.
	 */
	private String MacAddr, DevVersion, Iporid, NetMask, Gateway, DeviceName,
			Username, Password;
	/**
	 * type selects how Iporid is read: 1 means it holds a DDNS id, and any other value means an IP
	 * address.
	 */
	private int port,type;

	private DevicesManager mDevManager = null;
	private DBhelper mDBhelper;
	/**
	 * Snapshot of stored devices taken just before saving; both duplicate checks scan this array,
	 * not the live database.
	 */
	private EyeHomeDevice[] mAllEyeHomeDevice;
	private EyeHomeDevice mCurrDevice;
	/**
	 * Last value read from the "devicecount" preference, used to build the "(n)" suffix for a
	 * clashing name.
	 */
	private int mDevicesCount = 0;
	/**
	 * Row position written as the last column of the dvr_usr insert: stored device count plus one,
	 * or 1 when none are stored.
	 */
	private int devicesIndex;
	/**
	 * When true, all devices are logged in again after a successful add.
	 */
	private boolean isLoginDevice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.online_device_details);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// Managers are fetched before any click can reach saveDeviceInfo, which uses both.
		initManagers();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the strings stay null and port and type stay 0, so the device is treated
		// as an IP device on port 0.
		if (bundle != null) {
			this.port = bundle.getInt("port");
			this.MacAddr = bundle.getString("MacAddr");
			this.Iporid = bundle.getString("Iporid");
			this.type = bundle.getInt("type");
			this.DevVersion = bundle.getString("DevVersion");
			this.NetMask = bundle.getString("NetMask");
			this.Gateway = bundle.getString("Gateway");
			this.DeviceName = bundle.getString("DeviceName");
			isLoginDevice = bundle.getBoolean("isLogin");
		}

		setHeadListener();
		// Must run after the extras are read, since it copies those fields into the text boxes.
		initView();
	}

	private void setHeadListener(){
		mHead = (HeadLayout) findViewById(R.id.online_device_details_head);
		mHead.setTitle(R.string.undo, getResources().getString(R.string.online_device_details), null);
		// Undo only closes the page; nothing is stored.
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	/**
	 * initialize the view of this page.
	 */
	private void initView() {
		MacAddr_text = (EditText) findViewById(R.id.mac_address_text);
		DevVersion_text = (EditText) findViewById(R.id.software_version_text);
		Iporid_text = (EditText) findViewById(R.id.iporid_text);
		NetMask_text = (EditText) findViewById(R.id.subnet_mask_text);
		Gateway_text = (EditText) findViewById(R.id.gateway_text);
		Port_text = (EditText) findViewById(R.id.port_text);
		Username_text = (EditText) findViewById(R.id.username_text);
		Password_text = (EditText) findViewById(R.id.password_text);
		MacAddr_text.setText(MacAddr);
		DevVersion_text.setText(DevVersion);
		Iporid_text.setText(Iporid);
		NetMask_text.setText(NetMask);
		Gateway_text.setText(Gateway);
		// The port is an int, so it is turned into text; it shows "0" when the extra was missing.
		Port_text.setText(String.valueOf(port));
		btn_AddDevice = (Button) findViewById(R.id.adddevice_btn);
		btn_AddDevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
							
				Username = Username_text.getText().toString();
				Password = Password_text.getText().toString();
				// Only the user name is required; an empty password is accepted.
				if (Username == null || "".equals(Username)) {
					
					Toast.makeText(getApplicationContext(),
							OnlineDeviceDetailsActivity.this.getResources().getString(
									R.string.user_name_not_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				EyeHomeDevice dev = new EyeHomeDevice();
				dev.setDeviceName(DeviceName);
				dev.setDevicePort(port);
				dev.setUsrName(Username);
				dev.setUsrPassword(Password);

				if (type==1) {
					dev.setUseDDNSid(true);
					dev.setDdnsid(Iporid);
				} else {
					dev.setUseDDNSid(false);
					dev.setDeviceIP(Iporid);
				}

				if (dev != null) {
					// Refreshed on every click, so the duplicate checks and devicesIndex reflect
					// devices added earlier. With three stored devices, devicesIndex becomes 4.
					mAllEyeHomeDevice = mDevManager.getAllDevices();
					if (mAllEyeHomeDevice == null) {
						devicesIndex = 1;
					}else{
						devicesIndex = mAllEyeHomeDevice.length+1;
					}
					// Only the check that matches the addressing mode decides whether to save.
					// Either check may set DeviceName to a suffixed name, which is then copied
					// into dev before saving.
					if (dev.isUseDDNSid()) {
						// 判断是否存在相同的设备ID
						boolean isDuplication = isDevicIdDuplicate(Iporid,
								port, dev.getDeviceName());
						if (!isDuplication) {
							dev.setDeviceName(DeviceName);
							saveDeviceInfo(dev);
						}
					} else { // 判断是否存在相同的IP和端口
						boolean isDuplication = isDevicIpPortDuplicate(Iporid,
								port, dev.getDeviceName());
						if (!isDuplication) {
							dev.setDeviceName(DeviceName);
							saveDeviceInfo(dev);
						}
					}
				}

				// 重复性验证
				boolean isDuplicationId = isDevicIdDuplicate(Iporid, port,
						dev.getDeviceName());
				boolean isDuplicationIpPort = isDevicIpPortDuplicate(Iporid,
						port, dev.getDeviceName());

				// Runs both checks again against the same pre-insert snapshot, so the new row is
				// not seen. Success is reported only when neither check finds a matching address
				// and port.
				if (!isDuplicationId && !isDuplicationIpPort) {
					Toast.makeText(getApplicationContext(),
							R.string.msg_add_succeed, Toast.LENGTH_SHORT)
							.show();

					Intent intent = new Intent();
					// Local broadcast so channel-selection views in this process reload their
					// device list.
					intent.setAction("com.raysharp.intent.action.REFRESH_SELCHANNELVIEW_MSG");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);	

					if(isLoginDevice){
						mDevManager.loginAllDev(getApplicationContext());
					}
					
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.msg_online_devexist, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Both managers are process-wide instances; the null checks keep repeated calls cheap.
	 */
	private void initManagers() {
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(this);
		}

		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}
	}

	/**
	 * 判断设备ID是否重复
	 * 
	 * @param ddnsId
	 *            设备ID
	 * @param port
	 *            设备端口
	 * @return true or false<br>
	 *         true:重复<br>
	 *         false:不重复
	 */
	private boolean isDevicIdDuplicate(String ddnsId, int port, String deviceName) {
			// Returns true at the first stored DDNS device with the same non-empty id and the same
			// port; otherwise returns false after scanning all devices.
			if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
				for (EyeHomeDevice dev : mAllEyeHomeDevice) {
						if (dev.isUseDDNSid() && !"".equals(ddnsId) && dev.getDdnsid().equals(ddnsId)) {
							if (port == dev.getDevicePort()) {
								return true;
							} else {
								// Same id on a different port: the device is allowed, but a
								// matching name is made unique.
								if (!"".equals(deviceName)
										&& dev.getDeviceName().equals(deviceName)) {
									SharedPreferences sharedPreferences = getSharedPreferences(
											"devicescount",
											MODE_PRIVATE);
									mDevicesCount = sharedPreferences.getInt("devicecount", 1);// 读取设备数目前缀
									// Worked case: name "Cam" clashes and the stored count is
									// absent, so the default 1 gives DeviceName "Cam(2)" and
									// stores 2. The next clash gives "Cam(3)". Every matching
									// device in the scan repeats this and advances the counter.
									DeviceName = deviceName + "(" + (mDevicesCount + 1) + ")";
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putInt("devicecount", mDevicesCount + 1);
									editor.commit();
								}
							}
						} else {
							// Any device not matched by id still has its name compared, so a name
							// clash renames the new device even when the addresses differ.
							if (!"".equals(deviceName)
									&& dev.getDeviceName().equals(deviceName)) {
								SharedPreferences sharedPreferences = getSharedPreferences(
										"devicescount",
										MODE_PRIVATE);
								mDevicesCount = sharedPreferences.getInt("devicecount", 1);// 读取设备数目前缀
								DeviceName = deviceName + "(" + (mDevicesCount + 1) + ")";
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("devicecount", mDevicesCount + 1);
								editor.commit();
							}
						}
				}
			}
		return false;
	}

	/**
	 * 判断设备IP和端口是否重复
	 * 
	 * @param deviceIP
	 *            设备IP
	 * @param port
	 *            设备端口
	 * @return true or false<br>
	 *         true:重复<br>
	 *         false:不重复
	 */
	private boolean isDevicIpPortDuplicate(String deviceIP, int port, String deviceName) {
			// Mirror of the DDNS check for IP devices: true only for a stored non-DDNS device with
			// the same non-empty IP and the same port. Name clashes rename through the same shared
			// counter.
			if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
				for (EyeHomeDevice dev : mAllEyeHomeDevice) {
						if (!dev.isUseDDNSid() && !"".equals(deviceIP)
								&& dev.getDeviceIP().equals(deviceIP)) {
							if (port == dev.getDevicePort()) {
								return true;
							} else {
								if (!"".equals(deviceName)
										&& dev.getDeviceName().equals(deviceName)) {
									SharedPreferences sharedPreferences = getSharedPreferences(
											"devicescount",
											MODE_PRIVATE);
									mDevicesCount = sharedPreferences.getInt("devicecount", 1);// 读取设备数目前缀
									DeviceName = deviceName + "(" + (mDevicesCount + 1) + ")";
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putInt("devicecount", mDevicesCount + 1);
									editor.commit();
								}
							}
						} else {
							if (!"".equals(deviceName)
									&& dev.getDeviceName().equals(deviceName)) {
								SharedPreferences sharedPreferences = getSharedPreferences(
										"devicescount",
										MODE_PRIVATE);
								mDevicesCount = sharedPreferences.getInt("devicecount", 1);// 读取设备数目前缀
								DeviceName = deviceName + "(" + (mDevicesCount + 1) + ")";
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt("devicecount", mDevicesCount + 1);
								editor.commit();
							}
						}
				}
			}
		// false means no address and port clash was found, though DeviceName may have been changed
		// along the way.
		return false;
	}

	private void saveDeviceInfo(EyeHomeDevice dev) {

		// Device name and user name are escaped with AppUtil.sqliteEscape because they are spliced
		// into the SQL text. The addresses go through bind arguments instead.
		String usrName = AppUtil.sqliteEscape(dev.getDeviceName());
		String d_username = AppUtil.sqliteEscape(dev.getUsrName());

		// 设备信息加入数据库
		mCurrDevice = new EyeHomeDevice();
		String sql = "";
		Object[] bindArgs;
		// The DDNS branch binds the id into both placeholders and leaves the IP column empty. The
		// IP branch binds the IP and the DDNS id. The '1'/'0' literal marks the mode, and the
		// password is stored through AppUtil.encodeDevPwd.
		if (dev.isUseDDNSid()) {
			sql = "insert into dvr_usr values(null,'" + usrName + "','',"
					+ "'" + dev.getDevicePort() + "','" + d_username + "'"
					+ ",'" + AppUtil.encodeDevPwd(dev.getUsrPassword()) + "','" + null
					+ "',?,'1',?," + "'0','0','"+devicesIndex+"');";
			bindArgs = new Object[] { String.valueOf(dev.getDdnsid()),
					String.valueOf(dev.getDdnsid()) };
			mCurrDevice.setDdnsid(dev.getDdnsid());
			mCurrDevice.setUseDDNSid(true);
		} else {
			sql = "insert into dvr_usr values(null,'" + usrName + "',"
					+ "?," + "'" + dev.getDevicePort()
					+ "','" + d_username + "',"
					+ "'" + AppUtil.encodeDevPwd(dev.getUsrPassword()) + "','" + null + "','','0',"
					+ "?," + "'0','0','"+devicesIndex+"');";
			bindArgs = new Object[] { String.valueOf(dev.getDeviceIP()),
					String.valueOf(dev.getDdnsid()) };
			mCurrDevice.setDeviceIP(dev.getDeviceIP());
			mCurrDevice.setUseDDNSid(false);
		}
		// On a failed insert the database file is copied again through AppUtil.copyDatabase and
		// the insert is retried once. A second failure is thrown to the click handler.
		try {
			mDBhelper.getSqlDB().execSQL(sql, bindArgs);
		} catch (Exception e) {
			// 数据库如果损坏，重新拷贝数据库
			AppUtil.copyDatabase(this, true);
			mDBhelper.getSqlDB().execSQL(sql, bindArgs);
		}
		// 先把数据库里面可能残留的这个设备的通道数删除
		String deleteStr = "delete from channelinfo where devicename='"
				+ usrName + "';";
		// Removes channel rows left under this name so the new device starts with no stored
		// channel data.
		mDBhelper.getSqlDB().execSQL(deleteStr);

		mCurrDevice.setPushId(dev.getDdnsid());
		mCurrDevice.setDeviceName(dev.getDeviceName());
		mCurrDevice.setDevicePort(dev.getDevicePort());
		mCurrDevice.setUsrName(dev.getUsrName());
		mCurrDevice.setUsrPassword(dev.getUsrPassword());
		// The database id is looked up by device name after the insert, so it relies on the name
		// being unique, which the renaming above aims at.
		mCurrDevice.setDvrId(mDBhelper.getDBid(dev.getDeviceName()));
		// The in-memory copy carries the plain password, not the encoded one written to the
		// database.
		mDevManager.insertDevice(mCurrDevice);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
