/*
 * Lists a device's user accounts in a ListView. onResume picks the device by name, and refreshView
 * posts a message to ProcessHandler. On the thread that built the layout, the handler calls
 * initConfUserDatas, which loads the accounts through the SCDevice singleton into mConfUserDatas
 * and then attaches or notifies UserAdapter. UserAdapter reads that same field for each row. A
 * failed load shows a toast.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ConfUserBrowseLayout extends BaseLinearLayout {
	private static final String TAG = ConfUserBrowseLayout.class.getSimpleName();

	private Handler 			mLocalHandler;
	private Context				mContext;
	private Handler				mHandler;
	private ListView			mUserListView;
	/**
	 * Null until onResume finds it; refreshView will not load without a logged-in device.
	 */
	private EyeHomeDevice 		mCurrEyeHomeDevice;
	public 	SCDevice   			mScDevice;
    private DevicesManager 		mDevManager;
	/**
	 * Accounts from the last load, shared with UserAdapter, which treats null as an empty list.
	 */
	private ArrayList<ConfUserData> mConfUserDatas;
	private UserAdapter 		mUserAdapter;	
	
	public ConfUserBrowseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ConfUserBrowseLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.conf_user, this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		initView();
	}
	
	
	public void onResume(String currDeviceName) {
		if(currDeviceName != null) {
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(currDeviceName);
		}
		refreshView();
	}
	
	private void initView() {
		mUserListView  = (ListView) findViewById(R.id.conf_user_list);
		mUserListView.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));  
		mUserListView.setDividerHeight(1);  
	}
	
	private void initDevice() {
		mLocalHandler = new ProcessHandler(this);
		if(mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if(mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}
	
	/**
	 * Holds the layout weakly so queued messages do not keep it alive; messages arriving after it
	 * is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfUserBrowseLayout> mWeakReference;
		public ProcessHandler(ConfUserBrowseLayout confUserActivity) {
			mWeakReference = new WeakReference<ConfUserBrowseLayout>(confUserActivity); 
		}
		
		@Override
		public void handleMessage(Message msg) {
			int res = msg.what;
			ConfUserBrowseLayout mConfUserActivity = mWeakReference.get();
			if(mConfUserActivity!=null) {
				switch(res) {
					case Intents.ACTION_GET_CONF_USER_DATA:
						// The device query runs here on the handler's thread, not on a worker
						// thread; a result of 0 means failure.
						int ress = mConfUserActivity.initConfUserDatas();
						if(ress == 0) {
							mConfUserActivity.showToast(mConfUserActivity.mContext, R.string.msg_refresh_failed);
						}
						break;
				}
			}
		}
	}
	
	private void refreshView() {
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
			showToast(mContext, R.string.connect_fail);
		} else {
			// Loading happens when the handler processes this message, not inline.
			mLocalHandler.sendEmptyMessage(Intents.ACTION_GET_CONF_USER_DATA);
		}
	}
	
	/**
	 * Returns 1 on success and 0 when initUserParameter is negative or no list comes back. On a
	 * null list the adapter is notified, so the emptied list shows no rows. With no SCDevice it
	 * returns 1 without loading.
	 */
	private int initConfUserDatas() {
		int res = 0;
		if(mScDevice != null) {
			res = mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId());
			if(res < 0) {
				return 0;
			}
			mConfUserDatas = mScDevice.getUserParameter(mCurrEyeHomeDevice.getDvrId());
			if(mConfUserDatas == null) {
				if(mUserAdapter != null) {
					mUserAdapter.notifyDataSetChanged();
				}
				return 0;
			}
			// The adapter is made once. Later loads swap the list field, which getCount and
			// getView read on each call, and notify the adapter.
			if(mUserAdapter == null) {
				mUserAdapter = new UserAdapter(mContext);
				mUserListView.setAdapter(mUserAdapter);
			} else {
				mUserAdapter.notifyDataSetChanged();
			}
		}
		return 1;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}
	
	class UserAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public UserAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}
		
		@Override 
		public int getCount() { 
			// A null list counts as zero rows, so getView is never asked for a row before a load
			// succeeds.
			return  mConfUserDatas==null ? 0 : mConfUserDatas.size();
		} 
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override 
		public Object getItem(int position) { 
			// Returns the position itself, not the account.
			return position; 
		} 
		
		@Override 
		public long getItemId(int position) { 
			return position; 
		} 
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) { 
			// Rows are recycled: a new row inflates the item layout and caches its text views in a
			// ViewHolder tag, and reused rows read the tag back.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.userbrowse_listview_item, null);
				holder = new ViewHolder();
				holder.userNameText = (TextView) convertView.findViewById(R.id.user_listview_username_text);
				holder.userPositionText = (TextView) convertView.findViewById(R.id.user_listview_position_text);
				holder.userPosswordText = (TextView) convertView.findViewById(R.id.user_listview_possword_text);
				holder.userActiveText = (TextView) convertView.findViewById(R.id.user_listview_active_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ConfUserData confUserData = mConfUserDatas.get(position);
			// Numbering starts at 1, so row 0 shows "1".
			holder.userPositionText.setText(""+(position+1));
			// Names are stored as bytes and decoded with AppUtil.byteToUTF8Str.
			holder.userNameText.setText(AppUtil.byteToUTF8Str(confUserData.getUserName()));
			// A positive flag shows Enable, and zero or below shows Disable; haveUser fills the
			// active column and haveSwitch fills the userPosswordText column.
			if(confUserData.getHaveUser()>0) {
				holder.userActiveText.setText("Enable");
			} else {
				holder.userActiveText.setText("Disable");
			}
			if(confUserData.getHaveSwitch()>0) {
				holder.userPosswordText.setText("Enable");
			} else {
				holder.userPosswordText.setText("Disable");
			}
			return convertView; 
		}
		
		/**
		 * Caches one row's four text views so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder
		{
			TextView userNameText;
			TextView userPositionText;
			TextView userPosswordText;
			TextView userActiveText;
		}
	}
}
