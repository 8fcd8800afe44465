/*
 * Shows devices found by a LAN search in a swipe list, lets the user tick rows, and saves the
 * ticked devices as new device records. The constructor sets up shared singletons, starts the
 * search through SCDevice and then builds the views. Each result reaches viewInfoUpdate and is
 * posted to ProcessHandler, which appends it to mOnlineDeviceInfoList on the handler's thread.
 * Ticked rows are kept as list positions in both deviceIDList and the adapter's isSelected map,
 * and these positions also index the arrays built from the results. onResume has to run before
 * results arrive, because the handler uses the adapter it creates.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.DataObserver;
import com.client.rxcamview.viewdata.OnlineDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * @类描述	：设备设置局域网搜索模块
 *  
 */
public class SettingOnlineDeviceListLinearLayout extends BaseLinearLayout implements
		DataObserver {
	private static final String TAG = SettingOnlineDeviceListLinearLayout.class.getSimpleName();
	
	private Context mContext = null;
	private SwipeMenuListView listView = null;
	private OnlineDeviceAdapter onlineDeviceAdapter = null;
	private LinearLayout nosearch_device_layout;
	
	private DevicesManager mDevManager = null;
	private DBhelper mDBhelper = null;
        private Handler mHandler = null;
        private Handler onlineHandler=null;
	/**
	 * Saved devices, reloaded before each ticked device is checked; the two duplicate checks read
	 * it.
	 */
	private EyeHomeDevice[] mAllEyeHomeDevice;
	/**
	 * Built from the whole result list in the same order, so positions in deviceIDList index
	 * straight into it.
	 */
	private EyeHomeDevice[] mAllOnlineDevice;
	/**
	 * Record built by saveDeviceInfo and handed to the DevicesManager.
	 */
	private EyeHomeDevice mCurrDevice;
	private boolean isAllSelect = false;
	/**
	 * Last value read from the "devicecount" preference, used for numbered name suffixes.
	 */
	private int mDevicesCount = 0;
	/**
	 * Positions of ticked rows, kept in step with the adapter's isSelected map.
	 */
	private List<Integer> deviceIDList = new LinkedList<Integer>();
	/**
	 * Set when at least one device is saved during one click; it picks which toast is shown.
	 */
	private boolean isAddToDecicemaneger=false;
	/** SDK和远程视图模型交互部件. */
	private SCDevice mSCDevice;
	private DataUpdater mDataUpdater;
	/**
	 * Search results in arrival order; this class only appends to it.
	 */
	private LinkedList<OnlineDeviceInfo> mOnlineDeviceInfoList = new LinkedList<OnlineDeviceInfo>();
	private Button add_btn;
	/**
	 * Scratch values written per result by getAllOnlineDevices; devicesIndex is the ordering value
	 * written into each new row.
	 */
	private int type, Port,devicesIndex;
	/**
	 * devname is the name that is actually saved; a duplicate check may replace it with a numbered
	 * form.
	 */
	private String IpOrId, DevName, Username, Password,devname;
	private SettingFragment settingFragment;

	/**
	 * initManagers must run before searchOnlineDev because it sets mSCDevice, and initView before
	 * selectChildEvent because it finds listView; the handler passed in receives the detail and
	 * title messages.
	 */
	public SettingOnlineDeviceListLinearLayout(Context context,Handler handler) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.online_device, this, true);
		this.mContext = context;
		this.onlineHandler=handler;
		initManagers();
	    mSCDevice.searchOnlineDev();
		initView();
		selectChildEvent();
	}

	public SettingOnlineDeviceListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView() {
		listView = (SwipeMenuListView) findViewById(R.id.onlinedevicelistview);
		nosearch_device_layout = (LinearLayout) findViewById(R.id.nosearch_device);
		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when no row is ticked.
				int size = deviceIDList.size();
				// Rebuilt on each click so that its indices match the current result list.
				mAllOnlineDevice = getAllOnlineDevices();
				if (size > 0) {
					isAddToDecicemaneger=false;
					int[] pos = new int[size];
					int i = 0;
					for (Integer it : deviceIDList) {
						pos[i] = it;
						i++;
					}
					// Walks the ticked positions from the last one added to deviceIDList back to
					// the first, not in sorted order.
					for (int k = (pos.length) - 1; k >= 0; k--) {
						int selectedLocation = pos[k];
						EyeHomeDevice dev = mAllOnlineDevice[selectedLocation];
						// devname starts as the found name; a duplicate check may rename it, and
						// setDeviceName then writes that name back.
						devname=dev.getDeviceName();
						if (dev != null) {
							// devicesIndex is the saved count plus one, for example 3 saved
							// devices give 4; reloading per device lets each insert take the next
							// index.
							mAllEyeHomeDevice = mDevManager.getAllDevices();
							if (mAllEyeHomeDevice == null) {
								devicesIndex = 1;
							}else{
								devicesIndex=mAllEyeHomeDevice.length+1;
							}
							int port = dev.getDevicePort();
							// DDNS devices are compared by id and port, the others by IP and port;
							// a true result skips the save.
							if (dev.isUseDDNSid()) {
								String IporId = dev.getDdnsid();
								if (!isDevicIdDuplicate(IporId, port, dev
										.getDeviceName())) {
									dev.setDeviceName(devname);
									saveDeviceInfo(dev);
									isAddToDecicemaneger=true;
								}

							} else {
								String IporId = dev.getDeviceIP();
								if (!isDevicIpPortDuplicate(IporId, port, dev
										.getDeviceName())) {
									dev.setDeviceName(devname);
									saveDeviceInfo(dev);
									isAddToDecicemaneger=true;
								}
							}
						}
					}
					// One saved device is enough for the success message.
					if (isAddToDecicemaneger) {
						Toast.makeText(mContext,
								R.string.msg_add_succeed,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext,
								R.string.msg_online_devexist,
								Toast.LENGTH_SHORT).show();
					}
					// Runs after every non-empty click, even when nothing new was saved.
					mDevManager.loginAllDev(mContext);
										
				}
			}
		});

	}

	private void selectChildEvent() {
		if (listView != null) {
			// A row click sends SHOW_ONLINE_DEVICE_DETAILS with the row's fields converted to
			// strings.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int groupPosition, long id) {
					if (onlineHandler != null) {
						Message message = onlineHandler.obtainMessage();
						message.what = Intents.SHOW_ONLINE_DEVICE_DETAILS;
						Bundle data = new Bundle();
						data.putInt("port", mOnlineDeviceInfoList
								.get(groupPosition).getPort());
						data.putString("MacAddr", AppUtil
								.byteToUTF8Str(mOnlineDeviceInfoList.get(
										groupPosition).getMacAddr()));
						// An id that is empty or equal to "&" counts as absent, so type 0 and the
						// IP are sent instead of type 1 and the id; the adapter and
						// getAllOnlineDevices use the same test.
						if (!AppUtil.byteToUTF8Str(
								mOnlineDeviceInfoList.get(groupPosition).getId())
								.equals("")
								&& !AppUtil.byteToUTF8Str(
										mOnlineDeviceInfoList.get(groupPosition)
												.getId()).equals("&")) {
							data.putInt("type", 1);
							data.putString("Iporid", AppUtil
									.byteToUTF8Str(mOnlineDeviceInfoList.get(
											groupPosition).getId()));
						} else {
							data.putInt("type", 0);
							data.putString("Iporid", AppUtil
									.byteToUTF8Str(mOnlineDeviceInfoList.get(
											groupPosition).getIp()));
						}
						data.putString("DevVersion", AppUtil
								.byteToUTF8Str(mOnlineDeviceInfoList.get(
										groupPosition).getDevVersion()));
						data.putString("NetMask", AppUtil
								.byteToUTF8Str(mOnlineDeviceInfoList.get(
										groupPosition).getNetMask()));
						data.putString("Gateway", AppUtil
								.byteToUTF8Str(mOnlineDeviceInfoList.get(
										groupPosition).getGateway()));
						data.putString("DeviceName", AppUtil
								.byteToUTF8Str(mOnlineDeviceInfoList.get(
										groupPosition).getDeviceName()));
						message.setData(data);
						onlineHandler.sendMessage(message);
					}
				}
			});
		}
	}
	/**
	 * Each manager is created only when its field is null. ProcessHandler uses the no-argument
	 * Handler constructor, so it binds to the looper of the thread that builds this view.
	 */
	private void initManagers() {
		if (mHandler == null) {
			mHandler = new ProcessHandler(this);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if (mSCDevice == null) {
			mSCDevice = SCDevice.getInstance();
			// SCDevice is initialised and given the DataUpdater, which is how search results come
			// back to viewInfoUpdate.
			mSCDevice.init();
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mSCDevice.setDataUpdater(mDataUpdater);
		}
	}
    /**
     * Produces one EyeHomeDevice per result, in list order, passing each value through the shared
     * scratch fields.
     */
    private EyeHomeDevice[] getAllOnlineDevices(){
    	EyeHomeDevice[] devices = new EyeHomeDevice[mOnlineDeviceInfoList.size()];
    	for (int i = 0; i < mOnlineDeviceInfoList.size(); i++) {
			// device name
    		DevName = AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getDeviceName());
			if (!AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getId())
					.equals("")
					&& !AppUtil.byteToUTF8Str(
							mOnlineDeviceInfoList.get(i).getId()).equals(
							"&")) {//ddns
				IpOrId = AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i)
						.getId());
				type = 1;
			} else {
				IpOrId = AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i)
						.getIp());
				type = 0;
			}
			Port = mOnlineDeviceInfoList.get(i).getPort();
			// The reported device type picks which default user name and password go into the
			// record.
			if (AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getDevType())
					.equals("IP CAMERA")) {
				Username = "admin";
				Password = "admin";
			} else {
				Username = "admin";
				Password = "";
			}
			EyeHomeDevice dev = new EyeHomeDevice();
			dev.setDeviceName(DevName);// dev name
			dev.setDevicePort(Port);// dev port
			dev.setUsrName(Username);// username
			dev.setUsrPassword(Password);// password
			// type, set just above, decides whether the device stores a DDNS id or an IP address.
			if (type == 1) {
				dev.setUseDDNSid(true);
				dev.setDdnsid(IpOrId);
			} else {
				dev.setUseDDNSid(false);
				dev.setDeviceIP(IpOrId);
			}
			devices[i] = dev;
		}
    	return devices;
    	
    }
	/**
	 * A match is reported only for an entry that uses a DDNS id when both the id and the port are
	 * equal. If any other entry has the same name, devname gets a
	 * numbered suffix and false is returned. A null or empty list also returns false.
	 */
	private boolean isDevicIdDuplicate(String id, int port, String name) {
		if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
			for (EyeHomeDevice dev : mAllEyeHomeDevice) {
					if (dev.isUseDDNSid() && !"".equals(id)
							&& dev.getDdnsid().equals(id)) {
						if (port == dev.getDevicePort()) {
							return true;
						} else {
							if (!"".equals(name)
									&& dev.getDeviceName().equals(name)) {

								SharedPreferences sharedPreferences = mContext
										.getSharedPreferences(
												"devicescount",
												Context.MODE_PRIVATE);
								// The counter is shared by all names and both checks: with the
								// preference unset it reads 1, giving "Cam(2)" and storing 2, and
								// the next rename gives "Cam(3)". The loop goes on after a rename,
								// so one call can rename more than once.
								mDevicesCount = sharedPreferences.getInt(
										"devicecount", 1);
								devname = name + "(" + (mDevicesCount+1) + ")";
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.putInt("devicecount",
										(mDevicesCount + 1));
								editor.commit();
							}

						}
					} else {
						if (!"".equals(name)
								&& dev.getDeviceName().equals(name)) {

							SharedPreferences sharedPreferences = mContext
									.getSharedPreferences(
											"devicescount",
											Context.MODE_PRIVATE);
							mDevicesCount = sharedPreferences.getInt(
									"devicecount", 1);
							devname =name + "(" +  (mDevicesCount+1) + ")";
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putInt("devicecount",
									(mDevicesCount + 1));
							editor.commit();
						}

					}
			}
		}
		return false;
	}

	/**
	 * This mirrors the id check, but a match is reported only for an entry that uses an IP
	 * address. A match needs both the IP and the port to be equal.
	 */
	private boolean isDevicIpPortDuplicate(String ip, int port, String name) {
		if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
			for (EyeHomeDevice dev : mAllEyeHomeDevice) {
					// Renaming here uses the same "devicecount" counter and suffix rule as the id
					// check.
					if (!dev.isUseDDNSid() && !"".equals(ip)
							&& dev.getDeviceIP().equals(ip)) {
						if (port == dev.getDevicePort()) {
							return true;
						} else {
							if (!"".equals(name)
									&& dev.getDeviceName().equals(name)) {

								SharedPreferences sharedPreferences = mContext
										.getSharedPreferences(
												"devicescount",
												Context.MODE_PRIVATE);
								mDevicesCount = sharedPreferences.getInt(
										"devicecount", 1);
								devname =name + "(" +  (mDevicesCount+1) + ")";
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.putInt("devicecount",
										(mDevicesCount + 1));
								editor.commit();
							}

						}
					} else {
						if (!"".equals(name)
								&& dev.getDeviceName().equals(name)) {

							SharedPreferences sharedPreferences = mContext
									.getSharedPreferences(
											"devicescount",
											Context.MODE_PRIVATE);
							mDevicesCount = sharedPreferences.getInt(
									"devicecount", 1);
							devname = name + "(" + (mDevicesCount+1) + ")";
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putInt("devicecount",
									(mDevicesCount + 1));
							editor.commit();
						}

					}
			}
		}
		return false;
	}

	/** Doubles single quotes so a value received from the network stays inside its SQL literal. */
	private static String sqlQuote(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	private void saveDeviceInfo(EyeHomeDevice dev) {
		// Name, user name and password go through AppUtil.sqliteEscape, while IP and DDNS id go
		// through sqlQuote; the password is escaped before it is encoded.
		String escapeDeviceName = AppUtil.sqliteEscape(dev.getDeviceName());
		String escapeUsrName = AppUtil.sqliteEscape(dev.getUsrName());
		String escapeUsrPassword = AppUtil.sqliteEscape(dev.getUsrPassword());
		mCurrDevice  = new EyeHomeDevice();
		String saveDVRStr;
		// A DDNS row leaves the IP slot empty, stores the id in two slots and a '1' flag; an IP
		// row leaves the first id slot empty and stores '0'.
		if (dev.isUseDDNSid()) {
			saveDVRStr = "insert into dvr_usr values(null,'"
					+ escapeDeviceName + "','" + "" + "','"
					+ dev.getDevicePort() + "','" + escapeUsrName + "','"
					+ AppUtil.encodeDevPwd(escapeUsrPassword) + "','" + null + "','"
					+ sqlQuote(dev.getDdnsid()) + "','1','" + sqlQuote(dev.getDdnsid()) + "','0','0','"+devicesIndex+"');";
			mCurrDevice.setDdnsid(dev.getDdnsid());
			mCurrDevice.setUseDDNSid(true);
		} else {
			saveDVRStr = "insert into dvr_usr values(null,'"
					+ escapeDeviceName + "','" + sqlQuote(dev.getDeviceIP()) + "','"
					+ dev.getDevicePort() + "','" + escapeUsrName + "','"
					+ AppUtil.encodeDevPwd(escapeUsrPassword) + "','" + null + "','"
					+ "" + "','0','" + sqlQuote(dev.getDdnsid()) + "','0','0','"+devicesIndex+"');";
			mCurrDevice.setDeviceIP(dev.getDeviceIP());
			mCurrDevice.setUseDDNSid(false);
		}
		// If the insert throws, the database is copied again through AppUtil.copyDatabase and the
		// insert is retried once; a second failure propagates to the caller.
		try {
			mDBhelper.getSqlDB().execSQL(saveDVRStr);
		} catch (Exception e) {
			AppUtil.copyDatabase(mContext, true);
			mDBhelper.getSqlDB().execSQL(saveDVRStr);
		}

		// Deletes any channel rows stored under this device name, so the new device has no channel
		// rows left from before.
		String deleteChannelInfoStr = "delete from channelinfo "
				+ "where devicename=" + "'" + escapeDeviceName + "'" + ";";
		mDBhelper.getSqlDB().execSQL(deleteChannelInfoStr);
		
		
		mCurrDevice.setPushId(dev.getDdnsid());
		mCurrDevice.setDeviceName(dev.getDeviceName());
		mCurrDevice.setDevicePort(dev.getDevicePort());
		mCurrDevice.setUsrName(dev.getUsrName());
		mCurrDevice.setUsrPassword(dev.getUsrPassword());
		// The database id is looked up by name, so it works only after the insert above has
		// succeeded.
		mCurrDevice.setDvrId(mDBhelper.getDBid(dev.getDeviceName()));
		mDevManager.insertDevice(mCurrDevice);
	}

	public void changeState() {
		if (onlineDeviceAdapter != null)
			onlineDeviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Creates the adapter only once but attaches it again on every call.
	 */
	public void onResume() {
		if (onlineDeviceAdapter == null)
			onlineDeviceAdapter = new OnlineDeviceAdapter(mContext);
		listView.setAdapter(onlineDeviceAdapter);
		changeState();

	}

	@Override
	protected void onAttachedToWindow() {
		// Search results are received only while the view is attached to a window.
		mDataUpdater.registerObserver(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		mDataUpdater.unRegisterObserver(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Per-channel updates are ignored; only the search callback below is used.
	 */
	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
	}

	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId,
			int channel, long flag) {
	}

	@Override
	public void viewInfoUpdate(int type, int port, byte[] MacAddr, byte[] Id,
			byte[] DevType, byte[] DevVersion, byte[] Ip, byte[] NetMask,
			byte[] Gateway, byte[] DeviceName) {
		// Only updates of type 6 are handled. A result without a MAC address or device type is
		// posted with a null object, which the handler treats as no result. Posting moves the
		// change to the list onto the handler's thread.
		if (type == 6) {
			if (mHandler != null) {
				OnlineDeviceInfo onlineDeviceInfo = null;
				if (!AppUtil.byteToUTF8Str(MacAddr).equals("")
						&& !AppUtil.byteToUTF8Str(DevType).equals("")){
					onlineDeviceInfo = new OnlineDeviceInfo(port, MacAddr, Id, DevType, DevVersion, Ip, NetMask, Gateway, DeviceName);
				}
				Message msg = mHandler.obtainMessage();
				msg.obj = onlineDeviceInfo;
				msg.what = Intents.REFRESH_ONLINE_DEVICE_LIST;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Clears every flag and removes each position. Integer.valueOf makes remove take the object
	 * overload rather than remove(int index).
	 */
	public void cancelAll() {
		for (int i = 0; i < mOnlineDeviceInfoList.size(); i++) {
			onlineDeviceAdapter.getIsSelected().put(i, false);
			if (deviceIDList.contains(i)) {
				deviceIDList.remove(Integer.valueOf(i));
			}
		}
		onlineDeviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Ticks every row and adds any missing position, so repeated calls add no duplicates.
	 */
	public void selectAll() {
		for (int i = 0; i < mOnlineDeviceInfoList.size(); i++) {
			onlineDeviceAdapter.getIsSelected().put(i, true);
			if (!deviceIDList.contains(i)) {
				deviceIDList.add(i);
			}
		}
		onlineDeviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds the layout through a weak reference, so pending messages do not keep it alive; a
	 * message that arrives after it is collected is dropped.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<SettingOnlineDeviceListLinearLayout> mWeakReference;

		public ProcessHandler(SettingOnlineDeviceListLinearLayout settingOnlineDeviceListLinearLayout) {
			mWeakReference = new WeakReference<SettingOnlineDeviceListLinearLayout>(
					settingOnlineDeviceListLinearLayout);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingOnlineDeviceListLinearLayout mSettingOnlineDeviceListLinearLayout = mWeakReference.get();
			if (mSettingOnlineDeviceListLinearLayout != null) {
				switch (msg.what) {
				case Intents.REFRESH_ONLINE_DEVICE_LIST:
					// The adapter is invalidated first, then notified again once the new result
					// has been appended.
					mSettingOnlineDeviceListLinearLayout.onlineDeviceAdapter
							.notifyDataSetInvalidated();
					if (msg.obj != null) {
						mSettingOnlineDeviceListLinearLayout.mOnlineDeviceInfoList.add((OnlineDeviceInfo) msg.obj);
						mSettingOnlineDeviceListLinearLayout.nosearch_device_layout
								.setVisibility(View.GONE);
						mSettingOnlineDeviceListLinearLayout.onlineDeviceAdapter.notifyDataSetChanged();
						// Every selection flag is set again from deviceIDList each time a result
						// arrives.
						mSettingOnlineDeviceListLinearLayout.onlineDeviceAdapter.initDate();
					} else {
						// With a null result, the empty-search layout is shown only if nothing has
						// been found so far.
						if (mSettingOnlineDeviceListLinearLayout.mOnlineDeviceInfoList.size() < 1) {
							mSettingOnlineDeviceListLinearLayout.nosearch_device_layout
									.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Uses positions as item ids and keeps one tick flag per position in isSelected.
	 */
	class OnlineDeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private HashMap<Integer, Boolean> isSelected;

		public OnlineDeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		/**
		 * Resets each flag from deviceIDList; when the list is empty the map is left as it is.
		 */
		public void initDate() {
			if (mOnlineDeviceInfoList.size() > 0) {
				for (int i = 0; i < mOnlineDeviceInfoList.size(); i++) {
					getIsSelected().put(i, deviceIDList.contains(i));
				}
			}
		}

		@Override
		public int getCount() {
			return mOnlineDeviceInfoList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the result object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
                    ImageView devStatusImg;
                    TextView deviceTypeText;                   
                    TextView device_iporid_Text;                   
                    CheckBox checkSelect;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.online_device_item, null);
				mViewHolder.devStatusImg = (ImageView) convertView
						.findViewById(R.id.device_status_img);
				mViewHolder.deviceTypeText = (TextView) convertView
						.findViewById(R.id.device_type);
				mViewHolder.device_iporid_Text = (TextView) convertView
						.findViewById(R.id.device_iporid);
				mViewHolder.checkSelect = (CheckBox) convertView
						.findViewById(R.id.listview_checkbox);
	
				convertView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			String deviceType =getResources().getString(R.string.label_device_type) 
					+ " : " + AppUtil.byteToUTF8Str(mOnlineDeviceInfoList
							.get(position).getDevType());
			if (!AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getId()).equals("") && !AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getId()).equals("&")) {
				mViewHolder.device_iporid_Text.setText(AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getId()));
			}else{
				mViewHolder.device_iporid_Text.setText(AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getIp()));
			}
			mViewHolder.deviceTypeText.setText(deviceType);
			// This check state is always replaced by the map value set at the end of getView.
			if (SettingFragment.AllOnlineSelect) {	
				mViewHolder.checkSelect.setChecked(true);
			} else {
				mViewHolder.checkSelect.setChecked(false);
			}
			
			mViewHolder.checkSelect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the flag and updates deviceIDList to match, then reports whether every
					// row is ticked, for example 2 of 3 ticked sends false and 3 of 3 sends true.
					if (isSelected.get(pos)) {
						isSelected.put(pos, false);
						setIsSelected(isSelected);
						if (deviceIDList.contains(pos)) {
							deviceIDList.remove(Integer.valueOf(pos));
						}
					} else {
						isSelected.put(pos, true);
						setIsSelected(isSelected);
						if (!deviceIDList.contains(pos)) {
							deviceIDList.add(pos);
						}
					}if (onlineHandler != null) {
						Message msg = onlineHandler.obtainMessage();
						msg.what = Intents.ACTION_REFRESH_ONLINEDEVICE_TITLE_ICON;
						Bundle data = new Bundle();

						if (deviceIDList.size() < mOnlineDeviceInfoList.size()) {
							data.putBoolean("isAllSelect", false);
						} else {
							data.putBoolean("isAllSelect", true);
						}
						msg.setData(data);
						onlineHandler.sendMessage(msg);
					}
				
					
				}
			});

			// The map value decides the final check state, so recycled rows show the right state.
			mViewHolder.checkSelect.setChecked((getIsSelected().get(position)));
			return convertView;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		/**
		 * Writes to the outer class's adapter instance, not through this.
		 */
		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			onlineDeviceAdapter.isSelected = isSelected;
		}

	}
}
