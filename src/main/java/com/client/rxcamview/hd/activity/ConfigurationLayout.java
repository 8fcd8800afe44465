/*
 * Builds the configuration menu for one device and turns a tapped entry into a message for the
 * owner's handler. onResume looks up the device, reads its type, UI type and admin flag from the
 * login response, and rebuilds listText. The adapter shows those string resource IDs and also sets
 * them as row view IDs, which the click listener switches on. Each message carries the device name
 * in its bundle. For the stream entries, the message code and a stream_type value depend on the
 * device type, and type 1 devices are first checked against their reported abilities.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.DevAbility;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationLayout extends BaseLinearLayout {

    private static final String TAG = ConfigurationLayout.class.getSimpleName();

    /**
     * Stays -1 until onResume finds a device with a login response; with -1 the menu includes the
     * mobile stream entry but not the record schedule.
     */
    private int mDevType = -1;
    /**
     * UI type from the login response; the value 2 selects the half-hour schedule screen.
     */
    private int mUiType = 0;
    /**
     * String resource IDs of the menu entries in display order; each one also serves as the row's
     * view ID.
     */
    private List<Integer> listText = new ArrayList<Integer>();
    private Handler mHandler;
    private Context mContext;
    private ConfMenuAdapter mConfMenuAdapter;
    private EyeHomeDevice mCurrEyeHomeDevice;
    private DevicesManager mDevManager;
    private String mCurrDeviceName;
    private SCDevice mSCDevice;
    /**
     * Admin flag from the login response, forwarded as arg1 with the users entry.
     */
    private int mIsAdmin;

    public ConfigurationLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.menu, this,true);
        mContext = context;
        mHandler = handler;
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(mContext);
        }
        if(mSCDevice == null){
        	mSCDevice = SCDevice.getInstance();
        }
        // initView creates the adapter, which must exist before onResume calls
        // notifyDataSetChanged.
        initView();
    }

    public ConfigurationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null bundle leaves the menu as it was. If the device is not found or has no login
     * response, the type, UI type and admin flag keep their previous values, but the menu is still
     * rebuilt from them.
     */
    public void onResume(Bundle data) {
        if (data != null) {
            mCurrDeviceName = data.getString("devicename");
            mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
            if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null){
                mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
                // For type 1, the channel status is initialised with the channel count from the
                // login response.
                if(mDevType == 1){
                	mSCDevice.initChanneslStatus(mCurrEyeHomeDevice.getDvrId(), mCurrEyeHomeDevice.getLoginRsp().getChannelNum());
                }
                mUiType = mCurrEyeHomeDevice.getLoginRsp().getUiType();
                mIsAdmin = mCurrEyeHomeDevice.getLoginRsp().getIsAdmin();
            }

            listText.clear();
            listText.add(R.string.lable_system_info);
        	listText.add(R.string.lable_preview_set);
        	listText.add(R.string.lable_main_stream);
        	listText.add(R.string.lable_sub_stream);
        	// Six entries are always present; mobile stream is added for every type except 0, and
        	// record schedule only for types 0 and 1. Example: type 0 gives seven entries (no
        	// mobile stream), type 1 gives eight, and type 2 gives seven (no schedule).
        	if(mDevType != 0){
        		listText.add(R.string.conf_menu_mobilestream);
        	}
        	if(mDevType == 0 || mDevType == 1){
        		listText.add(R.string.lable_record_schedule);
        	}
        	listText.add(R.string.lable_network);
        	listText.add(R.string.lable_users);
            mConfMenuAdapter.notifyDataSetChanged();
        }

    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.mainmenulistview);
        mConfMenuAdapter = new ConfMenuAdapter(mContext);
        listView.setAdapter(mConfMenuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int group, long id) {
                // Taps are ignored until onResume has found a device.
                if (mHandler != null && mCurrEyeHomeDevice != null) {
                    Message msg = mHandler.obtainMessage();
                    DevAbility devAbility = mCurrEyeHomeDevice.getDevAbility();
                    Bundle data = new Bundle();
                    data.putString("devicename", mCurrDeviceName);
                    // The adapter set each row's view ID to its string resource ID, so dispatch
                    // follows the entry's label rather than its position, which shifts with the
                    // device type.
                    switch (v.getId()) {
                        case R.string.lable_system_info:
                            msg.what = Intents.SHOW_CONF_INFO_LAYOUT;
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            break;
                        case R.string.lable_preview_set:
                            // Only type 1 is checked against abilities: a missing ability object,
                            // a false OSD flag or a false status shows the no-ability toast and
                            // sends nothing. The stream entries below repeat this check, each with
                            // its own ability flag.
                            if (mDevType == 1 && (devAbility == null || !devAbility.isOSDAbility() || !devAbility.isStatus())) {
                                showToast(mContext, R.string.title_has_notability);
                                break;
                            }
                            // Type 0 opens the live settings screen; types 1 to 4 all open the NVR
                            // live screen.
                            if (mDevType == 0) {
                                msg.what = Intents.SHOW_CONF_LIVE_LAYOUT;
                            } else if (mDevType == 1) {
                                msg.what = Intents.SHOW_CONF_NVRLIVE_LAYOUT;
                            } else if (mDevType == 2 || mDevType == 3
                                    || mDevType == 4) {
                                msg.what = Intents.SHOW_CONF_NVRLIVE_LAYOUT;
                            }
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            break;
                            
                        case R.string.conf_menu_mobilestream:
                        	if (mDevType == 1 && (devAbility == null || !devAbility.isSnapStreamAbility() || !devAbility.isStatus())) {
                             showToast(mContext, R.string.title_has_notability);
                             break;
                         }
                         if (mDevType == 0) {
                             msg.what = Intents.SHOW_CONF_SUBSTREAM_LAYOUT;
                         } else if (mDevType == 1) {
                         	// stream_type tells the stream screen which stream to edit: 0 is main,
                         	// 1 is sub and 2 is mobile. Types 1 to 4 all pass it.
                         	data.putInt("stream_type",2);
                             msg.what = Intents.SHOW_CONF_NVRSUBSTREAM_LAYOUT;
                         } else if (mDevType == 2 || mDevType == 3
                                || mDevType == 4) {
                              data.putInt("stream_type",2);
                             msg.what = Intents.SHOW_CONF_IPCSUBSTREAM_LAYOUT;
                         }
                         msg.setData(data);
                         mHandler.sendMessage(msg);
                         break;
                             
                        case R.string.lable_sub_stream:
                            if (mDevType == 1 && (devAbility == null || !devAbility.isSubStreamAbility() || !devAbility.isStatus())) {
                                showToast(mContext, R.string.title_has_notability);
                                break;
                            }
                            // Type 0 passes the whole login response to the sub stream screen
                            // instead of a stream_type.
                            if (mDevType == 0) {
                                data.putSerializable("LoginRsp", mCurrEyeHomeDevice.getLoginRsp());
                                msg.what = Intents.SHOW_CONF_SUBSTREAM_LAYOUT;
                            } else if (mDevType == 1) {
                            	data.putInt("stream_type",1);
                                msg.what = Intents.SHOW_CONF_NVRSUBSTREAM_LAYOUT;
                            } else if (mDevType == 2 || mDevType == 3
                                    || mDevType == 4) {
                               data.putInt("stream_type",1);
                                msg.what = Intents.SHOW_CONF_IPCSUBSTREAM_LAYOUT;
                            }
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            break;
                        // Type 0 sends the login response to the main stream screen. Types 1 to 4
                        // send stream_type 0, and type 1 uses the NVR stream screen while types 2
                        // to 4 use the IPC one.
                        case R.string.lable_main_stream:
                            if (mDevType == 1 && (devAbility == null || !devAbility.isMainStreamAbility() || !devAbility.isStatus())) {
                                showToast(mContext, R.string.title_has_notability);
                                break;
                            }
                            if (mDevType == 0) {
                            	data.putSerializable("LoginRsp", mCurrEyeHomeDevice.getLoginRsp());
                                msg.what = Intents.SHOW_CONF_MAINSTREAM_LAYOUT;
                            }  else if (mDevType == 1) {     
                            	data.putInt("stream_type",0);
                            	msg.what = Intents.SHOW_CONF_NVRSTREAM_LAYOUT;
                            } else if (mDevType == 2 || mDevType == 3
                                    || mDevType == 4) {
                               data.putInt("stream_type",0);
                               msg.what = Intents.SHOW_CONF_IPCSTREAM_LAYOUT;
                            } 
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            break;

                        case R.string.lable_record_schedule:
                            // Only UI type 2 gets the half-hour schedule screen; every other value
                            // gets the regular schedule.
                            if (mUiType == 2) {
                                msg.what = Intents.SHOW_CONF_HALFHOUR_SCHEDULE_LAYOUT;
                            } else {
                                msg.what = Intents.SHOW_CONF_SCHEDULE_LAYOUT;
                            }
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            break;

                        case R.string.lable_network:
                            msg.what = Intents.SHOW_CONF_NETWORK_LAYOUT;
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            break;

                        case R.string.lable_users:
                            msg.what = Intents.SHOW_CONF_USER_LAYOUT;
                            // arg1 carries the admin flag read from the login response to the
                            // users screen.
                            msg.arg1 = mIsAdmin;
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            break;
                    }
                }
            }
        });
    }

    class ConfMenuAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ConfMenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return listText.size();
        }

        /**
         * Returns the position itself, not the entry.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menulist, null);
                holder = new ViewHolder();
                holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.menuText = (TextView) convertView.findViewById(R.id.text);
                // The icon is hidden once, when the row is first inflated; recycled rows keep it
                // hidden.
                holder.menuIcon.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // setText with an int resolves the string resource; the ID set here is what the click
            // listener reads back.
            convertView.setId(listText.get(position));
            holder.menuText.setText(listText.get(position));
            return convertView;
        }

        class ViewHolder {
            ImageView menuIcon;
            TextView menuText;
        }
    }

}
