/*
 * Lists every stored device with a switch that turns its push notifications on or off. onResume
 * reloads device names from DevicesManager into groupList, which the adapter uses as its data, and
 * each row looks up its device by name when it is bound. Toggling a switch checks the login state
 * and push capability, then starts PushRegisterIntentService with an enable or disable action
 * carrying the push id, DVR id, push type and device name. progressReceive shows and hides a wait
 * dialog around bind and unbind broadcasts, and refreshDevicesData appends a device by DVR id when
 * its name is not yet listed.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.customwidget.Switch;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.service.PushRegisterIntentService;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmManagerLayout extends BaseLinearLayout {
    private static final String TAG = AlarmManagerLayout.class.getSimpleName();
    private Context mContext;
    private DevicesManager devManager;
    private ListView listView;
    /**
     * Device names in list order; a row's position indexes this list, and the name is the key back
     * into DevicesManager.
     */
    private List<String> groupList = new ArrayList<String>();
    private DeviceAdapter deviceAdapter;
    private ProgressDialog mWaitDialog;
    /**
     * This listener fires on user taps and also on programmatic setChecked; the row position comes
     * from the switch tag set in getView.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position=(Integer)buttonView.getTag();
            EyeHomeDevice dev=devManager.getEyeHomeDeviceByDevName(groupList.get(position));
            // Turning push on for a device that is not logged in is refused; notifyDataSetChanged
            // rebinds the row, which resets the switch to the stored push state.
            if (!dev.isLogined() && isChecked) {
                showToast(mContext, R.string.msg_connect_failed);
                if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
            } else {
                // A non-zero push type in the login response selects this path; type 1 needs a
                // Baidu bind and a non-empty token, otherwise the switch is reverted and nothing
                // is sent.
                if (dev.getLoginRsp()!=null  && dev.getLoginRsp().getPushType() != 0) {
                    if (dev.getLoginRsp()!=null && dev.getLoginRsp().getPushType() == 1) {//Baidu push
                        if (!Utils.hasBind(mContext) || PushRegisterIntentService.baiduToken==null || PushRegisterIntentService.baiduToken.equals("")) {
                            showToast(mContext, R.string.baidu_init_error_msg);
                            if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
                            return;
                        }
                    } else {
                        // Other non-zero types refresh the list and then fall through to sending
                        // the intent.
                        if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    // When there is no login response or the push type is 0, a stored push id is
                    // required; null, empty and the literal text "null" all count as missing.
                    if (dev.getPushId()==null || dev.getPushId().equals("") || dev.getPushId().equals("null")) {//Push Id null.
                        showToast(mContext, R.string.push_notsupport);
                        if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                Intent intent = new Intent(mContext, PushRegisterIntentService.class);
                Bundle data = new Bundle();
                // Type 1 uses the MAC address from the login response as the push id; every other
                // case uses the stored push id.
                if (dev.getLoginRsp() != null && dev.getLoginRsp().getPushType() == 1) {
                    data.putString("pushid", AppUtil.byteToUTF8Str(dev.getLoginRsp().getMacAddr()));
                } else {
                    data.putString("pushid", dev.getPushId());
                }
                data.putInt("dvrId", dev.getDvrId());
                data.putInt("pushtype", dev.getLoginRsp() != null ? dev.getLoginRsp().getPushType() : 0);
                data.putString("devicename", dev.getDeviceName());
                // An intent is sent only when the switch disagrees with isUsedPush, so setting the
                // state it already has sends nothing.
                if (isChecked) {
                    if (!dev.isUsedPush()) {//Enable push
                        intent.putExtras(data);
                        intent.setAction("com.raysharp.intent.action.ENABLE_DEVICE_PUSH");
                        mContext.startService(intent);
                    }
                } else {
                    if (dev.isUsedPush()) {//Disable push
                        data.putBoolean("del_flag", false);
                        intent.putExtras(data);
                        intent.setAction("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
                        mContext.startService(intent);
                    }
                }
            }
        }
    };

    public AlarmManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates alarm_manager and finds the list; the adapter and the wait dialog are created
     * later, in onResume.
     */
    public AlarmManagerLayout(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.alarm_manager, this, true);
        mContext = context;
        devManager = DevicesManager.getInstance(context);

        listView = (ListView) findViewById(R.id.alarmlistview);
    }

    /**
     * Rebuilds groupList from all stored devices in the order they are returned; a null array
     * leaves the list empty.
     */
    private void getDevices() {
        groupList.clear();
        EyeHomeDevice[] devices = devManager.getAllDevices();
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                groupList.add(devices[i].getDeviceName());
            }
        }
    }

    private void changeState() {
        if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created once and reattached. The name list is rebuilt from the database, and
     * the wait dialog is created on the first resume and kept.
     */
    public void onResume() {
        if (deviceAdapter == null) deviceAdapter = new DeviceAdapter(mContext);
        listView.setAdapter(deviceAdapter);
        getDevices();
        changeState();
        // A failed check only shows a toast; the return value is ignored and setup continues.
        checkPlayServices();
        // getView reads mWaitDialog, so the dialog has to exist before any rows are bound.
        initWaitDialog();
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            showToast(mContext, R.string.no_play_services);
            return false;
        }
        return true;
    }

    //Listen broadcast
    public void progressReceive(Intent intent) {
        // mWaitDialog is created in onResume, so this method expects onResume to have run first.
        if (intent.getAction().equals("com.raysharp.intent.action.DEVICE_BIND_START") || intent.getAction().equals("com.raysharp.intent.action.DEVICE_UNBIND_START")) {
            mWaitDialog.show();
        }
        if (intent.getAction().equals("com.raysharp.intent.action.DEVICE_BIND_END") || intent.getAction().equals("com.raysharp.intent.action.DEVICE_UNBIND_END")) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Adds the device's name when it is not yet in groupList; an unknown dvrId changes nothing.
     */
    public void refreshDevicesData(int dvrId) {
        int size = groupList.size();
        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
        if (eyeHomeDevice != null) {
            // An empty list skips the scan and adds directly; otherwise names are compared exactly
            // so that no name is listed twice.
            if (size != 0) {
                boolean isExist = false;
                for (int i = 0; i < size; i++) {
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
            if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
        }
    }

    private void initWaitDialog() {
        if (mWaitDialog != null) return;
        mWaitDialog = new ProgressDialog(mContext);
        mWaitDialog.setMsgText(0);
    }

    class DeviceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public DeviceAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        public int getCount() {
            return groupList.size();
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public Object getItem(int position) {
            // Items are identified only by position; the device name comes from groupList.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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
            // The tag lets the shared listener find this row's device, because recycled switches
            // move between positions.
            holder.pushSwitcher.setTag(position);
            EyeHomeDevice dev=devManager.getEyeHomeDeviceByDevName(groupList.get(position));
            holder.deviceText.setText(dev.getDeviceName());
            String infoText;
            // Devices that use a DDNS id show their push id in place of an IP address.
            if (!dev.isUseDDNSid()) {
                infoText = mContext.getString(R.string.label_ip_address) + ":" + dev.getDeviceIP();
            } else {
                infoText = mContext.getString(R.string.label_device_id) + ":" + dev.getPushId();
            }
            holder.deviceipText.setText(infoText);

            // A switch on an offline device is disabled, and its status icon shows the off
            // drawable.
            if (dev.isLogined()) {
                holder.pushSwitcher.setEnabled(true);
                holder.devStatusImg.setBackgroundResource(R.drawable.list_device);
            } else {
                holder.pushSwitcher.setEnabled(false);
                holder.devStatusImg.setBackgroundResource(R.drawable.list_device_off);
            }
            // While the wait dialog is showing, the switch keeps the user's state and does not
            // snap back to isUsedPush.
            if (!mWaitDialog.isShowing()) {
                if (holder.pushSwitcher.isChecked() != dev.isUsedPush()) {
                    // The listener is detached first so that setChecked does not fire
                    // onCheckedChanged and send a push intent.
                    holder.pushSwitcher.setOnCheckedChangeListener(null);
                    holder.pushSwitcher.setChecked(dev.isUsedPush());
                }
            }
            holder.pushSwitcher.setOnCheckedChangeListener(onCheckedChangeListener);
            return convertView;
        }

        class ViewHolder {
            ImageView devStatusImg;
            TextView deviceText;
            TextView deviceipText;
            Switch pushSwitcher;
        }
    }
}
