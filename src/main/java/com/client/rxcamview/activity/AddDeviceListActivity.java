/*
 * Lists the devices carried in a JSON payload under the "content" extra of the starting intent,
 * lets the user tick some or all of them, and stores the ticked ones. onCreate parses the payload
 * into the devices array and the parallel groupList. onResume then builds the adapter that reads
 * them. The row tick boxes and the header select-all button all edit deviceIDList, the list of
 * chosen positions. The add button walks that list, checks each device against the stored devices
 * for an address-and-port clash, renames on a name clash, writes the device through
 * saveDeviceInfo, logs it in, then broadcasts a refresh and closes.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceListActivity extends AppBaseActivity {
    private final static String TAG = AddDeviceListActivity.class.getSimpleName();

    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Names of the parsed devices, in the same order as devices; its size bounds selectAll and
     * cancelAll.
     */
    private List<String> groupList = new ArrayList<String>();
    /**
     * Positions in devices that the user has chosen, kept free of duplicates in the order they
     * were added.
     */
    private List<Integer> deviceIDList = new LinkedList<Integer>();
    private DevicesManager mDevManager = null;
    private DeviceAdapter deviceAdapter = null;
    private SwipeMenuListView listView = null;
    /**
     * Devices parsed from the intent; an empty array when the payload could not be read, so the
     * list shows nothing and the add button does nothing.
     */
    private EyeHomeDevice[] devices = null;
    private Handler mHandler = null;

    /**
     * Snapshot of the stored devices that both duplicate checks scan; it is read again before each
     * device is added.
     */
    private EyeHomeDevice[] mAllEyeHomeDevice;
    /**
     * Last counter value read from shared preferences when a name clash forced a rename.
     */
    private int mDevicesCount = 0;
    /**
     * Select-all toggle for the header button; it starts false, so the first tap selects
     * everything.
     */
    private boolean isAllSelect = false;

    public boolean isFromChannelSet = false;
    private DBhelper mDBhelper;
    /**
     * devname holds the name a device is saved under: it starts as the parsed name and a duplicate
     * check may replace it.
     */
    private String jsondata, DevName, IpOrId, Port, Username, Password, Type, devname;
    /**
     * Written to the last column of the inserted row: one more than the number of stored devices
     * when that device is added.
     */
    private int devicesIndex;
    /**
     * Device built by the latest saveDeviceInfo call; the add button logs this object in.
     */
    private EyeHomeDevice mCurrDevice;

    private Button add_btn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_qrcode_device);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels; // 屏幕宽度（像素）
        mHeight = metric.heightPixels; // 屏幕高度（像素）

        // Must run before mDevManager is used below to read the stored devices.
        initManagers();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            jsondata = bundle.getString("content");
        }

        JSONArray jsonarr;
        try {
            // Each entry of "data" is a six-string array: name, IP or ID, port, user name,
            // password and type. Port and type must be decimal integer strings, otherwise no
            // device is listed.
            JSONObject obj = new JSONObject(jsondata);
            jsonarr = obj.getJSONArray("data");
            // The array is sized to the entry count, and groupList grows in step, so both end the
            // loop with equal length.
            devices = new EyeHomeDevice[jsonarr.length()];

            for (int i = 0; i < jsonarr.length(); i++) {

                DevName = jsonarr.getJSONArray(i).getString(0);
                IpOrId = jsonarr.getJSONArray(i).getString(1);
                Port = jsonarr.getJSONArray(i).getString(2);
                Username = jsonarr.getJSONArray(i).getString(3);
                Password = jsonarr.getJSONArray(i).getString(4);
                Type = jsonarr.getJSONArray(i).getString(5);

                EyeHomeDevice dev = new EyeHomeDevice();
                dev.setDeviceName(DevName);
                dev.setDevicePort(Integer.parseInt(Port));
                dev.setUsrName(Username);
                dev.setUsrPassword(Password);
                // A type of 1 makes the second field a DDNS ID; any other number makes it an IP
                // address.
                if (Integer.parseInt(Type) == 1) {
                    dev.setUseDDNSid(true);
                    dev.setDdnsid(IpOrId);
                } else {
                    dev.setUseDDNSid(false);
                    dev.setDeviceIP(IpOrId);
                }
                devices[i] = dev;

                groupList.add(DevName);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            // On a parse failure both lists are reset together, even if some entries were read, so
            // devices and groupList keep the same length.
            devices = new EyeHomeDevice[0];
            groupList.clear();
        }

        mAllEyeHomeDevice = mDevManager.getAllDevices();
        setHeadListener();
        initView();
    }

    private void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.swipedevicelistview);
        add_btn = (Button) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected positions are copied into an array so they can be walked from last
                // to first.
                int[] pos = new int[deviceIDList.size()];
                int size = deviceIDList.size();
                // With nothing selected the tap does nothing and the screen stays open.
                if (size > 0) {
                    // 倒序取出选中的设备
                    int count = 0;
                    for (Integer it : deviceIDList) {
                        pos[count] = it;
                        count++;
                    }
                    // Walking backwards saves the most recently added selection first;
                    // devicesIndex is worked out afresh for each device.
                    for (int i = pos.length - 1; i >= 0; i--) {
                        EyeHomeDevice dev;
                        int selectedLocation = pos[i];
                        dev = devices[selectedLocation];
                        // devname is set before the duplicate check, so the parsed name is kept
                        // when the check finds no name clash.
                        devname = dev.getDeviceName();

                        if (dev == null) {
                            continue;
                        }

                        // get all devices
                        mAllEyeHomeDevice = mDevManager.getAllDevices();
                        if (mAllEyeHomeDevice == null) {
                            // For example, three stored devices give devicesIndex 4, and no stored
                            // devices give 1.
                            devicesIndex = 1;
                        } else {
                            devicesIndex = 1 + mAllEyeHomeDevice.length;
                        }
                        int port = dev.getDevicePort();
                        String IporId;
                        if (dev.isUseDDNSid()) {
                            IporId = dev.getDdnsid();
                            boolean isDuplicate = isDevicIdDuplicate(IporId, port, dev.getDeviceName());
                            // A device whose ID and port already exist is skipped without notice;
                            // any other device is saved under devname, which the check may have
                            // changed to a numbered name.
                            if (!isDuplicate) {
                                dev.setDeviceName(devname);
                                // 添加到数据库
                                saveDeviceInfo(dev);
                                // loginDev takes mCurrDevice, which saveDeviceInfo has just built,
                                // so the save must come first.
                                mDevManager.loginDev(mCurrDevice);
                            }
                        } else {
                            IporId = dev.getDeviceIP();
                            boolean isDuplicate = isDevicIpPortDuplicate(IporId, port, dev.getDeviceName());
                            if (!isDuplicate) {
                                dev.setDeviceName(devname);
                                // 添加到数据库
                                saveDeviceInfo(dev);
                                // 登录设备
                                mDevManager.loginDev(mCurrDevice);
                            }
                        }
                    }

                    // After the loop, even if every device was skipped as a duplicate, other
                    // screens are told to refresh through an in-process broadcast and this screen
                    // closes.
                    Intent intent = new Intent();
                    intent.setAction("com.raysharp.intent.action.REFRESH_SELCHANNELVIEW_MSG");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    finish();
                }

            }
        });
    }

    /**
     * Creates the handler and fetches the two shared singletons only when they are not yet set.
     */
    private void initManagers() {
        if (mHandler == null) {
            mHandler = new ProcessHandler(this);
        }

        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(this);
        }

        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(this);
        }
        // The handler is registered with the device manager on every call, even when the manager
        // already existed.
        mDevManager.setAddDevHandler(mHandler);
    }

    private void setHeadListener() {
        mHead = (HeadLayout) findViewById(R.id.add_devicelist);
        mHead.setTitle(R.string.undo, R.string.qrcode_adddevice, 0, R.drawable.allcancel);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles between selecting and clearing every row and swaps the header icon to match; the
        // adapter already exists by then because onResume creates it.
        mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isAllSelect = !isAllSelect;
                if (isAllSelect) {
                    mHead.mNextBtn.getIcon().setImageResource(R.drawable.allselect);
                    selectAll();
                } else {
                    mHead.mNextBtn.getIcon().setImageResource(R.drawable.allcancel);
                    cancelAll();
                }
                deviceAdapter.notifyDataSetChanged();
            }
        });

    }

    public void onResume() {
        super.onResume();
        // The adapter is created on the first resume because its constructor reads devices, which
        // onCreate has filled by then; later resumes only refresh the rows.
        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(this);
            // 为ListView设置Adapter并初始化数据
            listView.setAdapter(deviceAdapter);
        }
        changeState();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void changeState() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A stored DDNS device counts as a duplicate only when both its ID and its port match. An empty
     * id never matches. A stored device of either kind with the same non-empty name
     * but a different address or port does not block the add. Instead it renames the new one from
     * a shared persistent counter. For example, if the stored count is 1, the name "Cam" becomes
     * "Cam(2)" and 2 is saved. The loop keeps going after a rename, so several name clashes each
     * bump the counter, and the last one sets devname.
     */
    private boolean isDevicIdDuplicate(String id, int port, String name) {
        // 检查ID是否重复
        if (mAllEyeHomeDevice == null || mAllEyeHomeDevice.length <= 0) {
            // With no stored devices nothing counts as a duplicate and the name is left unchanged.
            return false;
        }
        EyeHomeDevice[] allDevices = mAllEyeHomeDevice;
        for (EyeHomeDevice dev : allDevices) {
            if (!dev.isUseDDNSid() || "".equals(id) || !dev.getDdnsid().equals(id)) {
                if ("".equals(name) || !dev.getDeviceName().equals(name)) {
                    continue;
                } else {
                    // 读取保存的设备个数
                    SharedPreferences sharedPreferences = getSharedPreferences("devicescount", Context.MODE_PRIVATE);
                    // The counter defaults to 1 when nothing has been saved. A rename is built
                    // from the name parameter, not from an earlier rename, so with a counter of 1
                    // and two stored devices named "Cam" the result is "Cam(3)" and 3 is saved.
                    mDevicesCount = sharedPreferences.getInt("devicecount", 1);
                    devname = name + "(" + (mDevicesCount + 1) + ")";
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("devicecount", mDevicesCount + 1);
                    editor.commit();
                }
            } else {
                // A matching ID and port ends the scan at once; any counter bumps made for earlier
                // stored devices stay saved.
                if (port == dev.getDevicePort()) {
                    return true;
                } else {
                    if ("".equals(name) || !dev.getDeviceName().equals(name)) {
                        continue;
                    } else {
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

    /**
     * This does the same checks as the ID version, but against stored IP devices and their IP and
     * port; names are compared with stored devices of either kind.
     */
    private boolean isDevicIpPortDuplicate(String ip, int port, String name) {
        // 检查IP是否重复
        if (mAllEyeHomeDevice == null || mAllEyeHomeDevice.length <= 0) {
            return false;
        }
        EyeHomeDevice[] allDevices = mAllEyeHomeDevice;
        for (EyeHomeDevice dev : allDevices) {
            // Stored DDNS devices are never compared by address here, only by name.
            if (dev.isUseDDNSid() || "".equals(ip) || !dev.getDeviceIP().equals(ip)) {
                if ("".equals(name) || !dev.getDeviceName().equals(name)) {
                    continue;
                } else {
                    // 读取保存的设备个数
                    SharedPreferences sharedPreferences = getSharedPreferences("devicescount", Context.MODE_PRIVATE);
                    mDevicesCount = sharedPreferences.getInt("devicecount", 1);
                    devname = name + "(" + (mDevicesCount + 1) + ")";
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("devicecount", mDevicesCount + 1);
                    editor.commit();
                }
            } else {
                // A matching IP and port ends the scan, as in the ID version.
                if (port == dev.getDevicePort()) {
                    return true;
                } else {
                    if ("".equals(name) || !dev.getDeviceName().equals(name)) {
                        continue;
                    } else {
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

    /**
     * Inserts a dvr_usr row for dev, deletes the channelinfo rows stored under its name, then
     * builds mCurrDevice from dev with the new row id and registers it with the device manager.
     */
    private void saveDeviceInfo(EyeHomeDevice dev) {

        // Each text value is escaped before it is spliced into the SQL. The password is encoded
        // as typed.
        String deviceName = AppUtil.sqliteEscape(dev.getDeviceName());
        String username = AppUtil.sqliteEscape(dev.getUsrName());
        String ddnsid = dev.getDdnsid() == null ? null : AppUtil.sqliteEscape(dev.getDdnsid());
        String deviceIP = dev.getDeviceIP() == null ? null : AppUtil.sqliteEscape(dev.getDeviceIP());
        // 将设备保存到数据库
        String savedvrsql = "";
        mCurrDevice = new EyeHomeDevice();
        // DDNS rows leave the IP column empty, store the ID in two columns and set the flag column
        // to 1; IP rows store the address and set the flag column to 0.
        if (dev.isUseDDNSid()) {
            savedvrsql = "insert into dvr_usr values" + "(null,'" + deviceName + "','" + "" + "','" + dev.getDevicePort() + "'," + "'" + username + "','" + AppUtil.encodeDevPwd(dev.getUsrPassword()) + "','" + null + "','" + ddnsid + "'," + "'" + 1 + "','" + ddnsid + "','0','0','" + devicesIndex + "');";
            mCurrDevice.setDdnsid(dev.getDdnsid());
            mCurrDevice.setUseDDNSid(true);
        } else {
            savedvrsql = "insert into dvr_usr values" + "(null,'" + deviceName + "','" + deviceIP + "','" + dev.getDevicePort() + "'," + "'" + username + "','" + AppUtil.encodeDevPwd(dev.getUsrPassword()) + "','" + null + "','" + "" + "'," + "'" + "0" + "','" + ddnsid + "','0','0','" + devicesIndex + "');";
            mCurrDevice.setDeviceIP(dev.getDeviceIP());
            mCurrDevice.setUseDDNSid(false);
        }
        try {
            // If the insert throws, the database is replaced through AppUtil.copyDatabase and the
            // same insert runs once more; a second failure propagates to the caller.
            mDBhelper.getSqlDB().execSQL(savedvrsql);
        } catch (Exception e) {
            AppUtil.copyDatabase(this, true);
            mDBhelper.getSqlDB().execSQL(savedvrsql);
        }
        // 删除设备旧的通道信息
        String deletesql = "delete from channelinfo where devicename=" + "'" + deviceName + "';";


        mDBhelper.getSqlDB().execSQL(deletesql);

        // The push id is the DDNS ID; the parser sets that only for type-1 devices.
        mCurrDevice.setPushId(dev.getDdnsid());
        mCurrDevice.setDeviceName(dev.getDeviceName());
        mCurrDevice.setDevicePort(dev.getDevicePort());
        mCurrDevice.setUsrName(dev.getUsrName());
        mCurrDevice.setUsrPassword(dev.getUsrPassword());
        // The dvr id is the new row's id, as everywhere else the device is keyed by it.
        mCurrDevice.setDvrId(mDBhelper.getDBid(dev.getDeviceName()));
        mDevManager.insertDevice(mCurrDevice);

    }

    /**
     * Clears every tick and removes each position from deviceIDList.
     */
    private void cancelAll() {
        for (int i = 0; i < groupList.size(); i++) {
            deviceAdapter.getIsSelected().put(i, false);
            if (deviceIDList.contains(i)) {
                // remove(Integer) removes by value; remove(int) would remove by index and could
                // drop the wrong entry.
                deviceIDList.remove(Integer.valueOf(i));
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every position and appends only the missing ones in ascending order, so earlier manual
     * selections keep their place in the list.
     */
    private void selectAll() {
        for (int i = 0; i < groupList.size(); i++) {
            deviceAdapter.getIsSelected().put(i, true);
            if (!deviceIDList.contains(i)) {
                deviceIDList.add(Integer.valueOf(i));
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the activity through a weak reference so a pending message does not keep a closed
     * activity alive; the switch has only a default branch, so a message has no effect.
     */
    static class ProcessHandler extends Handler {
        WeakReference<AddDeviceListActivity> mWeakReference;

        public ProcessHandler(AddDeviceListActivity addDeviceListActivity) {
            mWeakReference = new WeakReference<AddDeviceListActivity>(addDeviceListActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddDeviceListActivity mAddDeviceListActivity = mWeakReference.get();
            if (mAddDeviceListActivity != null) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows one row per parsed device; isSelected maps each position to its tick state and is read
     * whenever a row is bound.
     */
    class DeviceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private HashMap<Integer, Boolean> isSelected;

        public DeviceAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            isSelected = new HashMap<Integer, Boolean>();
            initDate();
        }

        /**
         * Every position starts unticked. getView unboxes these values, so each position needs an
         * entry.
         */
        private void initDate() {
            for (int i = 0; i < devices.length; i++) {
                getIsSelected().put(i, false);
            }
        }

        @Override
        public int getCount() {
            return devices.length;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position; the code looks rows up in devices by
            // that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final int pos = position;
            // Rows are recycled: their views are looked up once and cached as the row's tag.
            if (convertView == null) {
                // 页面布局控件
                convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
                holder = new ViewHolder();
                // 设备状态
                holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
                // 显示设备名称
                holder.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
                // 显示设备IP
                holder.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
                // 显示设备端口
                holder.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
                holder.arrowImage.setVisibility(View.GONE);
                // 显示选择选框
                holder.checkSelect = (CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox);
                holder.checkSelect.setSelected(false);

                holder.qr_checkSelect = (CheckBox) convertView.findViewById(R.id.createqr_listview_checkbox);
                // This visible QR tick box is the one whose clicks record the selection; the other
                // box also edits deviceIDList whenever its checked state changes.
                holder.qr_checkSelect.setVisibility(View.VISIBLE);
                holder.qr_checkSelect.setSelected(false);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EyeHomeDevice dev = devices[position];
            // 显示设备信息
            holder.deviceText.setText(dev.getDeviceName());
            if (dev.isUseDDNSid()) {
                // DDNS devices show a labelled ID and an empty port; IP devices show their address
                // and port.
                holder.deviceipText.setText(getString(R.string.label_device_id) + ":" + dev.getDdnsid());
                holder.deviceportText.setText("");
            } else {
                holder.deviceipText.setText(dev.getDeviceIP());
                holder.deviceportText.setText(String.valueOf(dev.getDevicePort()));
            }

            if (dev.isLogined()) {
                holder.devStatusImg.setBackgroundResource(R.drawable.device_state_on);
            } else {
                holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
            }

            // Listeners are set on every bind, not only at inflation, so a recycled row acts on
            // the position it now shows.
            holder.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!deviceIDList.contains(pos)) {
                        deviceIDList.add(pos);
                    }
                } else {
                    if (deviceIDList.contains(pos)) {
                        // Removed by value, as in cancelAll, so the position and not an index is
                        // taken out.
                        deviceIDList.remove(Integer.valueOf(pos));
                    }
                }
                }
            });

            holder.qr_checkSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // A click flips the stored state for this position and adds or removes the
                // position in deviceIDList to match.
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
                // The header shows the all-selected icon only when every device is chosen: 3 of 3
                // shows it, and 2 of 3 shows the cleared icon.
                if (deviceIDList.size() == devices.length) {
                    mHead.mNextBtn.getIcon().setImageResource(R.drawable.allselect);
                } else {
                    mHead.mNextBtn.getIcon().setImageResource(R.drawable.allcancel);
                }

                }
            });

            // Ticks are restored from isSelected after the listeners are set; this box reacts to
            // clicks, not to state changes, so setChecked here leaves deviceIDList alone.
            holder.qr_checkSelect.setChecked(getIsSelected().get(position));

            return convertView;
        }

        class ViewHolder {
            /** 设备状态图标 */
            ImageView devStatusImg;

            /** 显示设备名称 */
            TextView deviceText;

            /** 显示设备IP */
            TextView deviceipText;

            /** 显示设备端口 */
            TextView deviceportText;
            /** 详细设置向右箭头图标 */
            ImageView arrowImage;
            /** 是否选择框 */
            CheckBox checkSelect;
            /** 是否选择框 */
            CheckBox qr_checkSelect;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            // Sets the map on the activity's adapter; getView passes that same map, so the adapter
            // keeps the same object.
            AddDeviceListActivity.this.deviceAdapter.isSelected = isSelected;
        }
    }

}
