/*
 * Shows the user accounts of the current device in a list and hands a tapped row to the owner's
 * handler for editing. onResume picks the device by name, and refreshView checks that it is logged
 * in before posting a load request to a private ProcessHandler. That handler calls
 * initConfUserDatas, which fetches the users through SCDevice and fills the adapter. The adapter
 * reads the shared mConfUserDatas field directly, so the list changes by replacing that field and
 * notifying.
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
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfUserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConfUserLayout extends BaseLinearLayout {

    private static final String TAG = ConfUserLayout.class.getSimpleName();
    
    private Context mContext;
    private ListView mUserListView;

    // 获取当前登录设备信息
    private EyeHomeDevice mCurrEyeHomeDevice;
    private DevicesManager mDevManager;
    private UserAdapter mUserAdapter;
    /**
     * Local handler that runs user loading; it is created in initDevice and used by refreshView.
     */
    private Handler mLocalHandler;
    /**
     * Owner's handler that receives the edit request; when it is null, taps do nothing.
     */
    private Handler mHandler;
    public SCDevice mScDevice;
    /**
     * Users from the last load; null before the first load or after a fetch that returned nothing,
     * and passed whole to the edit screen.
     */
    private ArrayList<ConfUserData> mConfUserDatas;

    public ConfUserLayout(Context context, Handler handler) {
        super(context, null);
        // Inflation must come before initView, which looks up the list inside this layout;
        // initDevice runs first so mLocalHandler exists before any refresh.
        LayoutInflater.from(context).inflate(R.layout.conf_user, this, true);
        mContext = context;
        mHandler = handler;
        initDevice();
        initView();
    }
    /**
     * Only calls super: nothing is inflated, and the handlers, managers and list stay unset.
     */
    public ConfUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        mUserListView = (ListView) findViewById(R.id.conf_user_list);

        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int groupPosition, long id) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = Intents.SHOW_CONF_USER_EDIT_LAYOUT;
                    // The bundle carries the row index together with the whole user list, so the
                    // edit screen picks the user by position; the device fields rely on onResume
                    // having set mCurrEyeHomeDevice.
                    Bundle data = new Bundle();
                    data.putInt("position", groupPosition);
                    data.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
                    data.putInt("channel_num",mCurrEyeHomeDevice.getChannelNum());
                    data.putSerializable("user_list", mConfUserDatas);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
	});
    }
    
    private void initDevice() {
        mLocalHandler = new ProcessHandler(this);
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(mContext);
        }
        if(mScDevice == null){
        	mScDevice = SCDevice.getInstance();
        }
    }
    
    /**
     * Loading goes through the local handler rather than a direct call; a device that is missing
     * or not logged in only gets the connect-fail toast.
     */
    private void refreshView() {
    	if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
            mLocalHandler.sendEmptyMessage(Intents.ACTION_GET_CONF_USER_DATA);
        } else {
            showToast(mContext, R.string.connect_fail);
        }
    }

    // get User
    private int initConfUserDatas() {
        // Returns 0 when the parameter request gives a negative result or the device yields no
        // list, and 1 otherwise, including when mScDevice is null and nothing is loaded.
        if (mScDevice != null) {
            int ret = mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId());
            if(ret < 0)
                return 0;
            int dvrId = mCurrEyeHomeDevice.getDvrId();
            mConfUserDatas = mScDevice.getUserParameter(dvrId);
            // Notifying before the null check lets an existing list empty itself when the fetch
            // returns null, since getCount treats null as zero rows.
            if (mUserAdapter != null) {
                mUserAdapter.notifyDataSetChanged();
            }
            if(mConfUserDatas == null)
            	return 0;
            // The adapter is made and attached once, on the first load that returns a list.
            if (mUserAdapter == null) {
            	mUserAdapter = new UserAdapter(mContext);
                mUserListView.setAdapter(mUserAdapter);
            } 
        }
        return 1;
    }

    class UserAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        

        public UserAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        public int getCount() {
            return mConfUserDatas == null ? 0 : mConfUserDatas.size();
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Returns the index itself, not the user entry.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
          
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_listview_item, null);
                holder = new ViewHolder();
                holder.userNameText = (TextView) convertView.findViewById(R.id.user_listview_name_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Name bytes go through AppUtil.byteToUTF8Str before display; rows are recycled
            // through the ViewHolder stored in the tag.
            ConfUserData confUserData = mConfUserDatas.get(position);
            holder.userNameText.setText(AppUtil.byteToUTF8Str(confUserData.getUserName()));
            return convertView;
        }

        class ViewHolder {
            TextView userNameText;
        }
    }

    /**
     * Holds the layout only weakly so queued messages do not keep it alive; once it has been
     * collected, messages are dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<ConfUserLayout> mWeakReference;

        public ProcessHandler(ConfUserLayout confUserActivity) {
            mWeakReference = new WeakReference<ConfUserLayout>(confUserActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfUserLayout mConfUserActivity = mWeakReference.get();
            if (mConfUserActivity != null) {
                switch (msg.what) {
                case Intents.ACTION_GET_CONF_USER_DATA:
                	int res = mConfUserActivity.initConfUserDatas();
                	// A 0 result from the loader shows the refresh-failed toast; other message
                	// codes are ignored.
                	if(res == 0){
                		mConfUserActivity.showToast(mConfUserActivity.mContext,R.string.msg_refresh_failed);
                	}
                    break;
                }

            }
        }
    }

    /**
     * A null name keeps the device chosen last time; the view is refreshed either way.
     */
    public void onResume(String devName) {
    	if(devName != null)
    		mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
    	refreshView();
    }
}
