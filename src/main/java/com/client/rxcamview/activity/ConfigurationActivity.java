/*
 * Shows a settings menu for one device, named by the "devicename" extra of the launching intent,
 * and opens the matching settings screen when an item is tapped. onResume looks the device up,
 * takes its type, UI type and admin flag from its login response, and rebuilds an ordered list of
 * label string ids. The adapter shows that list, and it gives each row its label id as its view
 * id, which the click listener then switches on. The device type and the device's ability flags
 * decide whether a screen opens or a "no ability" toast is shown. While the screen is resumed, a
 * handler registered with the devices manager passes channel-status messages back to the manager.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.DevAbility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationActivity extends AppBaseActivity {
	private static final String TAG = ConfigurationActivity.class.getSimpleName();
	
	/**
	 * Created in initView, and reads listText of the enclosing activity directly, so changing that
	 * list only needs notifyDataSetChanged.
	 */
	private ConfMenuAdapter mConfMenuAdapter;
	
	private String mCurrDeviceName;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private DevicesManager mDevManager;
	private SCDevice mSCDevice;
	private ProcessHandler mHandler;
	/**
	 * Stays -1 until a device with a login response is found. With -1 the menu still gets the
	 * mobile-stream entry (because -1 is not the DVR type) but no record-schedule entry.
	 */
	private int mDevType = -1;
	/**
	 * A value of 2 sends the record-schedule item to the half-hour schedule screen. Any other
	 * value, including the default 0, opens the regular schedule screen.
	 */
	private int mUiType = 0;
	/**
	 * Greater than 0 opens the editable user screen. 0, the default when no login response was
	 * read, opens the browse-only user screen.
	 */
	private int mIsAdmin;
	
	/**
	 * Ordered label string ids, one per menu row. Each id is both the row text and the row's view
	 * id, so the click switch depends on these exact values.
	 */
	private List<Integer> listText = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu);
		setHeadListener();
		
		initView();
		// Shared instances are fetched once here, and onResume depends on mDevManager being
		// non-null.
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}
		
		if (mSCDevice == null) {
			mSCDevice = SCDevice.getInstance();
		}
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// A new handler is made on every resume and handed to the manager so channel-status
		// messages reach this screen.
		mHandler = new ProcessHandler(this);
		mDevManager.setAddDevHandler(mHandler);
		super.onResume();
		Intent intent = this.getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				mCurrDeviceName = bundle.getString("devicename");
				// This lookup may return null. The menu is still built below, using whatever type,
				// UI type and admin values the fields already hold.
				mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
				if (null != mCurrEyeHomeDevice && null != mCurrEyeHomeDevice.getLoginRsp()) {
					mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
					if (mDevType == Intents.DEV_TYPE_NVR) {
						// Only NVR devices get their channel status set up, sized by the channel
						// count from the login response.
						mSCDevice.initChanneslStatus(mCurrEyeHomeDevice.getDvrId(), mCurrEyeHomeDevice.getLoginRsp().getChannelNum());
					}
					
					mUiType = mCurrEyeHomeDevice.getLoginRsp().getUiType();
					mIsAdmin = mCurrEyeHomeDevice.getLoginRsp().getIsAdmin();
				}
				
				// Cleared first so that repeated resumes do not append duplicate rows. For
				// example, a DVR gets 7 rows (no mobile stream, with schedule), an NVR gets 8, and
				// an IPC type gets 7 (mobile stream, no schedule).
				listText.clear();
				listText.add(Integer.valueOf(R.string.lable_system_info));
				listText.add(Integer.valueOf(R.string.lable_preview_set));
				listText.add(Integer.valueOf(R.string.lable_main_stream));
				listText.add(Integer.valueOf(R.string.lable_sub_stream));
				if (mDevType != Intents.DEV_TYPE_DVR) {
					listText.add(Integer.valueOf(R.string.conf_menu_mobilestream));
				}
				if (mDevType == Intents.DEV_TYPE_DVR || mDevType == Intents.DEV_TYPE_NVR) {
					listText.add(Integer.valueOf(R.string.lable_record_schedule));
				}
				listText.add(Integer.valueOf(R.string.lable_network));
				listText.add(Integer.valueOf(R.string.lable_users));
				mConfMenuAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onPause() {
		// The next onResume creates a new handler to replace this one.
		mHandler = null;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	private void initView() {
		ListView listView = (ListView) findViewById(R.id.mainmenulistview);
		mConfMenuAdapter = new ConfMenuAdapter(this);
		listView.setAdapter(mConfMenuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Any item needs the device to exist and be logged in; otherwise only a
					// connect-fail toast is shown.
					if (null != mCurrEyeHomeDevice && mCurrEyeHomeDevice.isLogined()) {
						DevAbility ability = mCurrEyeHomeDevice.getDevAbility();
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("devicename", mCurrDeviceName);
						// each menu item view carries its label string id as its view id
						switch (view.getId()) {
							case R.string.lable_system_info:
								intent.putExtras(mBundle);
								intent.setClass(ConfigurationActivity.this, ConfInfoActivity.class);
								startActivity(intent);
								break;
							case R.string.lable_preview_set:
								// Only NVR devices are gated. They need an ability record whose
								// OSD flag and status flag are both true; DVR and IPC types skip
								// this check.
								if (mDevType == Intents.DEV_TYPE_NVR && (ability == null || ability != null && (!ability.isOSDAbility() || !ability.isStatus()))) {
									showToast(R.string.title_has_notability);
									break;
								}
								
								// DVR devices use the DVR live screen, while NVR devices and all
								// three IPC types share the NVR live screen.
								if (mDevType == Intents.DEV_TYPE_DVR) {
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this, ConfLiveActivity.class);
								} else if (mDevType == Intents.DEV_TYPE_NVR) {
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this, ConfNVRLiveActivity.class);
								} else if (mDevType == Intents.DEV_TYPE_IPC1 || mDevType == Intents.DEV_TYPE_IPC2 || mDevType == Intents.DEV_TYPE_IPC3) {
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this, ConfNVRLiveActivity.class);
								}
								startActivity(intent);
								break;
							case R.string.lable_sub_stream:
								// Same NVR gate as preview settings, but it checks the sub-stream
								// ability flag.
								if (mDevType == Intents.DEV_TYPE_NVR && (ability == null || ability != null && (!ability.isSubStreamAbility() || !ability.isStatus()))) {
									showToast(R.string.title_has_notability);
									break;
								}
								
								// DVR screens get the whole login response as a serializable
								// extra, while NVR and IPC screens instead get a stream_type
								// telling the shared stream screen which stream to edit.
								if (mDevType == Intents.DEV_TYPE_DVR) {
									mBundle.putSerializable("LoginRsp", mCurrEyeHomeDevice.getLoginRsp());
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfSubStreamActivity.class);
								} else if (mDevType == Intents.DEV_TYPE_NVR) {
									mBundle.putInt("stream_type", Intents.CONF_SUB_STREAM);
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfNVRStreamActivity.class);
								} else if (mDevType == Intents.DEV_TYPE_IPC1 || mDevType == Intents.DEV_TYPE_IPC2 || mDevType == Intents.DEV_TYPE_IPC3) {
									mBundle.putInt("stream_type", Intents.CONF_SUB_STREAM);
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfIPCStreamActivity.class);
								}
								startActivity(intent);
								break;
							// The same pattern as sub stream applies here, with the main-stream
							// ability flag and CONF_MAIN_STREAM.
							case R.string.lable_main_stream:
								if (mDevType == Intents.DEV_TYPE_NVR && (ability == null || ability != null && (!ability.isMainStreamAbility() || !ability.isStatus()))) {
									showToast(R.string.title_has_notability);
									break;
								}
								
								if (mDevType == Intents.DEV_TYPE_DVR) {
									mBundle.putSerializable("LoginRsp", mCurrEyeHomeDevice.getLoginRsp());
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfMainStreamActivity.class);
								} else if (mDevType == Intents.DEV_TYPE_NVR) {
									mBundle.putInt("stream_type", Intents.CONF_MAIN_STREAM);
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfNVRStreamActivity.class);
								} else if (mDevType == Intents.DEV_TYPE_IPC1 || mDevType == Intents.DEV_TYPE_IPC2 || mDevType == Intents.DEV_TYPE_IPC3) {
									mBundle.putInt("stream_type", Intents.CONF_MAIN_STREAM);
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfIPCStreamActivity.class);
								}
								startActivity(intent);
								break;
							// This entry is only listed for DVR and NVR devices, so mUiType only
							// needs to pick the schedule layout.
							case R.string.lable_record_schedule:
								if (mUiType == 2) {
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this, ConfScheduleHalfHourActivity.class);
								} else {
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfScheduleActivity.class);
								}
								startActivity(intent);
								break;
							case R.string.lable_network:
								intent.putExtras(mBundle);
								intent.setClass(ConfigurationActivity.this, ConfNetworkActivity.class);
								startActivity(intent);
								break;
							case R.string.lable_users:
								intent.putExtras(mBundle);
								// Admin users get the editable user screen; other users only get
								// the browse screen.
								if (mIsAdmin > 0) {
									intent.setClass(ConfigurationActivity.this,	ConfUserActivity.class);
								} else {
									intent.setClass(ConfigurationActivity.this,	ConfUserBrowseActivity.class);
								}

								startActivity(intent);
								break;
							case R.string.conf_menu_mobilestream:
								// NVR is gated on the snap-stream ability flag. DVR falls through
								// to the sub-stream screen with neither the login response nor a
								// stream_type.
								if (mDevType == Intents.DEV_TYPE_NVR && (ability == null || ability != null && (!ability.isSnapStreamAbility() || !ability.isStatus()))) {
									showToast(R.string.title_has_notability);
									break;
								}
								
								if (mDevType == Intents.DEV_TYPE_DVR) {
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfSubStreamActivity.class);
								} else if (mDevType == Intents.DEV_TYPE_NVR) {
									mBundle.putInt("stream_type", Intents.CONF_MOBILE_STREAM);
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfNVRStreamActivity.class);
								}
								// This is a separate if rather than an else-if. Because the type
								// values differ, it still only applies to the three IPC types.
								if (mDevType == Intents.DEV_TYPE_IPC1 || mDevType == Intents.DEV_TYPE_IPC2 || mDevType == Intents.DEV_TYPE_IPC3) {
									mBundle.putInt("stream_type", Intents.CONF_MOBILE_STREAM);
									intent.putExtras(mBundle);
									intent.setClass(ConfigurationActivity.this,	ConfIPCStreamActivity.class);
								}
								startActivity(intent);
								break;
						}
					} else {
						showToast(R.string.connect_fail);
					}
				}
		});
	}
	
	private void setHeadListener() {
		// mHead is inherited from the base activity and assigned here before its undo button is
		// wired.
		mHead = (HeadLayout) findViewById(R.id.title_head);
		mHead.setTitle(R.string.undo, R.string.title_config_view, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	class ConfMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ConfMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows listText, which is 0 until onResume has run with an extras
			// bundle.
			return ConfigurationActivity.this.listText.size();
		}

		@Override
		public Object getItem(int position) {
			// There is no item object, so the position stands in for it and callers use the view
			// id instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent, so the row is not attached here. The holder caches
				// its views for recycling.
				convertView = mInflater.inflate(R.layout.menu_item, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				// Menu rows show only text; the icon is hidden once when the row is inflated, and
				// recycled rows keep it hidden.
				holder.menuIcon.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The id is reset on every bind because a recycled row may still carry the label id of
			// another position, which would send the click to the wrong screen.
			convertView.setId(listText.get(position));
			holder.menuText.setText(listText.get(position));

			return convertView;
		}
		
		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}
	}
	
	/**
	 * Static, and holding only a weak reference, so that queued messages do not keep a finished
	 * activity alive. Messages that arrive after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfigurationActivity> mWeakReference;
		public ProcessHandler(ConfigurationActivity activity) {
			mWeakReference = new WeakReference<ConfigurationActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConfigurationActivity mConfigurationActivity = mWeakReference.get();
			if (mConfigurationActivity == null) {
				return;
			}
			
			switch(msg.what) {
				case Intents.ACTION_GET_CHANNELS_STATUS: {
					// When arg1 equals the device-status-report value, only the single channel
					// given by arg2 is refreshed. Any other arg1 refreshes channel status in bulk,
					// with arg2 passed through.
					if (msg.arg1 == PlayInfo.MsgDevStatReport.getValue()) {
						mConfigurationActivity.mDevManager.getOneChannelStatus(msg.arg2);
					} else {
						mConfigurationActivity.mDevManager.getChanneslStatus(msg.arg2);
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}
}
