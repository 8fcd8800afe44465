/*
 * Shows the devices found by a network search and saves the ones the user ticks as stored devices.
 * The search starts in onCreate. Each report reaches viewInfoUpdate through the DataUpdater
 * observer registered in onResume, is posted to ProcessHandler and is appended to
 * mOnlineDeviceInfoList, which the adapter shows row by row. A row's position in that list is the
 * key shared by the adapter's isSelected map, deviceIDList and the mAllOnlineDevice array. The add
 * button turns each ticked position into an EyeHomeDevice, saves it to the dvr_usr table and the
 * DevicesManager unless a saved device has the same id or IP and the same port, then broadcasts a
 * refresh.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.DataObserver;
import com.client.rxcamview.viewdata.OnlineDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OnlineDeviceActivity extends AppBaseActivity implements DataObserver {
    private final static String TAG = OnlineDeviceActivity.class.getSimpleName();
    private SwipeMenuListView listView = null;
    private OnlineDeviceAdapter onlineDeviceAdapter = null;

    private DevicesManager mDevManager = null;
    private DBhelper mDBhelper = null;
    private SCDevice mSCDevice;
    private DataUpdater mDataUpdater;
    /**
     * DevName, IpOrId, Port, Username, Password and type are scratch values that
     * getAllOnlineDevices overwrites for every list entry; type is 1 for a DDNS id and 0 for an IP
     * address.
     */
    private String DevName;
    private String IpOrId;
    private int Port;
    private String Username;
    private String Password;
    private int type;

    private Handler mHandler = null;
    /**
     * Flipped only by the head button. A single checkbox click changes the head icon but leaves
     * this flag as it was.
     */
    private boolean isAllSelect = false;
    /**
     * Last value read from the "devicecount" preference during a name clash.
     */
    private int mDevicesCount = 0;
    /**
     * Reset on each add click and set once any ticked device is saved; it picks which toast is
     * shown.
     */
    private boolean isAddToDecicemaneger = false;
    private LinearLayout nosearch_device_layout;
    /**
     * Written to the last column of the dvr_usr insert in saveDeviceInfo.
     */
    private int devicesIndex;
    /**
     * Snapshot of the saved devices that the two duplicate checks scan.
     */
    private EyeHomeDevice[] mAllEyeHomeDevice;
    /**
     * Rebuilt on each add click, so index i matches row i of mOnlineDeviceInfoList.
     */
    private EyeHomeDevice[] mAllOnlineDevice;
    /**
     * Row positions of the ticked checkboxes, in the order they were ticked, with no repeats.
     */
    private List<Integer> deviceIDList = new LinkedList<Integer>();
    private Button add_btn;
    /**
     * Name that a device is saved under. The duplicate checks may replace it with a numbered name.
     */
    private String devname;
    private EyeHomeDevice mCurrDevice;
    /**
     * Taken from the "islogin" extra. When true, the add button logs in every managed device after
     * saving.
     */
    private boolean isLoginDevice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Android window feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.online_device);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Must run before the search, because mSCDevice is only set inside initManagers.
        initManagers();
        // Results reach this activity only through the observer that onResume registers.
        mSCDevice.searchOnlineDev();
        setHeadListener();
        initView();
        selectChildEvent();
    }
    private void initView()
    {
        listView = (SwipeMenuListView) findViewById(R.id.onlinedevicelistview);
        nosearch_device_layout = (LinearLayout) findViewById(R.id.nosearch_device);
        // The starting intent must carry extras, because getExtras() is read without a null check.
        isLoginDevice = getIntent().getExtras().getBoolean("islogin");
        add_btn = (Button) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = deviceIDList.size();
                mAllOnlineDevice = getAllOnlineDevices();
                // With no ticked rows, the click does nothing: no toast, no broadcast and no
                // login.
                if (size > 0) {
                    isAddToDecicemaneger = false;
                    int[] pos = new int[size];
                    int i = 0;
                    for (Integer it : deviceIDList) {
                        pos[i] = it;
                        i++;
                    }
                    // Saves in reverse tick order, so the last-ticked row is saved first and gets
                    // the lowest devicesIndex.
                    for (int k = pos.length - 1; k >= 0; k--) {
                        int selectedLocation = pos[k];
                        EyeHomeDevice dev = mAllOnlineDevice[selectedLocation];
                        // Starts as the reported name. A name clash found by the duplicate check
                        // replaces it before setDeviceName applies it.
                        devname = dev.getDeviceName();
                        if (dev != null) {
                            // Re-read on each pass, so devicesIndex is the manager's current count
                            // plus one, e.g. 3 saved devices give devicesIndex 4.
                            mAllEyeHomeDevice = mDevManager.getAllDevices();
                            if (mAllEyeHomeDevice==null) {
                                devicesIndex = 1;
                            }else {
                                devicesIndex = mAllEyeHomeDevice.length+1;
                            }
                            String IporId;
                            int port = dev.getDevicePort();
                            // DDNS devices are matched on id and port, IP devices on IP and port.
                            // A device skipped as a duplicate leaves isAddToDecicemaneger
                            // unchanged.
                            if (dev.isUseDDNSid()) {
                                IporId = dev.getDdnsid();
                                if (!isDevicIdDuplicate(IporId, port,dev.getDeviceName())) {
                                    dev.setDeviceName(devname);
                                    saveDeviceInfo(dev);
                                    isAddToDecicemaneger = true;
                                }
                            } else {
                                IporId = dev.getDeviceIP();
                                if (!isDevicIpPortDuplicate(IporId, port,dev.getDeviceName())) {
                                    dev.setDeviceName(devname);
                                    saveDeviceInfo(dev);
                                    isAddToDecicemaneger = true;
                                }
                            }
                        }
                    }
                    if (isAddToDecicemaneger) {
                        Toast.makeText(getApplicationContext(), R.string.msg_add_succeed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.msg_online_devexist, Toast.LENGTH_SHORT).show();
                    }
                    // The refresh broadcast goes out after any add click with ticks, even if
                    // nothing was saved.
                    Intent intent = new Intent();
                    intent.setAction("com.raysharp.intent.action.REFRESH_SELCHANNELVIEW_MSG");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    if (isLoginDevice) {
                        mDevManager.loginAllDev(getApplicationContext());
                    }
                }
            }
        });
    }
    private void setHeadListener()
    {
        mHead = (HeadLayout) this.findViewById(R.id.onlinedevice_head);
        // The head starts with the all-cancel icon, matching isAllSelect being false.
        mHead.setTitle(R.string.undo, R.string.btn_adddevice_online, 0, R.drawable.allcancel);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press alternates between ticking every row and clearing every row, and the
                // icon follows the new state.
                isAllSelect = !isAllSelect;
                if (isAllSelect) {
                    mHead.mNextBtn.getIcon().setImageResource(R.drawable.allselect);
                    selectAll();
                } else {
                    mHead.mNextBtn.getIcon().setImageResource(R.drawable.allcancel);
                    cancelAll();
                }
                onlineDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one EyeHomeDevice per list entry, so the result has the same size and order as
     * mOnlineDeviceInfoList.
     */
    private EyeHomeDevice[] getAllOnlineDevices() {
        EyeHomeDevice[] devices = new EyeHomeDevice[mOnlineDeviceInfoList.size()];
        for (int i = 0; i < mOnlineDeviceInfoList.size(); i++) {
            DevName = AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getDeviceName());
            // An empty id or an id of "&" means the device has no usable id, so its IP is used and
            // type becomes 0. Any other id makes it a DDNS device.
            if (AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getId()).equals("") || AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getId()).equals("&") ) {
                IpOrId = AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getIp());
                type = 0;
            } else {
                IpOrId = AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getId());
                type = 1;
            }

            Port = mOnlineDeviceInfoList.get(i).getPort();

            // Only devices whose type string is exactly "IP CAMERA" get a default password. All
            // others get an empty one, and every device gets the same user name.
            if (AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(i).getDevType()).equals("IP CAMERA")) {
                Username = "admin";
                Password = "admin";
            } else {
                Username = "admin";
                Password = "";
            }
            EyeHomeDevice dev = new EyeHomeDevice();
            dev.setDeviceName(DevName);
            dev.setDevicePort(Port);
            dev.setUsrName(Username);
            dev.setUsrPassword(Password);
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
     * Returns true only when a saved DDNS device has the same id and the same port. When any saved
     * device has the same non-empty name, devname becomes a numbered name and the stored
     * counter advances. With the default counter of 1, "Cam" becomes "Cam(2)" and 2 is stored.
     * Each clash found while scanning advances the counter again.
     */
    private boolean isDevicIdDuplicate(String id,int port,String name) {
        boolean result = true;
        if (mAllEyeHomeDevice!=null&&mAllEyeHomeDevice.length > 0) {            
            for (EyeHomeDevice dev : mAllEyeHomeDevice) {
                    if (dev.isUseDDNSid() && !"".equals(id) && dev.getDdnsid().equals(id)) {
                        if (port == dev.getDevicePort()) {
                            return result;
                        }else if (!"".equals(name) && dev.getDeviceName().equals(name)) {
                            SharedPreferences sharedPreferences = getSharedPreferences("devicescount", Context.MODE_PRIVATE);
                            mDevicesCount = sharedPreferences.getInt("devicecount", 1);
                            devname = name+"("+(mDevicesCount+1)+")";
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("devicecount", mDevicesCount + 1);
                            editor.commit();
                        }
                    }else {
                        if (!"".equals(name) && dev.getDeviceName().equals(name)) {
                            SharedPreferences sharedPreferences = getSharedPreferences("devicescount", Context.MODE_PRIVATE);
                            mDevicesCount = sharedPreferences.getInt("devicecount", 1);
                            devname = name+"("+(mDevicesCount+1)+")";
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("devicecount", mDevicesCount + 1);
                            editor.commit();
                        }
                    }

            }

        }
        // No id and port match was found. Any rename stays in devname for the caller to apply.
        return false;
    }

    /**
     * Works like isDevicIdDuplicate for IP devices: returns true only when a saved non-DDNS device
     * has the same non-empty IP and the same port. Any saved device with the same non-empty name
     * advances the stored counter and sets devname. For example, with a stored counter of 3, a new
     * "DVR" on a different port becomes "DVR(4)" and 4 is stored. A rename made before a later
     * exact match still advances the counter, even though the method then returns true.
     */
    private boolean isDevicIpPortDuplicate(String ip, int port,String name) {

        boolean result = true;
        if (mAllEyeHomeDevice!=null&&mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice dev : mAllEyeHomeDevice) {
                    if (!dev.isUseDDNSid() && !"".equals(ip) && dev.getDeviceIP().equals(ip)) {
                        if (port == dev.getDevicePort())
                            return result;
                        else if (!"".equals(name) && dev.getDeviceName().equals(name)) {
                            SharedPreferences sharedPreferences = getSharedPreferences("devicescount", Context.MODE_PRIVATE);
                            mDevicesCount = sharedPreferences.getInt("devicecount", 1);
                            devname = name + "(" + (mDevicesCount + 1) + ")";
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("devicecount", mDevicesCount + 1);
                            editor.commit();
                        }
                    }else{
                        if (!"".equals(name) && dev.getDeviceName().equals(name)) {
                            SharedPreferences sharedPreferences = getSharedPreferences("devicescount", Context.MODE_PRIVATE);
                            mDevicesCount = sharedPreferences.getInt("devicecount", 1);
                            devname = name + "(" + (mDevicesCount + 1) + ")";
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("devicecount", mDevicesCount + 1);
                            editor.commit();
                        }
                    }
            }
        }
        return false;
    }
    private void saveDeviceInfo(EyeHomeDevice dev) {
        // The first column is null and the twelve placeholders follow; the last one is
        // devicesIndex. The dvr id of mCurrDevice is the new row's id.
        String saveDVRStr = "insert into dvr_usr values(null,?,?,?,?,?,?,?,?,?,?,?,?);";
        Object[] saveDVRArgs;
        // The same escaped name is bound in the insert, the channelinfo delete and the getDBid
        // lookup, so all three see the same string.
        String escapeDeviceName = AppUtil.sqliteEscape(dev.getDeviceName());
        String escapeUsrName = AppUtil.sqliteEscape(dev.getUsrName());
        mCurrDevice = new EyeHomeDevice();
        if (dev.isUseDDNSid()) {
            // For a DDNS device, the IP column is empty, the flag column is "1", and the id fills
            // both id columns. The password is stored through AppUtil.encodeDevPwd, not as plain
            // input.
            saveDVRArgs = new Object[]{escapeDeviceName, "", String.valueOf(dev.getDevicePort()), escapeUsrName, AppUtil.encodeDevPwd(dev.getUsrPassword()), "null",
                String.valueOf(dev.getDdnsid()), "1", String.valueOf(dev.getDdnsid()), "0", "0", String.valueOf(devicesIndex)};
            mCurrDevice.setDdnsid(dev.getDdnsid());
            mCurrDevice.setUseDDNSid(true);
        } else {
            // For an IP device, the id column is empty and the flag is "0", but column nine still
            // gets the device's ddnsid value.
            saveDVRArgs = new Object[]{escapeDeviceName, String.valueOf(dev.getDeviceIP()), String.valueOf(dev.getDevicePort()), escapeUsrName, AppUtil.encodeDevPwd(dev.getUsrPassword()), "null",
                "", "0", String.valueOf(dev.getDdnsid()), "0", "0", String.valueOf(devicesIndex)};
            mCurrDevice.setDeviceIP(dev.getDeviceIP());
            mCurrDevice.setUseDDNSid(false);
        }
        // If the insert fails, the database is copied with AppUtil.copyDatabase and the insert is
        // tried once more. A second failure is not caught here and ends the click handler.
        try {
            mDBhelper.getSqlDB().execSQL(saveDVRStr, saveDVRArgs);
        } catch (Exception e) {
            AppUtil.copyDatabase(this, true);
            mDBhelper.getSqlDB().execSQL(saveDVRStr, saveDVRArgs);
        }
        // Removes any channelinfo rows already stored under this device name before the new device
        // is registered.
        mDBhelper.getSqlDB().execSQL("delete from channelinfo where devicename=?;", new Object[]{escapeDeviceName});

        mCurrDevice.setPushId(dev.getDdnsid());
        mCurrDevice.setDeviceName(dev.getDeviceName());
        mCurrDevice.setDevicePort(dev.getDevicePort());
        mCurrDevice.setUsrName(dev.getUsrName());
        mCurrDevice.setUsrPassword(dev.getUsrPassword());
        // The new row's id is found by its escaped name, after the insert has committed it.
        mCurrDevice.setDvrId(mDBhelper.getDBid(escapeDeviceName));
        mDevManager.insertDevice(mCurrDevice);

    }
    private void initManagers() {

        // Each manager is set up only when its field is null, so a second call changes nothing.
        if (mHandler == null) {
            mHandler = new ProcessHandler(this);
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(this);
        }
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(this);
        }
        if (mSCDevice == null) {
            mSCDevice = SCDevice.getInstance();
            mSCDevice.init();
        }
        // This has to follow the mSCDevice block, because the updater is attached to mSCDevice.
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            mSCDevice.setDataUpdater(mDataUpdater);
        }
    }
    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive. A
     * message that arrives after the activity is gone is dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<OnlineDeviceActivity> mWeakReference;

        public ProcessHandler(OnlineDeviceActivity onlineDeviceActivity) {
            mWeakReference = new WeakReference<OnlineDeviceActivity>(onlineDeviceActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            OnlineDeviceActivity mOnlineDeviceActivity = mWeakReference.get();
            if (mOnlineDeviceActivity != null) {

                switch (msg.what) {
                    // A non-null obj is a valid report to append. A null obj means a report was
                    // filtered out, and the empty-search layout is shown only if nothing has been
                    // listed yet.
                    case Intents.REFRESH_ONLINE_DEVICE_LIST:
                        if (msg.obj != null) {
                            mOnlineDeviceActivity.mOnlineDeviceInfoList.add((OnlineDeviceInfo) msg.obj);
                            // The adapter already exists here: the handler runs on the thread that
                            // created it in onCreate, after onResume has returned.
                            mOnlineDeviceActivity.onlineDeviceAdapter.notifyDataSetChanged();
                            // Gives every position without an entry, including the new one, a false
                            // entry, so the unboxing in getView always finds a value. Earlier flags
                            // in the map are kept.
                            mOnlineDeviceActivity.onlineDeviceAdapter.initDate();
                        }else {
                            if (mOnlineDeviceActivity.mOnlineDeviceInfoList.size() < 1) {
                                mOnlineDeviceActivity.nosearch_device_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }

    private void changeState() {
        if (onlineDeviceAdapter != null) {
            onlineDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDataUpdater.registerObserver(this);
        // The adapter is created once and reused on later resumes. Registering the observer first
        // is harmless, because reports go through the handler queue.
        if (onlineDeviceAdapter == null) {
            onlineDeviceAdapter = new OnlineDeviceAdapter(this);
            listView.setAdapter(onlineDeviceAdapter);
        }
        changeState();
    }

    private void selectChildEvent() {
        if (listView != null) {
            // Tapping a row opens the detail screen for that position. The IP-or-id choice and
            // type code follow the same empty-or-"&" id rule as getAllOnlineDevices.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int groupPosition, long arg3) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("port",mOnlineDeviceInfoList.get(groupPosition).getPort());
                            bundle.putString("MacAddr",AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getMacAddr()));
                            if (AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getId()).equals("") || AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getId()).equals("&")) {
                                bundle.putInt("type",0);
                                bundle.putString("Iporid",AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getIp()));
                            }else {
                                bundle.putInt("type",1);
                                bundle.putString("Iporid",AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getId()));
                            }
                            bundle.putString("DevVersion", AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getDevVersion()));
                            bundle.putString("NetMask",AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getNetMask()));
                            bundle.putString("Gateway",AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getGateway()));
                            bundle.putString("DeviceName",AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(groupPosition).getDeviceName()));
                            bundle.putBoolean("isLogin",isLoginDevice);
                            intent.putExtras(bundle);

                            intent.setClass(OnlineDeviceActivity.this, OnlineDeviceDetailsActivity.class);
                            startActivity(intent);
                        }

            });
        }


    }

    /**
     * Binds mOnlineDeviceInfoList to rows. isSelected maps each row position to its checkbox
     * state, and the click handler keeps deviceIDList in step with it.
     */
    class OnlineDeviceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private HashMap<Integer, Boolean> isSelected;


        public OnlineDeviceAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            isSelected = new HashMap<>();
            initDate();
        }

        /**
         * Only adds a false entry for positions that have none, so ticks already made survive
         * later calls.
         */
        public void initDate() {
            if (mOnlineDeviceInfoList.size()>0){
                for (int i = 0; i < mOnlineDeviceInfoList.size(); i++) {
                    if (!getIsSelected().containsKey(i)) {
                        getIsSelected().put(i, false);
                    }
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
            // Returns the position itself, not the list entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            ViewHolder holder;
            if (convertView == null) {
                // A recycled row keeps its ViewHolder in the tag, so findViewById runs only for
                // new rows.
                convertView = mInflater.inflate(R.layout.online_device_item, null);

                holder = new ViewHolder();

                /** 设备状态 */
                holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
                /** 设备类型*/
                holder.deviceTypeText = (TextView) convertView.findViewById(R.id.device_type);
                holder.device_iporid_Text = (TextView) convertView.findViewById(R.id.device_iporid);
                holder.checkSelect = (CheckBox) convertView.findViewById(R.id.listview_checkbox);
                holder.checkSelect.setSelected(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String deviceType = getResources().getString(R.string.label_device_type) + " : " + AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getDevType());
            // The second line of the row shows the IP when the id is empty or "&", and the id
            // otherwise.
            if (AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getId()).equals("") || AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getId()).equals("&")) {
                holder.device_iporid_Text.setText(AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getIp()));
            }else {
                holder.device_iporid_Text.setText(AppUtil.byteToUTF8Str(mOnlineDeviceInfoList.get(position).getId()));
            }

            holder.deviceTypeText.setText(deviceType);

            // The listener is set again on every bind, so a recycled checkbox always toggles the
            // position it now shows.
            holder.checkSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxing needs a map entry for pos, which initDate provides.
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
                    }
                    // The head icon shows all-selected only when the number of ticked positions
                    // equals the number of rows.
                    if (deviceIDList.size() == mOnlineDeviceInfoList.size()) {
                        mHead.mNextBtn.getIcon().setImageResource(R.drawable.allselect);
                    }else {
                        mHead.mNextBtn.getIcon().setImageResource(R.drawable.allcancel);
                    }
                }
            });
            // setChecked is called after the listener is set, but it does not fire the
            // OnClickListener, so binding never changes the selection.
            holder.checkSelect.setChecked(getIsSelected().get(position));
            return convertView;

        }
        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }
        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            // Writes to the map field of the activity's current adapter, not to the adapter this
            // method is called on.
            OnlineDeviceActivity.this.onlineDeviceAdapter.isSelected = isSelected;
        }

        class ViewHolder {
            ImageView devStatusImg;          
            TextView deviceTypeText;
            TextView device_iporid_Text;
            CheckBox checkSelect;
        }
    }



    @Override
    protected void onStop() {
        // Unregistering here means reports sent while the activity is stopped are not received.
        mDataUpdater.unRegisterObserver(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void viewUpdate(int nChannelId, int wParam, long lParam) {
    }

    @Override
    public void viewInfoUpdate(int nType, int nParam1, int nParam2, int nParam3, int nParam4, long lParam) {
    }

    /**
     * Only PROCESS_ONLINE_DEVICE is handled. A report whose MAC or device type decodes to an empty
     * string is sent as a null obj, which the handler treats as nothing to add.
     */
    @Override
    public void viewInfoUpdate(int nType, int port,byte[] MacAddr,byte[] Id,byte[] DevType, byte[] DevVersion,byte[] Ip,byte[] NetMask,byte[] Gateway, byte[] DeviceName) {
        switch (nType) {
            case Intents.PROCESS_ONLINE_DEVICE:
                if (mHandler != null) {
                    OnlineDeviceInfo onlineDeviceInfo = null;
                    if ( !AppUtil.byteToUTF8Str(MacAddr).equals("") && !AppUtil.byteToUTF8Str(DevType).equals("")) {
                        onlineDeviceInfo = new OnlineDeviceInfo(port,MacAddr,Id,DevType,DevVersion,Ip,NetMask,Gateway,DeviceName);
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.obj = onlineDeviceInfo;
                    msg.what = Intents.REFRESH_ONLINE_DEVICE_LIST;
                    mHandler.sendMessage(msg);
                }
                break;
        }

    }


    /**
     * Entries are only ever appended, so a row's position stays fixed for the life of the
     * activity.
     */
    private LinkedList<OnlineDeviceInfo> mOnlineDeviceInfoList = new LinkedList<OnlineDeviceInfo>();


    private void cancelAll() {

        // Clears every row in the map and removes its position from deviceIDList, leaving the list
        // empty.
        for (int i = 0; i < mOnlineDeviceInfoList.size(); i++) {
            onlineDeviceAdapter.getIsSelected().put(i, false);
            if (deviceIDList.contains(i)) {
                deviceIDList.remove(Integer.valueOf(i));
            }

        }
        onlineDeviceAdapter.notifyDataSetChanged();
    }

    private void selectAll() {
        // Ticks every row and adds any missing position to deviceIDList, in position order after
        // any that were already ticked.
        for (int i = 0; i < mOnlineDeviceInfoList.size(); i++) {
            onlineDeviceAdapter.getIsSelected().put(i, true);
            if (!deviceIDList.contains(i)) {
                deviceIDList.add(i);
            }
        }
        onlineDeviceAdapter.notifyDataSetChanged();
    }

}
