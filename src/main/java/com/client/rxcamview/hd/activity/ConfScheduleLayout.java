/*
 * Shows and edits a device's recording schedule one channel and one weekday at a time in an
 * HourLayout grid. A worker thread loads mConfScheduleDatas through the SCDevice singleton. It is
 * a list indexed by channel spinner position, and each entry holds one int per weekday for each of
 * normal, motion and alarm hours. Worker results come back as messages to ProcessHandler, which
 * dismisses the wait dialog and redraws. Grid edits are written back into that list before a save
 * or a copy, and a save sends the whole list. onResume sets the current device, so it must run
 * after construction before anything can load.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.client.rxcamview.R;
import com.client.rxcamview.cellview.HourLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfScheduleData;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfScheduleLayout extends BaseLinearLayout {
	private static final String TAG = ConfScheduleLayout.class.getSimpleName();
	
	/**
	 * Handler bound to this layout through ProcessHandler; worker threads post load and save
	 * results here.
	 */
	private Handler 			mLocalHandler;
	private Context				mContext;
	/**
	 * Host handler passed to the constructor; copy requests are sent to it, and nothing is sent if
	 * it is null.
	 */
	private Handler				mHandler;
	
	protected ProgressDialog	waitDialog;
	/**
	 * Device being configured; null until onResume finds it by name, and every button action
	 * checks it first.
	 */
	private EyeHomeDevice 		mCurrEyeHomeDevice;
	public 	SCDevice   			mScDevice;
    private DevicesManager 		mDevManager;
	/**
	 * Schedule entries from the device, one per channel in channel spinner order; null until a
	 * load succeeds. Assigned on the worker thread in initConfScheduleData.
	 */
	private ArrayList<ConfScheduleData> 	mConfScheduleDatas;
	private List<String> 		mChannelsList = new ArrayList<String>();
	/**
	 * Lets the post-layout draw in refreshView run only once per instance; later redraws come from
	 * the load result message.
	 */
	private boolean 			isInitConfScheduleInfo = false;
	/**
	 * Channel and weekday picks from the last copy, stored by setResult and handed back with the
	 * next copy request; cleared on each refresh.
	 */
	private ArrayList<Integer> 	mCopySelChannelList;
	private ArrayList<Integer> 	mCopySelWeekList;
	
	private Spinner 			mScheduleChannelSpinner;
	private Spinner 			mScheduleWeekSpinner;
	private HourLayout          mChannelLayout;
	private ButtonIconText 				mCopyWeekBtn;
	private ButtonIconText 				mCopyChannelBtn;
	private ButtonIconText 				mRefreshViewBtn;
	private ButtonIconText 				mSaveBtn;

	public ConfScheduleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	/**
	 * Inflates conf_schedule into this view and wires it up; no device is set yet, so the channel
	 * spinner starts empty.
	 */
	public ConfScheduleLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.conf_schedule, this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		initView();
	}
	
	private void initDevice() {
		// Created on the constructing thread, so its messages are handled on that thread's looper.
		mLocalHandler = new ProcessHandler(this);
		if(mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if(mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}
	
	/**
	 * Holds the layout weakly so a pending message does not keep a discarded layout alive;
	 * messages arriving after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfScheduleLayout> mWeakReference;
		public ProcessHandler(ConfScheduleLayout confScheduleActivity) {
			mWeakReference = new WeakReference<ConfScheduleLayout>(confScheduleActivity); 
		}
		
		
		@Override
		public void handleMessage(Message msg) {
			int res = msg.what;
			ConfScheduleLayout mConfScheduleActivity = mWeakReference.get();
			if(mConfScheduleActivity!=null) {
				switch(res) {
					case Intents.ACTION_GET_CONF_SCHEDULE_DATA:
						mConfScheduleActivity.waitDialog.dismiss();
						// Selecting the position already selected fires no selection callback, so
						// the else branch draws channel 0, day 0 by hand. Otherwise the channel
						// listener draws it and also resets the week spinner.
						if(mConfScheduleActivity.mScheduleChannelSpinner.getSelectedItemPosition() != 0) {
							mConfScheduleActivity.mScheduleChannelSpinner.setSelection(0);
						} else {
							mConfScheduleActivity.resetConfScheduleInfo(0, 0);
							mConfScheduleActivity.mScheduleWeekSpinner.setSelection(0);
						}
						// arg1 carries initConfScheduleData's result: 0 for failure, 1 for
						// success.
						if(msg.arg1 == 0) {
							mConfScheduleActivity.showToast(mConfScheduleActivity.mContext, R.string.msg_refresh_failed);
						}
						break;
					case Intents.ACTION_SAVE_CONF_DATA:
						mConfScheduleActivity.waitDialog.dismiss();
						// arg1 is the return value of setScheduleParameter; any positive value
						// counts as success.
						if(msg.arg1 > 0) {
							mConfScheduleActivity.showToast(mConfScheduleActivity.mContext, R.string.msg_save_success);
						} else {
							mConfScheduleActivity.showToast(mConfScheduleActivity.mContext, R.string.msg_save_failed);
						}
						break;
				}
			}
		}
	}
	
	/**
	 * Runs from the constructor and again from each onResume. It rebuilds both spinner adapters
	 * and replaces the wait dialog, so the channel list matches the current device's channel
	 * count.
	 */
	private void initView() {
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setCancelable(true);
		mScheduleChannelSpinner = (Spinner) this.findViewById(R.id.schedule_channel_spinner);  
		mScheduleWeekSpinner 	= (Spinner) this.findViewById(R.id.schedule_week_spinner);  
		mChannelLayout 			= (HourLayout) this.findViewById(R.id.channel_layout);
		mCopyWeekBtn   			= (ButtonIconText) this.findViewById(R.id.schedule_copy_week_btn);
		mCopyChannelBtn	   		= (ButtonIconText) this.findViewById(R.id.schedule_copy_channel_btn);
		mRefreshViewBtn 		= (ButtonIconText) this.findViewById(R.id.schedule_ref_channels_info);
		mSaveBtn 				= (ButtonIconText) this.findViewById(R.id.schedule_save_channels_info);
		mCopyWeekBtn.setOnClickListener(mCopyOnClickListener);
		mCopyChannelBtn.setOnClickListener(mCopyOnClickListener);
		mRefreshViewBtn.setOnClickListener(mCopyOnClickListener);
		mSaveBtn.setOnClickListener(mCopyOnClickListener);
		
		mChannelsList.clear();
		List<String> mChannelsAllList = new ArrayList<String>();
		mChannelsAllList.add(mContext.getString(R.string.label_all_record));
		if(mCurrEyeHomeDevice!=null) {
			if(mCurrEyeHomeDevice.getChannelNum() > 0) {
                String temp = mContext.getString(R.string.conf_dev_channel_name_text);
                // Names are numbered from 1, so spinner position p stands for channel p + 1 and
                // for entry p of mConfScheduleDatas; with 4 channels the spinner has positions 0
                // to 3.
                for(int i=1;i<=mCurrEyeHomeDevice.getChannelNum();i++) {
                	mChannelsList.add(temp + i);
                	mChannelsAllList.add(temp + i);
                }
            }
		}
		
		int size = 0;
		if(mCurrEyeHomeDevice!=null) {
			size = mCurrEyeHomeDevice.getChannelNum();
		}
		ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(mContext, 
				R.layout.custom_spinner_item, 
				mChannelsList.toArray(new String[size]));
		// 设置下拉列表的风格    
		channelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		 // 将adapter 添加到spinner中   
		mScheduleChannelSpinner.setAdapter(channelSpinnerAdapter);  
		// 添加事件Spinner事件监听    
		mScheduleChannelSpinner.setSelection(0);
		mScheduleChannelSpinner.setOnItemSelectedListener( onItemSelectedListener );
		// 设置weekSpinner
		ArrayAdapter<String> weekSpinnerAdapter = new ArrayAdapter<String> (mContext, R.layout.custom_spinner_item, getResources ().getStringArray (R.array.schedule_week_arr_sel));
		// 设置下拉列表的风格    
		weekSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
				 // 将adapter 添加到spinner中   
		mScheduleWeekSpinner.setAdapter(weekSpinnerAdapter);  
		// 添加事件Spinner事件监听    
		mScheduleWeekSpinner.setSelection(0);
		// Both spinners share one listener, which tells them apart by view id.
		mScheduleWeekSpinner.setOnItemSelectedListener( onItemSelectedListener );
	}
	
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){  

		@Override  
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
			// A new channel always starts on the first weekday, so the week spinner is reset and
			// the chosen channel is drawn with day 0.
			if(parent.getId() == R.id.schedule_channel_spinner) {
				mScheduleWeekSpinner.setSelection(0);
				resetConfScheduleInfo(position, 0);
			} else if(parent.getId() == R.id.schedule_week_spinner) {
				// A week change keeps the current channel and draws the chosen day.
				resetConfScheduleInfo(mScheduleChannelSpinner.getSelectedItemPosition(), position);
			}
			
		}  

		@Override  
		public void onNothingSelected(AdapterView<?> parent) {  

		}  
	}; 
	
	/**
	 * Routes all four buttons by view id.
	 */
	View.OnClickListener mCopyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.schedule_copy_week_btn) {
				doCopyWeek();
			} else if(v.getId() == R.id.schedule_copy_channel_btn) {
				doCopyChannels();
			} else if(v.getId() == R.id.schedule_ref_channels_info) {
				refreshView();
			} else if(v.getId() == R.id.schedule_save_channels_info) {
				doSave();
			}
		}
	};
	
	private void doCopyWeek() {
		// Copying needs a logged-in device with at least one channel; otherwise only a connection
		// failure toast is shown.
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mCurrEyeHomeDevice.getChannelNum() <= 0) {
			showToast(mContext, R.string.connect_fail);
		} else if(mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.SHOW_CONF_COPY_LAYOUT;
			// arg2 is 0 for a week copy; the previous week picks go in obj, which is null before
			// the first copy.
			msg.arg1 = Intents.TYPE_OF_COPY_WEEK;
			msg.arg2 = 0;
			msg.obj  = mCopySelWeekList;
			Bundle data = new Bundle();
			data.putInt("flag", R.string.lable_record_schedule);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
	
	private void doCopyChannels() {
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mCurrEyeHomeDevice.getChannelNum() <= 0) {
			showToast(mContext, R.string.connect_fail);
		} else if(mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.SHOW_CONF_COPY_LAYOUT;
			msg.arg1 = Intents.TYPE_OF_COPY_CHANNEL;
			// For a channel copy, arg2 carries the channel count, for example 8 on an 8-channel
			// device, along with the previous channel picks.
			msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
			msg.obj  = mCopySelChannelList;
			Bundle data = new Bundle();
			data.putInt("flag", R.string.lable_record_schedule);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
	
	private void doSave() {
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
			showToast(mContext, R.string.connect_fail);
		} else {
			// The grid's current bytes are packed with AppUtil.bytes2Int into the selected channel
			// and weekday slots, so the send includes the shown day's grid edits.
			byte normalHour[] = mChannelLayout.getMainView().getNormalHourBytes();
			byte motionHour[] = mChannelLayout.getMainView().getMotionHourBytes();
			byte alarmHour[]  = mChannelLayout.getMainView().getAlarmHourBytes();
			// 更新当前修改的设定
			int selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
			// Without loaded data there is nothing to save, so failure is reported at once.
			if(mConfScheduleDatas == null) {
				showToast(mContext, R.string.msg_save_failed);
				return;
			}
			ConfScheduleData confScheduleData = mConfScheduleDatas.get(selChannelPos);
			int selWeekPos = mScheduleWeekSpinner.getSelectedItemPosition();
			confScheduleData.getNormalHourList()[selWeekPos] = AppUtil.bytes2Int(normalHour);
			confScheduleData.getMotionHourList()[selWeekPos] = AppUtil.bytes2Int(motionHour);
			confScheduleData.getAlarmHourList()[selWeekPos]  = AppUtil.bytes2Int(alarmHour);
			// The device call runs off the UI thread; its result returns as ACTION_SAVE_CONF_DATA,
			// where the dialog is dismissed.
			waitDialog.show();
			new Thread() {
				@Override
				public void run() {
					int res = mScDevice.setScheduleParameter(mCurrEyeHomeDevice.getDvrId(), mConfScheduleDatas);
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_SAVE_CONF_DATA, res, 0));
				}
			}.start();
		}
	}
	
	private void refreshView() {
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
			showToast(mContext, R.string.connect_fail);
		} else {
			// Loading runs on a worker thread; ProcessHandler receives
			// ACTION_GET_CONF_SCHEDULE_DATA with the 0 or 1 result and redraws.
			waitDialog.show();
			new Thread() {
				@Override
				public void run() {
					int res = initConfScheduleData();
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_GET_CONF_SCHEDULE_DATA, res, 0));
				}
			}.start();
		}
		// Registered even when the device is offline. After the next layout pass it removes itself
		// and, the first time only, draws channel 0, day 0 once the grid has been laid out.
		ViewTreeObserver vto = mChannelLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mChannelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if(!isInitConfScheduleInfo) {
					isInitConfScheduleInfo = true;
					resetConfScheduleInfo(0, 0);
				}
			}
		});
		// Earlier copy picks are dropped because the reload replaces the entries they were applied
		// to.
		if(mCopySelChannelList != null && mCopySelChannelList.size() > 0) {
			mCopySelChannelList.clear();
		}
		if(mCopySelWeekList != null && mCopySelWeekList.size() > 0) {
			mCopySelWeekList.clear();
		}
	}
	
	/**
	 * Called on the worker thread. Returns 1 on success and 0 when initScheduleParameter is
	 * negative or no list comes back; with no SCDevice it returns 1 without loading.
	 */
	private int initConfScheduleData() {
		int res = 0;
		if(mScDevice != null) {
			res = mScDevice.initScheduleParameter(mCurrEyeHomeDevice.getDvrId());
			if(res < 0) {
				return 0;
			}
			mConfScheduleDatas = mScDevice.getScheduleParameter(mCurrEyeHomeDevice.getDvrId());
			if(mConfScheduleDatas == null) {
				return 0;
			}
		}
		return 1;
	}
	
	/**
	 * src is a channel position and dst a weekday position, which must be a valid index into the
	 * per-day arrays. AppUtil.int2Bytes splits the stored ints into the grid's byte form. A
	 * missing list, an out-of-range channel or a null entry leaves the grid unchanged.
	 */
	private void resetConfScheduleInfo(int src, int dst) {
		if(mConfScheduleDatas != null && src >= 0 && mConfScheduleDatas.size() > src) {
			ConfScheduleData confScheduleData = mConfScheduleDatas.get(src);
			if(confScheduleData != null) {
				byte  normalHour[] = AppUtil.int2Bytes(confScheduleData.getNormalHourList()[dst]);
				byte  motionHour[] = AppUtil.int2Bytes(confScheduleData.getMotionHourList()[dst]);
				byte  alarmHour[]  = AppUtil.int2Bytes(confScheduleData.getAlarmHourList()[dst]);
				mChannelLayout.getMainView().setHourCellDataAndRefreshUI(normalHour, motionHour, alarmHour);
			}
		}
	}
	
	/**
	 * Reads the device name from data under "devicename"; a missing bundle or name keeps the
	 * previous device. The spinners are rebuilt before the reload.
	 */
	public void onResume(Bundle data) {
		if(data != null) {
			String mCurrDeviceName = data.getString("devicename");// 更新返回原界面时的配置
			if(mCurrDeviceName != null) {
				mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
			}
		}
		initView();
		refreshView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Applies a copy choice. Grid edits for the shown channel and day are written back first,
	 * since the copy reads from the stored entry. With no data loaded it returns before copying.
	 */
	public void setResult(int resultCode, ArrayList<Integer> selList) {
		// 更新当前修改的设定
		byte normalHour[] = mChannelLayout.getMainView().getNormalHourBytes();
		byte motionHour[] = mChannelLayout.getMainView().getMotionHourBytes();
		byte alarmHour[]  = mChannelLayout.getMainView().getAlarmHourBytes();
		
		int selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
		if(mConfScheduleDatas == null) {
			return;
		}
		ConfScheduleData currConfScheduleData = mConfScheduleDatas.get(selChannelPos);
		int curSelWeekPos = mScheduleWeekSpinner.getSelectedItemPosition();
		currConfScheduleData.getNormalHourList()[curSelWeekPos] = AppUtil.bytes2Int(normalHour);
		currConfScheduleData.getMotionHourList()[curSelWeekPos] = AppUtil.bytes2Int(motionHour);
		currConfScheduleData.getAlarmHourList()[curSelWeekPos]  = AppUtil.bytes2Int(alarmHour);
		
		// Channel copy: every selected channel position gets all seven days of the shown channel.
		// For example, showing channel 0 with picks [2, 5], channels 2 and 5 get channel 0's seven
		// normal, motion and alarm values.
		if(resultCode == Intents.COPY_CHANNELS) {
			mCopySelChannelList = selList;
			int size = 0;
			int selPosition;
			if(mCopySelChannelList!=null) {
				size = mCopySelChannelList.size();
			}
			if(size != 0) {
				for(int i=0;i<size;i++) {
					selPosition = mCopySelChannelList.get(i);
					ConfScheduleData confScheduleData = mConfScheduleDatas.get(selPosition);
					// Seven days are copied, so each hour list must hold at least seven entries.
					for(int j=0;j<7;j++) {
						confScheduleData.getNormalHourList()[j] = currConfScheduleData.getNormalHourList()[j];
						confScheduleData.getMotionHourList()[j] = currConfScheduleData.getMotionHourList()[j];
						confScheduleData.getAlarmHourList()[j] = currConfScheduleData.getAlarmHourList()[j];
					}
				}
			}
		} else if(resultCode == Intents.COPY_WEEK) {
			// Week copy: within the shown channel, each picked day gets the shown day's values.
			// Showing day 2 with picks [0, 4] sets days 0 and 4 to day 2's three ints.
			mCopySelWeekList = selList;
			int size = 0;
			int selPosition;
			if(mCopySelWeekList!=null) {
				size = mCopySelWeekList.size();
			}
			if(size != 0) {
				selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
				ConfScheduleData confScheduleData = mConfScheduleDatas.get(selChannelPos);
				for(int i=0;i<size;i++) {
					selPosition = mCopySelWeekList.get(i);
					confScheduleData.getNormalHourList()[selPosition] = currConfScheduleData.getNormalHourList()[curSelWeekPos];
					confScheduleData.getMotionHourList()[selPosition] = currConfScheduleData.getMotionHourList()[curSelWeekPos];
					confScheduleData.getAlarmHourList()[selPosition]  = currConfScheduleData.getAlarmHourList()[curSelWeekPos];
				}
			}
		}
	}
}
