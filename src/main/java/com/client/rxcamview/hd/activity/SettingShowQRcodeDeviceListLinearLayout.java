/*
 * Builds a checkable list of devices decoded from a scanned QR payload. The constructor inflates
 * the add_qrcode_device layout, parses the JSON text into the devices array and the groupList
 * names, and finds the ListView. onResume then attaches the inner DeviceAdapter, which draws one
 * row per array entry. Checkbox clicks, selectAll and cancelAll keep two structures in step: the
 * adapter's isSelected map from position to checked state, and the public deviceIDList of checked
 * positions. Each checkbox click also posts ACTION_REFRESH_ADDQRLIST_TITLE_ICON to the handler
 * passed in, so the owner can redraw its title.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingShowQRcodeDeviceListLinearLayout extends BaseLinearLayout {
    private static final String TAG = SettingShowQRcodeDeviceListLinearLayout.class.getSimpleName();
    //扫描后拿到的信息
    public List<Integer> deviceIDList = new LinkedList<>();
    /**
     * Device names from the QR rows, in the same order as devices.
     */
    public List<String> groupList = new ArrayList<String>();
    /**
     * One entry per QR row, indexed by list position; the adapter's row count and row contents
     * come from here.
     */
    public EyeHomeDevice[] devices = null;
    private DevicesManager mDevManager = null;
    private DeviceAdapter deviceAdapter = null;
    private Context mContext = null;
    private ListView listView;
    /**
     * Handler supplied by the creator; when it is null, checkbox clicks post nothing.
     */
    private Handler mHandler;
    //分割出来的数据
    private String qr_content;
    private SettingFragment settingFragment;

    public SettingShowQRcodeDeviceListLinearLayout(final Context ctx, String qrContent, Handler messageHandler) {
        super(ctx);
        LayoutInflater inflanter = LayoutInflater.from(ctx);
        inflanter.inflate(R.layout.add_qrcode_device, this, true);

        mContext = ctx;
        qr_content = qrContent;
        mHandler = messageHandler;


        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(mContext);
        }
        //解析扫描的二维码信息, 将其进行分割
        try {
            // qrContent must be a JSON object whose "data" member is an array of rows, and each
            // row must be an array of at least six values.
            JSONObject qrcodeContent = new JSONObject(qr_content);
            JSONArray jsonarr = qrcodeContent.getJSONArray("data");
            // The array is sized before the loop. If parsing fails, the catch below leaves
            // devices and groupList empty.
            devices = new EyeHomeDevice[jsonarr.length()];
            for (int i = 0; i < jsonarr.length(); i++) {
                // Columns 0 to 5 are read as name, address or id, port, user name, password and
                // type; a row with fewer than six entries throws JSONException.
                DevName = jsonarr.getJSONArray(i).getString(0);
                IpOrId = jsonarr.getJSONArray(i).getString(1);
                Port = jsonarr.getJSONArray(i).getString(2);
                Username = jsonarr.getJSONArray(i).getString(3);
                Password = jsonarr.getJSONArray(i).getString(4);
                Type = jsonarr.getJSONArray(i).getString(5);
                EyeHomeDevice dev = new EyeHomeDevice();

                dev.setDeviceName(DevName);
                // A port that is not a number throws NumberFormatException, which the
                // catch below handles.
                dev.setDevicePort(Integer.parseInt(Port));
                dev.setUsrName(Username);
                dev.setUsrPassword(Password);
                // Type 1 marks the second column as a DDNS id, and any other number stores it as
                // the IP. For example, type "1" with "abc" sets ddnsid to abc, while type "0" sets
                // deviceIP to abc.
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
            devices = new EyeHomeDevice[0];
            groupList.clear();
        }


        // initView only looks up the ListView; the adapter is attached later, in onResume.
        initView();
    }

    /**
     * This constructor, used for inflation from layout XML, parses nothing and does not call
     * initView, so devices and listView stay null.
     */
    public SettingShowQRcodeDeviceListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.addqrdevicelistview);

    }

    /**
     * Redraws the rows from the current devices and isSelected. Before onResume has created the
     * adapter, it does nothing.
     */
    public void changeState() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();  //刷新ListView UI，避免未实现刷新。
        }
    }


    /**
     * The adapter is created only once, so checked states survive later calls; it is then rebound
     * to the ListView and redrawn. selectAll and cancelAll use deviceAdapter, so they rely on this
     * having run.
     */
    public void onResume() {
        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(mContext);
        }
        listView.setAdapter(deviceAdapter);
        changeState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Scratch fields for the row being parsed in the constructor; afterwards they hold the last
     * row's values.
     */
    private String Username;
    private String Password;
    private String DevName;
    private String Port;
    private String IpOrId;
    private String Type;

    /**
     * Unchecks every position from 0 to devices.length-1 and removes each one from deviceIDList,
     * which ends empty, then redraws.
     */
    public void cancelAll() {
        for (int i = 0; i < devices.length; i++) {
            deviceAdapter.getIsSelected().put(i, false);
            if (this.deviceIDList.contains(i)) { // 已经有这个i,删除
                // Integer.valueOf makes remove drop the value i; remove(int) would drop the
                // element at index i instead.
                this.deviceIDList.remove(Integer.valueOf(i));
            }
        }

        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Checks every position and appends only those not yet listed. With 3 devices and position 1
     * already checked, deviceIDList becomes [1, 0, 2].
     */
    public void selectAll() {
        for (int i = 0; i < devices.length; i++) {
            deviceAdapter.getIsSelected().put(i, true);
            if (!this.deviceIDList.contains(i)) {
                this.deviceIDList.add(i);
            }
        }

        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the layout through a WeakReference, so a queued message does not keep it alive;
     * messages that arrive after the layout has been collected are dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<SettingShowQRcodeDeviceListLinearLayout> mWeakReference;

        public ProcessHandler(SettingShowQRcodeDeviceListLinearLayout settingDeviceShowQRcodeLinearLayout) {
            this.mWeakReference = new WeakReference<>(settingDeviceShowQRcodeLinearLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingShowQRcodeDeviceListLinearLayout mSettingDeviceShowQRcodeLinearLayout = mWeakReference.get();
            if (mSettingDeviceShowQRcodeLinearLayout != null) {
                switch (msg.what) {

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads the outer devices array directly; its isSelected map, keyed by position, decides each
     * checkbox's final state.
     */
    class DeviceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private HashMap<Integer, Boolean> isSelected;

        public DeviceAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            isSelected = new HashMap<>();

            initDate();
        }

        /**
         * Seeding every position with false lets the click listener and getView unbox
         * isSelected.get without finding a null.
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

        /**
         * Returns the position itself rather than the device; rows read devices[position]
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            ViewHolder mViewHolder = null;
            // New rows hide the right image and show the checkbox; recycled rows reuse the holder
            // stored in the view's tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.device_item_info, null);
                mViewHolder.mItemImg = (ImageView) convertView
                        .findViewById(R.id.item_img);
                mViewHolder.mTVItemName = (TextView) convertView
                        .findViewById(R.id.item_device_name);
                mViewHolder.mTVItemInfo = (TextView) convertView
                        .findViewById(R.id.item_info);
                mViewHolder.mRightImg = (ImageView) convertView
                        .findViewById(R.id.item_right_img);
                mViewHolder.mRightImg.setVisibility(View.GONE);
                mViewHolder.qr_checkbox = (CheckBox) convertView
                        .findViewById(R.id.createqr_listview_checkbox);
                mViewHolder.qr_checkbox.setVisibility(View.VISIBLE);
                mViewHolder.qr_checkbox.setSelected(false);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            EyeHomeDevice deviceInfo = devices[position];

            mViewHolder.mTVItemName.setText(deviceInfo.getDeviceName());

            // For an IP device on port 80 with 4 channels, the text is the IP label, ":", the IP,
            // ":80,", the channels label and ":4". A DDNS device shows its id in place of the IP
            // and port.
            String strItemInfoStr = "";
            if (!deviceInfo.isUseDDNSid()){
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


            // The icon shows whether the device reports itself as logged in.
            if (deviceInfo.isLogined()) {
                mViewHolder.mItemImg.setImageResource(R.drawable.list_device);
            } else {
                mViewHolder.mItemImg.setImageResource(R.drawable.list_device_off);
            }

            mViewHolder.mTVItemInfo.setText(strItemInfoStr);

            // The state set here from SettingFragment.AllListSelect is replaced further down by
            // the isSelected value for this position, which is what the row finally shows.
            if (SettingFragment.AllListSelect) {
                mViewHolder.qr_checkbox.setChecked(true);
            } else {
                mViewHolder.qr_checkbox.setChecked(false);
            }
            // A new listener is set on every bind, so a recycled checkbox toggles the position it
            // now shows, captured in pos.
            mViewHolder.qr_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the map entry and keeps deviceIDList in step: unchecking removes pos,
                    // and checking appends it once.
                    if (isSelected.get(pos)) {
                        isSelected.put(pos, false);
                        setIsSelected(isSelected);
                        if (deviceIDList.contains(pos)) { // 已经有这个i,删除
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
                        msg.what = Intents.ACTION_REFRESH_ADDQRLIST_TITLE_ICON;
                        mHandler.sendMessage(msg);
                    }
                }
            });

            mViewHolder.qr_checkbox.setChecked(getIsSelected().get(position));

            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        /**
         * Stores the map on the adapter held in deviceAdapter; the click listener passes the same
         * map it has just edited.
         */
        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            deviceAdapter.isSelected = isSelected;
        }

        class ViewHolder {
            ImageView mItemImg;
            TextView mTVItemName;
            TextView mTVItemInfo;
            ImageView mRightImg;
            CheckBox qr_checkbox;
        }
    }
}
