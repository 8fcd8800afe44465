/*
 * Per-channel live-view OSD settings editor for a network video recorder, hosted as a layout
 * inside a larger screen. onResume finds the device by name, and initView rebuilds one channel
 * entry per device channel. refreshView then loads the OSD block and the per-channel records on a
 * worker thread, and ProcessHandler shows them on the UI thread through resetLive. Saving writes
 * the visible channel's fields into its record and sends the whole list from another worker
 * thread. Copying asks the host handler to open a channel picker, whose choice returns through
 * setResult and is applied to the records in memory.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.BottomLineEditText;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfLiveOsdSetData;
import com.client.rxcamview.viewdata.ConfNVRLiveData;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfNVRLiveLayout extends BaseLinearLayout {
	
	private static final String TAG = ConfNVRLiveLayout.class.getSimpleName();
	
	private Context mContext;
	/**
	 * Handler owned by the host; used here only to ask it to open the copy-channel picker.
	 */
	private Handler mHandler;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	public SCDevice mScDevice;
	/**
	 * Shown before each background load or save and dismissed by ProcessHandler when that job's
	 * result message arrives.
	 */
	protected ProgressDialog waitDialog;
	
	private List<String> mChannelsList = new ArrayList<String>();
	/**
	 * Channel indexes last chosen in the copy picker; sent back to the host when the picker is
	 * opened again and cleared on each refresh.
	 */
	private ArrayList<Integer> mCopySelList;
	
	private ConfLiveOsdSetData mConfLiveOsdSetData;
	/**
	 * One record per channel, indexed by channel spinner position, so index 0 is the first
	 * channel.
	 */
	private ArrayList<ConfNVRLiveData> mConfNVRLiveDatas;
	
	private Spinner mLiveChannelSpinner;
	private Spinner mLiveShowNameSpinner;
	private BottomLineEditText mLiveNameTextView;
	private Spinner mLiveShowTimeSpinner;
	private Spinner mLiveDateFormatSpinner;
	private Spinner mLiveTimeFormatSpinner;
	private Spinner mLiveFlickerControlSpinner;
	
	private ButtonIconText mLiveCopyBtn;
	private ButtonIconText mLiveRefreshBtn;
	private ButtonIconText mLiveSaveBtn;
	
	/**
	 * Receives the result codes posted by the load and save worker threads.
	 */
	private Handler mLocalHandler;
	/**
	 * Filled from AppUtil.getDeviceType; the value 1 makes each channel selection pass
	 * checkStatusRight first.
	 */
	private int mDevType = 0;
	/**
	 * Last channel whose data was shown; used to move the spinner back when a selection is
	 * refused.
	 */
	private int mCurrChannelPos = 0;
	
	/**
	 * initDevice must run before initView and refreshView because it creates mLocalHandler and the
	 * device singletons. mCurrEyeHomeDevice is not set until onResume, which builds the views
	 * again for the device's channels.
	 */
	public ConfNVRLiveLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_nvr_live, this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		initView();
	}
	
	/**
	 * The device comes from the "devicename" extra. mDevType changes only when that device has a
	 * login response, so otherwise it keeps its earlier value. Views are rebuilt and a reload is
	 * tried even with a null bundle; refreshView then just shows the connect-failure toast.
	 */
	public void onResume(Bundle data) {
		if (data != null) {
			String mCurrDeviceName = data.getString("devicename");
			if (mCurrDeviceName != null) {
				mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
				if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null) {
					mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
				}
			}
		}
		initView();
		refreshView();
	}
	
	/**
	 * Each call finds the views again and creates a new dialog, new adapters and new listeners, so
	 * it can run again after the device changes.
	 */
	private void initView(){
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setCancelable(true);
		
		mLiveChannelSpinner = (Spinner) findViewById(R.id.live_channel_spinner);
		mLiveShowNameSpinner = (Spinner)findViewById(R.id.live_show_name_spinner);
		mLiveShowTimeSpinner = (Spinner)findViewById(R.id.live_show_time_spinner);
		mLiveDateFormatSpinner = (Spinner)findViewById(R.id.live_date_format_spinner);
		mLiveTimeFormatSpinner = (Spinner)findViewById(R.id.live_time_format_spinner);
		mLiveFlickerControlSpinner = (Spinner)findViewById(R.id.live_flicker_ctrl_spinner);
		
		mLiveNameTextView = (BottomLineEditText)findViewById(R.id.live_name_edittext);
		
		mLiveCopyBtn = (ButtonIconText)findViewById(R.id.live_copy_channels_info);
		mLiveRefreshBtn = (ButtonIconText)findViewById(R.id.live_ref_channels_info);
		mLiveSaveBtn = (ButtonIconText)findViewById(R.id.live_save_channels_info);
		
		// Labels are the channel-name string plus a 1-based number; a device with 4 channels gets
		// four entries ending in 1, 2, 3 and 4. With no device or zero channels the channel
		// spinner is empty.
		mChannelsList.clear();
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
			String temp = mContext.getString(R.string.conf_dev_channel_name_text);
			for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(temp + i);
			}
		}
		int size = 0;
		if(mCurrEyeHomeDevice != null) {
			size = mCurrEyeHomeDevice.getChannelNum();
		}
		ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(mContext, 
				R.layout.custom_spinner_item, mChannelsList.toArray(new String[size]));
		channelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveChannelSpinner.setAdapter(channelSpinnerAdapter);
		mLiveChannelSpinner.setSelection(0);
		mLiveChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				// For device type 1 a channel that fails the status check with code 3 is refused:
				// a toast appears, the spinner returns to mCurrChannelPos, and mCurrChannelPos
				// stays unchanged.
				if (mDevType == 1) {
					if (mDevManager != null) {
						if (!mDevManager.checkStatusRight(mCurrEyeHomeDevice.getDvrId(), 
								position, 3)) {
							showToast(mContext, R.string.ids_stream_not_support);
							if (mCurrChannelPos != position) {
								mLiveChannelSpinner.setSelection(mCurrChannelPos);
							}
							return;
						}
						resetLive(position);
					}
				} else {
					resetLive(position);
				}
				// Reached only after the channel's data has been shown, so a refused channel never
				// becomes the current one.
				mCurrChannelPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Spinner positions are used directly as record values: resetLive selects by value and
		// saveCurrLiveData stores the position. Each array's item order must therefore match the
		// numbers the records hold.
		ArrayAdapter<String> showNameSpinnerAdapter = new ArrayAdapter<String>(mContext, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		showNameSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveShowNameSpinner.setAdapter(showNameSpinnerAdapter);
		
		ArrayAdapter<String> showTimeSpinnerAdapter = new ArrayAdapter<String>(mContext, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		showTimeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveShowTimeSpinner.setAdapter(showTimeSpinnerAdapter);
		mLiveShowTimeSpinner.setSelection(0);
		
		ArrayAdapter<String> dateFormatSpinnerAdapter = new ArrayAdapter<String>(mContext, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.live_date_format_arr_sel));
		dateFormatSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveDateFormatSpinner.setAdapter(dateFormatSpinnerAdapter);
		
		ArrayAdapter<String> timeFormatSpinnerAdapter = new ArrayAdapter<String>(mContext, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.live_time_format_arr_sel));
		timeFormatSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveTimeFormatSpinner.setAdapter(timeFormatSpinnerAdapter);
		
		ArrayAdapter<String> flickerControlSpinnerAdapter = new ArrayAdapter<String>(mContext, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.live_flicker_ctrl_arr_sel));
		flickerControlSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveFlickerControlSpinner.setAdapter(flickerControlSpinnerAdapter);
		
		// One listener serves all three buttons and dispatches on the view id.
		mLiveCopyBtn.setOnClickListener(onClickListener);
		mLiveRefreshBtn.setOnClickListener(onClickListener);
		mLiveSaveBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Runs on a worker thread. It returns 0 when parameter initialisation is negative or either
	 * getter yields null, and 1 after both the OSD block and the per-channel list are loaded.
	 */
	private int initConfLiveData() {
 		if (mScDevice != null) {
 			int ret = mScDevice.initNVRLiveParameter(mCurrEyeHomeDevice.getDvrId());
 			if (ret < 0) {
 				return 0;
 			}
 			
			int dvrId  = mCurrEyeHomeDevice.getDvrId();
 			mConfLiveOsdSetData = mScDevice.getNVRConfLiveOsdSetData(dvrId);
 			if (mConfLiveOsdSetData == null) {
 				return 0;
 			}
			
			// The list is requested for the device's channel count, so it lines up with the
			// channel spinner entries.
			mConfNVRLiveDatas = mScDevice.getNVRConfLiveDataList(dvrId, mCurrEyeHomeDevice.getChannelNum());
			if (mConfNVRLiveDatas == null) {
 				return 0;
 			}

 			return 1;
 		}
 		
 		return 1;
 	}
	
	/**
	 * Leaves the fields untouched until the OSD block and a non-empty record list are both loaded.
	 * The channel must be a valid index into the list.
	 */
	private void resetLive(int channel) {
		if(mConfLiveOsdSetData != null && mConfNVRLiveDatas != null && mConfNVRLiveDatas.size() > 0) {
			ConfNVRLiveData confLiveData = mConfNVRLiveDatas.get(channel);
			// Channel names are kept as raw bytes in the record and decoded as UTF-8 for display.
			mLiveNameTextView.setText(AppUtil.byteToUTF8Str(confLiveData.getChnName()));
			mLiveShowNameSpinner.setSelection(confLiveData.getShowChnNameFlag());
			mLiveShowTimeSpinner.setSelection(confLiveData.getShowDateTimeFlag());
			mLiveDateFormatSpinner.setSelection(confLiveData.getDateMode());
			mLiveTimeFormatSpinner.setSelection(confLiveData.getTimeMode());
			mLiveFlickerControlSpinner.setSelection(confLiveData.getFlickerCtrl());
		}
	}
	
	private void initDevice () {
		// Created with no Looper argument, so it is bound to the thread that runs the constructor,
		// and the worker threads post results to that thread.
		mLocalHandler = new ProcessHandler(ConfNVRLiveLayout.this);
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}
	
	/**
	 * Only a logged-in device with at least one channel can open the picker. The message carries
	 * the channel count in arg2 and the previous selection in obj.
	 */
	private void copySelLiveData() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined() && mCurrEyeHomeDevice.getChannelNum() > 0) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = Intents.SHOW_CONF_COPY_LAYOUT;
				msg.arg1 = Intents.TYPE_OF_COPY_CHANNEL;
				msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
				msg.obj = mCopySelList;
				Bundle data = new Bundle();
				data.putInt("flag", R.string.lable_preview_set);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else {
			showToast(mContext, R.string.connect_fail);
		}
	}
	
	private void refreshView () {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			// The dialog stays up until ProcessHandler receives ACTION_GET_CONF_LIVE_DATA with the
			// load result in arg1.
			waitDialog.show();
			new Thread(){
				public void run(){
					int res = initConfLiveData();
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_GET_CONF_LIVE_DATA, res, 0));
				}
			}.start();
		} else {
			showToast(mContext, R.string.connect_fail);
		}
		
		// Runs even when the device is offline, so the next copy picker opens with no channels
		// preselected.
		if (mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}
	
	/**
	 * Synchronized on the layout instance; the network call itself runs on the new thread, outside
	 * the lock.
	 */
	private synchronized void saveLiveDatas() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			if (mConfNVRLiveDatas == null) {
				showToast(mContext, R.string.msg_save_failed);
				return;
			}
			// Only the visible channel is read back from the views here; every other channel is
			// sent as its record currently stands.
			saveCurrLiveData();
			waitDialog.show();
			new Thread(){
				public void run(){
					// Sends every channel record together with the OSD block; ProcessHandler
					// treats a positive return as success.
					int ret  = mScDevice.setNVRLiveParameter(mCurrEyeHomeDevice.getDvrId(), mConfNVRLiveDatas, mConfLiveOsdSetData);
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_SAVE_CONF_DATA, ret, 0));
				}
			}.start();
		} else {
			showToast(mContext, R.string.connect_fail);
		}
	}
	
	/**
	 * Needs loaded records and a selected position inside the list. The name is trimmed and
	 * encoded with the platform default charset, and each spinner position is stored as the
	 * matching value.
	 */
	private void saveCurrLiveData() {
		int position = mLiveChannelSpinner.getSelectedItemPosition();
		ConfNVRLiveData confLiveData = mConfNVRLiveDatas.get(position);
		confLiveData.setChnName(mLiveNameTextView.getText().toString().trim().getBytes());
		confLiveData.setShowChnNameFlag(mLiveShowNameSpinner.getSelectedItemPosition());
		confLiveData.setShowDateTimeFlag(mLiveShowTimeSpinner.getSelectedItemPosition());
		confLiveData.setDateMode(mLiveDateFormatSpinner.getSelectedItemPosition());
		confLiveData.setTimeMode(mLiveTimeFormatSpinner.getSelectedItemPosition());
		confLiveData.setFlickerCtrl(mLiveFlickerControlSpinner.getSelectedItemPosition());
	}
	
	static class ProcessHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep the layout alive; once the layout is
		 * collected, messages are dropped.
		 */
		WeakReference<ConfNVRLiveLayout> mWeakReference;

		public ProcessHandler(ConfNVRLiveLayout confLiveActivity) {
			mWeakReference = new WeakReference<ConfNVRLiveLayout>(
					confLiveActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfNVRLiveLayout mConfLiveActivity = mWeakReference.get();
			if (mConfLiveActivity != null) {
				switch (msg.what) {
				// Returning to channel 0 after a reload fills the fields from the new data,
				// directly when channel 0 is already selected. arg1 == 0 means the load failed.
				case Intents.ACTION_GET_CONF_LIVE_DATA:
					// Runs on the handler's thread, so the views can be touched even though the
					// load ran on a worker thread.
					mConfLiveActivity.waitDialog.dismiss();
					if (mConfLiveActivity.mLiveChannelSpinner.getSelectedItemPosition() == 0) {
						mConfLiveActivity.resetLive(0);
						mConfLiveActivity.mCurrChannelPos = 0;
					} else {
						mConfLiveActivity.mLiveChannelSpinner.setSelection(0);
					}
					if (msg.arg1 == 0)
						mConfLiveActivity.showToast(mConfLiveActivity.mContext, R.string.msg_refresh_failed);
					break;
				case Intents.ACTION_SAVE_CONF_DATA:
					mConfLiveActivity.waitDialog.dismiss();
					if (msg.arg1 > 0) 
						mConfLiveActivity.showToast(mConfLiveActivity.mContext, R.string.msg_save_success);
					else
						mConfLiveActivity.showToast(mConfLiveActivity.mContext, R.string.msg_save_failed);
					
					break;

				default:
					break;
				}
			}
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.live_copy_channels_info) {
				copySelLiveData();
			} else if (v.getId() == R.id.live_ref_channels_info) {
				refreshView();
			} else if (v.getId() == R.id.live_save_channels_info) {
				saveLiveDatas();
			}
		}
	};
	
	/**
	 * Called by the host when the copy picker closes. Nothing happens until records are loaded.
	 */
	public void setResult(int resultCode, ArrayList<Integer> selList) {
		if (mConfNVRLiveDatas == null) {
			return;
		}
		// Stores the visible channel's fields first, so the copy source includes edits not yet
		// saved.
		saveCurrLiveData();
		if (resultCode == Intents.COPY_CHANNELS) {
			mCopySelList = selList;
			if (mCopySelList != null && mCopySelList.size() > 0) {
				int size = mCopySelList.size();
				int currPosition = mLiveChannelSpinner.getSelectedItemPosition();
				// The source is the selected channel. With channel 2 selected and the list [0, 3],
				// records 0 and 3 take channel 2's name, date/time display flag, date mode, time
				// mode and flicker control; each list entry must be a valid record index.
				ConfNVRLiveData currConfLiveData = mConfNVRLiveDatas.get(currPosition);
				for (int i = 0; i < size; i++) {
					int position = mCopySelList.get(i);
					ConfNVRLiveData confLiveData = mConfNVRLiveDatas.get(position);
					
					confLiveData.setChnName(currConfLiveData.getChnName());
					confLiveData.setShowDateTimeFlag(currConfLiveData.getShowDateTimeFlag());
					confLiveData.setDateMode(currConfLiveData.getDateMode());
					confLiveData.setTimeMode(currConfLiveData.getTimeMode());
					confLiveData.setFlickerCtrl(currConfLiveData.getFlickerCtrl());
				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
