/*
 * Edits a device's recording schedule as 48 half-hour cells per weekday for each channel, shown
 * one channel and weekday at a time in a HalfHourLayout grid. refreshView loads every channel's
 * ConfScheduleData from SCDevice on a worker thread, and ProcessHandler then draws channel 0, week
 * 0 through resetConfScheduleInfo on the handler's thread. Each cell byte packs three flags as
 * binary digits (alarm 4, motion 2, normal 1). doSave and setResult first write the visible grid
 * back into the selected week row of mConfScheduleDatas. setResult then copies that data to other
 * weeks or channels, and doSave then sends the whole list to the device.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.client.rxcamview.R;
import com.client.rxcamview.cellview.HalfHourLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.viewdata.ConfScheduleData;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfScheduleHalfHourLayout extends BaseLinearLayout  {
	private static final String TAG = ConfScheduleHalfHourLayout.class.getSimpleName();

	private Spinner mScheduleChannelSpinner;
	private Spinner mScheduleWeekSpinner;
	private HalfHourLayout mChannelLayout;
	
	private ButtonIconText mCopyWeekBtn;
	private ButtonIconText mCopyChannelBtn;
	private ButtonIconText mRefreshViewBtn;
	private ButtonIconText mSaveBtn;
	
	/**
	 * Holds one name per device channel, so a channel spinner position equals an index into
	 * mConfScheduleDatas.
	 */
	private List<String> mChannelsList = new ArrayList<String>();
	/**
	 * Limits the first-layout redraw in refreshView to once per instance.
	 */
	private boolean isInitConfScheduleInfo=false;
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * Last weekday and channel selections received by setResult; they are handed back in the copy
	 * request and cleared on refresh.
	 */
	private ArrayList<Integer> mCopySelWeekList;
	private ArrayList<Integer> mCopySelChannelList;

    public SCDevice mScDevice;
	private ArrayList<ConfScheduleData> mConfScheduleDatas;
	protected ProgressDialog waitDialog;
	private Handler mLocalHandler;
	private Context mContext;
    private Handler mHandler;
	
	private DevicesManager mDevManager;
	/**
	 * The layout is inflated before initView runs, because initView looks up the inflated child
	 * views; at this point no device is set, so the channel list starts empty.
	 */
	public ConfScheduleHalfHourLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_halfhour_schedule, this, true);
		mContext = context;
        mHandler = handler;
		initDevice();
		initView();
	}

	/**
	 * Resolves the device from the "devicename" extra, then rebuilds spinners for its channel
	 * count and reloads its schedule.
	 */
	public void onResume(Bundle data){
        if(data != null){
            String mCurrDeviceName = data.getString("devicename");
            if(mCurrDeviceName != null){
                mCurrEyeHomeDevice  = mDevManager.getEyeHomeDeviceByDevName( mCurrDeviceName);
            }
        }
		initView();
		refreshView();
	}
	
	private void initDevice() {
		// ProcessHandler binds to the looper of the constructing thread, which is where worker
		// threads post their results.
		mLocalHandler = new ProcessHandler(this);
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}		
	}

	private void initView(){
		waitDialog = new ProgressDialog(mContext);
        waitDialog.setCancelable(true);
		mScheduleChannelSpinner = (Spinner)findViewById(R.id.schedule_channel_spinner);
		mScheduleWeekSpinner = (Spinner)findViewById(R.id.schedule_week_spinner);
		mChannelLayout = (HalfHourLayout)findViewById(R.id.channel_layout);
		
		mCopyWeekBtn = (ButtonIconText)findViewById(R.id.schedule_copy_week_btn);
		mCopyChannelBtn = (ButtonIconText)findViewById(R.id.schedule_copy_channel_btn);
		mRefreshViewBtn = (ButtonIconText)findViewById(R.id.schedule_ref_channels_info);
		mSaveBtn = (ButtonIconText)findViewById(R.id.schedule_save_channels_info);
		
		mCopyWeekBtn.setOnClickListener(mCopyOnClickListener);
		mCopyChannelBtn.setOnClickListener(mCopyOnClickListener);
		mRefreshViewBtn.setOnClickListener(mCopyOnClickListener);
		mSaveBtn.setOnClickListener(mCopyOnClickListener);
		
		mChannelsList.clear();
		
		List<String> mChannelsAllList = new ArrayList<String>();
		mChannelsAllList.add(mContext.getString(R.string.label_all_record));//all channel
		//Channel
		if(mCurrEyeHomeDevice != null){
			if(mCurrEyeHomeDevice.getChannelNum() > 0){
				String temp = mContext.getString(R.string.conf_dev_channel_name_text);
				for(int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++){
					mChannelsList.add(temp+i);
					mChannelsAllList.add(temp+i);
				}
			}
		}
		
		int size = 0;
		if(mCurrEyeHomeDevice != null){
			size = mCurrEyeHomeDevice.getChannelNum();
		}
		// The array is sized to the channel count, which matches the list size, so toArray fills
		// it directly.
		ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mChannelsList.toArray(new String[size]));
		channelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mScheduleChannelSpinner.setAdapter(channelSpinnerAdapter);
		mScheduleChannelSpinner.setSelection(0);	
		mScheduleChannelSpinner.setOnItemSelectedListener(onItemSelectedListener);
		
		//Week
		ArrayAdapter<String> weekSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, getResources().getStringArray(R.array.schedule_week_arr_sel));
		weekSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mScheduleWeekSpinner.setAdapter(weekSpinnerAdapter);
		mScheduleWeekSpinner.setSelection(0);	
		mScheduleWeekSpinner.setOnItemSelectedListener(onItemSelectedListener);

	}
	
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// One listener serves both spinners and tells them apart by view id.
			if(parent.getId()==R.id.schedule_channel_spinner){
				//Channel
				resetConfScheduleInfo(position, 0);
				mScheduleWeekSpinner.setSelection(0);	
			}else if(parent.getId()==R.id.schedule_week_spinner){
				//Week
				resetConfScheduleInfo(mScheduleChannelSpinner.getSelectedItemPosition(), position);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	View.OnClickListener mCopyOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.schedule_copy_week_btn){
				doCopyWeek();
			}else if(v.getId()==R.id.schedule_copy_channel_btn){
				doCopyChannels();
			}else if(v.getId()==R.id.schedule_ref_channels_info){
				refreshView();
			}else if(v.getId()==R.id.schedule_save_channels_info){		
				doSave();
			}
		}
	};
	
	private void doCopyWeek(){
		// Copying needs a logged-in device with at least one channel, otherwise a
		// connection-failure toast is shown.
		if (mCurrEyeHomeDevice == null || (!mCurrEyeHomeDevice.isLogined()) || mCurrEyeHomeDevice.getChannelNum() <= 0) {
            showToast(mContext, R.string.connect_fail);
        }else{
            if(mHandler != null){
                final Message msg = mHandler.obtainMessage();
                msg.what = Intents.SHOW_CONF_COPY_LAYOUT;
                msg.arg1 = Intents.TYPE_OF_COPY_WEEK;
                msg.arg2 = 0;
                // The previous selection, possibly null, travels with the request so the copy
                // layout can show it; arg2 is 0 for weeks.
                msg.obj = mCopySelWeekList;
                Bundle data = new Bundle();
                data.putInt("flag",R.string.lable_record_schedule);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
		}
	}
	private void doCopyChannels(){
		if (mCurrEyeHomeDevice == null || (!mCurrEyeHomeDevice.isLogined()) || mCurrEyeHomeDevice.getChannelNum() <= 0) {
            showToast(mContext, R.string.connect_fail);
		}else{
            if(mHandler != null){
                final Message msg = mHandler.obtainMessage();
                msg.what = Intents.SHOW_CONF_COPY_LAYOUT;
                msg.arg1 = Intents.TYPE_OF_COPY_CHANNEL;
                // arg2 carries the channel count so the copy layout can list the channels.
                msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
                msg.obj = mCopySelChannelList;
                Bundle data = new Bundle();
                data.putInt("flag",R.string.lable_record_schedule);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
		}
	}
	
	private void doSave(){
		if (mCurrEyeHomeDevice == null || (!mCurrEyeHomeDevice.isLogined())) {
            showToast(mContext, R.string.connect_fail);
		}else{
			// Nothing is saved until a refresh has loaded data.
			if(mConfScheduleDatas == null) return;
			byte[] normalHourBytes = mChannelLayout.getMainView().getNormalHourBytes();
			byte[] motionHourBytes = mChannelLayout.getMainView().getMotionHourBytes();
			byte[] alarmHourBytes = mChannelLayout.getMainView().getAlarmHourBytes();
			int selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
			ConfScheduleData confScheduleData = mConfScheduleDatas.get(selChannelPos);
			//update Current Schedule data
			int selWeekPos = mScheduleWeekSpinner.getSelectedItemPosition();
			byte[][] weeks = confScheduleData.getHalfHour();
			// Rebuilds each cell from the three flag characters, alarm first. For example, alarm
			// '0', motion '1', normal '1' gives "011", which parses as 3. This only works while
			// the grid returns ASCII '0' or '1' bytes.
			for (int j = 0; j < 48; j++) {
				byte[] bytes = new byte[3];
				bytes[2] = normalHourBytes[j];
				bytes[1] = motionHourBytes[j];
				bytes[0] = alarmHourBytes[j];
				String chStr = new String(bytes);
				int res = Integer.valueOf(chStr, 2);
				weeks[selWeekPos][j] = (byte)res;
			}		
			waitDialog.show();
			// The device call runs off the UI thread; its return code goes back as arg1, and
			// ProcessHandler treats a value above 0 as success.
			new Thread(){
				public void run(){
					// Sends every channel's data, not just the edited one.
					int ret = mScDevice.setScheduleParameter(mCurrEyeHomeDevice.getDvrId(), mConfScheduleDatas);
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_SAVE_CONF_DATA, ret, 0));
				}
			}.start();
		}
	}
	
	private void refreshView(){
		if (mCurrEyeHomeDevice == null || (!mCurrEyeHomeDevice.isLogined())) {
            showToast(mContext, R.string.connect_fail);
		}else{		
	     	waitDialog.show();
	     	new Thread(){
	     		public void run(){
	     			// Returns 1 or 0 as the success flag that ProcessHandler reads from arg1.
	     			int res = initConfScheduleData();
	     			mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_GET_CONF_SCHEDULE_DATA, res, 0));
	     		}
	     	}.start();
		}
		
		// Registered even when the device is offline. It waits for the grid's first layout before
		// drawing, then removes itself so it runs once.
		ViewTreeObserver vto = mChannelLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	mChannelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    	if(!isInitConfScheduleInfo){
		    		isInitConfScheduleInfo = true;
			    	resetConfScheduleInfo(0,0);
		    	}
		    }
		});
		// A refresh drops earlier copy selections, since they referred to data that is being
		// reloaded.
		if(mCopySelChannelList != null && mCopySelChannelList.size() > 0){
			mCopySelChannelList.clear();
		}
		if(mCopySelWeekList != null && mCopySelWeekList.size() > 0){
			mCopySelWeekList.clear();
		}
	}
	
	private int initConfScheduleData(){
		if(mScDevice != null){
			// Runs on the worker thread. A negative init result or a null list gives 0; otherwise,
			// including when mScDevice is null, the result is 1. On failure mConfScheduleDatas
			// keeps its previous value.
			int ret = mScDevice.initScheduleParameter(mCurrEyeHomeDevice.getDvrId());	
			if(ret<0) return 0;
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			mConfScheduleDatas = mScDevice.getScheduleParameter(dvrId);	
			if(mConfScheduleDatas == null) return 0;
		}
		return 1;
	}

	private void resetConfScheduleInfo(int channel, int week){
		// Ignores requests before data has loaded or for channel positions outside the loaded
		// list.
		if(mConfScheduleDatas == null || channel < 0 || mConfScheduleDatas.size() <= channel) return;
		ConfScheduleData confScheduleData = mConfScheduleDatas.get(channel);
		if(confScheduleData != null){
			byte[] normalHourBytes = new byte[48];
			byte[] motionHourBytes = new byte[48];
			byte[] alarmHourBytes = new byte[48];

			byte[][] weeks = confScheduleData.getHalfHour();
			byte[] halfHours = weeks[week];
			// The buffer is reused for every cell; each iteration writes all three positions
			// before reading them.
			byte[] bytes = new byte[3];
			for(int i=0;i<48;i++){
				// binary digits of the cell value, padded or cut to three: alarm, motion, normal
				byte[] temps = Integer.toBinaryString(halfHours[i]).getBytes();				
				int len = temps.length;
				int addlen = 0;
				// Short binary strings are left-padded with '0' (ASCII 48). For example, 2 gives
				// "10", which becomes "010": alarm '0', motion '1', normal '0'. A value of 0 gives
				// "000".
				if(len <= 3){
					addlen = 3-len;
					for(int j=0;j<addlen;j++){
						bytes[j] = 48;
					}
					for(int j=0;j<len;j++){
						bytes[addlen] = temps[j];
						addlen++;
					}
				}else{
					int begin = len-3;
					for(int j=begin;j<len;j++){
						bytes[addlen] = temps[j];
						addlen++;
					}
				}		
				
				normalHourBytes[i] = bytes[2];
				motionHourBytes[i] = bytes[1];
				alarmHourBytes[i] = bytes[0];
			}
			// The grid receives the same ASCII digit form that doSave and setResult parse back.
			mChannelLayout.getMainView().setHourCellDataAndRefreshUI(normalHourBytes, motionHourBytes, alarmHourBytes);
		}
	}
	
	/**
	 * Takes a copy-target selection and first stores the visible grid into the current weekday
	 * row, so the copies include unsaved edits. The selected positions are used directly as
	 * indices, into mConfScheduleDatas for channels or into the weekday rows for weeks.
	 */
	public void setResult(int resultCode, ArrayList<Integer> selList) {
		if(mConfScheduleDatas == null) return;
		byte[] normalHourBytes = mChannelLayout.getMainView().getNormalHourBytes();
		byte[] motionHourBytes = mChannelLayout.getMainView().getMotionHourBytes();
		byte[] alarmHourBytes = mChannelLayout.getMainView().getAlarmHourBytes();
		int selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
		ConfScheduleData currConfScheduleData = mConfScheduleDatas.get(selChannelPos);
		int curSelWeekPos = mScheduleWeekSpinner.getSelectedItemPosition();
		byte[][] crurWeeks = currConfScheduleData.getHalfHour();
		int j=0;
		for (j = 0; j < 48; j++) {
			byte[] bytes = new byte[3];
			bytes[2] = normalHourBytes[j];
			bytes[1] = motionHourBytes[j];
			bytes[0] = alarmHourBytes[j];
			String chStr = new String(bytes);
			int res = Integer.valueOf(chStr, 2);
			crurWeeks[curSelWeekPos][j] = (byte)res;
		}
		
		if(resultCode==Intents.COPY_CHANNELS){
			mCopySelChannelList = selList;
			int channelSize = 0;
			if(mCopySelChannelList != null){
				channelSize = mCopySelChannelList.size();
				
			}
			if(channelSize != 0){
				for(int i=0;i<channelSize;i++){
					selChannelPos = mCopySelChannelList.get(i);
                    ConfScheduleData confScheduleData = mConfScheduleDatas.get(selChannelPos);
					// Each target channel gets its own cloned rows, so later edits to one channel
					// do not change another. A target equal to the current channel receives a copy
					// of itself.
					byte[][] halfHour = new byte[crurWeeks.length][];
					for (j = 0; j < crurWeeks.length; j++) {
						halfHour[j] = crurWeeks[j].clone();
					}
					confScheduleData.setHalfHour(halfHour);
				}
			}
		}else if(resultCode==Intents.COPY_WEEK){
			mCopySelWeekList = selList;
			int weekSize = 0;
			if(mCopySelWeekList != null){
				weekSize = mCopySelWeekList.size();
			}
			if(weekSize != 0){
                // Week copies stay within the current channel and overwrite each chosen weekday
                // row with the current weekday's 48 cells.
                ConfScheduleData confScheduleData = mConfScheduleDatas.get(selChannelPos);
                byte[][] weeks = confScheduleData.getHalfHour();
				for(int i=0;i<weekSize;i++){
					int selWeekPos = mCopySelWeekList.get(i);
					for (j = 0; j < 48; j++) {		
						weeks[selWeekPos][j] = crurWeeks[curSelWeekPos][j];
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	static class ProcessHandler extends Handler {
		/**
		 * The weak reference keeps messages posted by worker threads from holding the layout in
		 * memory after it is gone.
		 */
		WeakReference<ConfScheduleHalfHourLayout> mWeakReference;
		public ProcessHandler(ConfScheduleHalfHourLayout confScheduleActivity) {
			mWeakReference = new WeakReference<ConfScheduleHalfHourLayout>(confScheduleActivity);
		}
		public void handleMessage(Message msg) {
			ConfScheduleHalfHourLayout mConfScheduleActivity = mWeakReference.get();
			
			if(mConfScheduleActivity != null){
			
				switch (msg.what) {						
				case Intents.ACTION_SAVE_CONF_DATA:
					mConfScheduleActivity.waitDialog.dismiss();
					if(msg.arg1>0){
						mConfScheduleActivity.showToast(mConfScheduleActivity.mContext, R.string.msg_save_success);
					}else{
						mConfScheduleActivity.showToast(mConfScheduleActivity.mContext, R.string.msg_save_failed);
					}
					break;
				case Intents.ACTION_GET_CONF_SCHEDULE_DATA:
					mConfScheduleActivity.waitDialog.dismiss();
					// Moving the channel spinner to 0 fires onItemSelected, which draws channel 0,
					// week 0. If it is already at 0 no callback fires, so the else branch draws
					// directly.
					if(mConfScheduleActivity.mScheduleChannelSpinner.getSelectedItemPosition() != 0){
						mConfScheduleActivity.mScheduleChannelSpinner.setSelection(0);
					}else{
						mConfScheduleActivity.resetConfScheduleInfo(0, 0);
						mConfScheduleActivity.mScheduleWeekSpinner.setSelection(0);	
					}
					
					// The grid is redrawn even after a failed refresh; in that case
					// resetConfScheduleInfo shows any earlier data or returns early when none
					// exists.
					if(msg.arg1 == 0){
						mConfScheduleActivity.showToast(mConfScheduleActivity.mContext, R.string.msg_refresh_failed);
					}
					break;				
				default:
					break;
				}
			}
		}
	}
}
