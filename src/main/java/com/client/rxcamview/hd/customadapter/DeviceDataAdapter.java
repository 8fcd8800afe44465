/*
 * Adapts the devices held by DevicesManager to list rows showing name, address or id, channel
 * count and a login icon. The constructor and refreshList load a copy of all devices into
 * mDevicesInfoList and seed isSelected with false for each position; addDeviceInfo appends one
 * device and its entry. When SettingFragment.isSelect is true, each row swaps its right image for
 * a checkbox. Clicks, selectAll and cancelAll keep isSelected and the public deviceIDList of
 * checked positions in step. Each click posts ACTION_REFRESH_TITLE_ICON to the handler, when one
 * was given.
 */
package com.client.rxcamview.hd.customadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.activity.SettingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 设备列表的数据适配器类
 */
public class DeviceDataAdapter extends BaseAdapter {
    private static final String TAG = DeviceDataAdapter.class.getSimpleName();
    /**
     * Positions in mDevicesInfoList that are checked, in the order they were checked.
     */
    public List<Integer> deviceIDList = new LinkedList<>();
    private Context mContext = null;
    private Handler mHandler = null;
    private DevicesManager mDevicesManager = null;
    private DBhelper mDBhelper;
    private List<EyeHomeDevice> mDevicesInfoList = null;
    /**
     * A single holder field shared by all getView calls; each call sets it before reading it.
     */
    private ViewHolder mViewHolder;
    /**
     * Maps each position to its checked state; entries must exist for 0 to size-1 because getView
     * unboxes them.
     */
    private HashMap<Integer, Boolean> isSelected;
    private SettingFragment settingFragment;

    public DeviceDataAdapter(Context c, Handler handler) {
        mContext = c;
        mHandler = handler;

        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(mContext);
        }

        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(mContext);
        }

        // This may be null when the manager has no devices. getCount then gives 0, and
        // addDeviceInfo creates the list when it is missing.
        mDevicesInfoList = loadDevicesInfo();
        isSelected = new HashMap<>();
        initDate();
    }

    /**
     * Puts false for positions 0 to size-1 without clearing; refreshList clears first, so no stale
     * keys remain there.
     */
    public void initDate() {
        if (mDevicesInfoList != null) {
            for (int i = 0; i < mDevicesInfoList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        // New rows show the right image by default; the checkbox visibility is settled at the end
        // of getView.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.device_item_info, null);
            mViewHolder.mItemImg = convertView.findViewById(R.id.item_img);
            mViewHolder.mTVItemName = convertView.findViewById(R.id.item_device_name);
            mViewHolder.mTVItemInfo = convertView.findViewById(R.id.item_info);
            mViewHolder.mRightImg = convertView.findViewById(R.id.item_right_img);
            // 使右侧按钮可见
            mViewHolder.mRightImg.setVisibility(View.VISIBLE);
            // 扫描二维码需要显示的item项
            mViewHolder.qr_checkbox = convertView.findViewById(
                    R.id.createqr_listview_checkbox);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null only when the list is null, but getCount is then 0, so no row is
        // requested.
        EyeHomeDevice deviceInfo = (EyeHomeDevice) getItem(position);

        mViewHolder.mTVItemName.setText(deviceInfo.getDeviceName());

        // For an IP device on port 80 with 4 channels, the text is the IP label, ":", the IP,
        // ":80,", the channels label and ":4". A DDNS device shows its id in place of the IP and
        // port.
        String strItemInfoStr = "";
        if (!deviceInfo.isUseDDNSid()) {
            strItemInfoStr += mContext.getString(R.string.label_ip_address) + ":";
            strItemInfoStr += deviceInfo.getDeviceIP() + ":"
                    + deviceInfo.getDevicePort() + ",";
            strItemInfoStr += mContext.getString(R.string.label_channels_count) + ":";
            strItemInfoStr += deviceInfo.getChannelNum();
        } else {
            strItemInfoStr += mContext.getString(R.string.label_device_id) + ":";
            strItemInfoStr += deviceInfo.getDdnsid() + ",";
            strItemInfoStr += mContext.getString(R.string.label_channels_count) + ":";
            strItemInfoStr += deviceInfo.getChannelNum();
        }
        if (deviceInfo.isLogined()) {
            mViewHolder.mItemImg.setImageResource(R.drawable.list_device);
        } else {
            mViewHolder.mItemImg.setImageResource(R.drawable.list_device_off);
        }
        mViewHolder.mTVItemInfo.setText(strItemInfoStr);
        // Replaced on every bind, so a recycled row's checkbox toggles the position pos it now
        // shows.
        mViewHolder.qr_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the map entry and keeps deviceIDList in step: unchecking removes pos, and
                // checking appends it once.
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

                // Lets the owner refresh its title icon after each toggle.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = Intents.ACTION_REFRESH_TITLE_ICON;
                    mHandler.sendMessage(msg);
                }
            }
        });
        // Needs an isSelected entry for this position; initDate and addDeviceInfo provide one for
        // every row.
        mViewHolder.qr_checkbox.setChecked((getIsSelected().get(position)));
        // The static flag switches every row at once between selection mode, with the checkbox
        // shown, and normal mode, with the right image shown.
        if (SettingFragment.isSelect) { // 显示右侧的勾选框
            mViewHolder.mRightImg.setVisibility(View.GONE);
            mViewHolder.qr_checkbox.setVisibility(View.VISIBLE);
        } else {// 默认不显示勾选框
            mViewHolder.mRightImg.setVisibility(View.VISIBLE);
            mViewHolder.qr_checkbox.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mDevicesInfoList == null ? 0 : mDevicesInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevicesInfoList == null ? null : (mDevicesInfoList
                .get(position));
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Appends after the existing rows and seeds only the new last key: with 3 devices, the new one
     * gets key 3 set to false. It does not redraw.
     */
    public void addDeviceInfo(EyeHomeDevice deviceInfo) {
        if (mDevicesInfoList == null) {
            mDevicesInfoList = new ArrayList<EyeHomeDevice>();
        }
        mDevicesInfoList.add(deviceInfo);
        getIsSelected().put(mDevicesInfoList.size() - 1, false);
    }

    /**
     * 从设备管理器加载设备列表，无设备时返回null
     *
     * @return List<EyeHomeDevice>
     */
    private List<EyeHomeDevice> loadDevicesInfo() {
        // Copies the manager's array into a separate list; a null array yields a null list rather
        // than an empty one.
        List<EyeHomeDevice> devicesInfoList = new ArrayList<EyeHomeDevice>();
        EyeHomeDevice[] eyeHomeDevices = mDevicesManager.getAllDevices();
        if (eyeHomeDevices == null) {
            devicesInfoList = null;
        } else {
            for (int i = 0; i < eyeHomeDevices.length; i++) {
                devicesInfoList.add(eyeHomeDevices[i]);
            }
        }
        return devicesInfoList;
    }

    public void refreshList() {
        // This replaces the list and rebuilds isSelected and deviceIDList for the new positions.
        mDevicesInfoList = loadDevicesInfo();
        // After a reload, a position may name a different device, so old checks are dropped rather
        // than carried over.
        isSelected.clear();
        deviceIDList.clear();
        initDate();
        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
    }

    public List<EyeHomeDevice> getmDevicesInfoList() {
        return mDevicesInfoList;
    }

    /**
     * Unlike refreshList, this leaves isSelected and deviceIDList as they were and does not
     * redraw.
     */
    public void setmDevicesInfoList(List<EyeHomeDevice> mDevicesInfoList) {
        this.mDevicesInfoList = mDevicesInfoList;
    }

    /**
     * Unchecks positions 0 to getCount()-1 and removes each from deviceIDList, then redraws.
     */
    public void cancelAll() {
        for (int i = 0; i < getCount(); i++) {
            getIsSelected().put(i, false);
            if (deviceIDList.contains(i)) { // 已经有这个i,删除
                // Integer.valueOf makes remove drop the value i; remove(int) would drop the
                // element at index i instead.
                deviceIDList.remove(Integer.valueOf(i));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Checks every position and appends those not yet listed. With 3 devices and position 2
     * already checked, deviceIDList becomes [2, 0, 1].
     */
    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            getIsSelected().put(i, true);
            if (!deviceIDList.contains(i)) {
                deviceIDList.add(i);
            }
        }

        notifyDataSetChanged();
    }

    //待扫描二维码的item布局
    public class ViewHolder {
        public ImageView mItemImg;
        public TextView mTVItemName;
        public TextView mTVItemInfo;
        public ImageView mRightImg;
        public CheckBox qr_checkbox;
    }

}
