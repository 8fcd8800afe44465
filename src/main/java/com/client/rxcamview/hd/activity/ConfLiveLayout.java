/*
 * Builds a settings panel that loads a device's per-channel live-view settings and its shared OSD
 * time settings, shows them in spinners, and writes the edits back to the device. onResume picks
 * the device by name, rebuilds the channel list and calls refreshView. refreshView queues
 * ACTION_GET_CONF_LIVE_DATA on localHandler, whose ProcessHandler calls initConfLiveData to fetch
 * the data from SCDevice and fill the form through resetLive. Saving copies the spinner values
 * into the cached ConfLiveData entries and sends everything back with setLiveParameter. The
 * channels to copy to arrive through setResult, after copySelLiveData asks the host handler to
 * show the copy layout.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfLiveData;
import com.client.rxcamview.viewdata.ConfLiveOsdSetData;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfLiveLayout extends BaseLinearLayout {

	private static final String TAG = ConfLiveLayout.class.getSimpleName();
	
	private Context mContext;
	/**
	 * Supplied by the host; it receives only the request to show the copy layout. localHandler,
	 * below, queues the data load for this panel.
	 */
	private Handler mHandler;
	private Handler localHandler;

	private ButtonIconText mLiveCopyBtn;
	private ButtonIconText mLiveRefreshBtn;
	private ButtonIconText mLiveSaveBtn;

	public SCDevice mScDevice;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * 3 means the preview and record time settings are kept per channel in ConfLiveData; any other
	 * value means they are shared in mConfLiveOsdSetData. It stays 0 until a logged-in device is
	 * resumed.
	 */
	private int mUiType = 0;
	private List<String> mChannelsList = new ArrayList<String>();

	private Spinner mLiveChannelSpinner;
	private Spinner mLivePositionSpinner;
	private Spinner mLiveCovertSpinner;
	private Spinner mLiveShowTimeSpinner;
	private Spinner mLiveRecordTimeSpinner;
	private TextView mLiveNameTextView;
	/**
	 * Indexed by channel spinner position, so entry i belongs to the label ending in i+1.
	 */
	private ArrayList<ConfLiveData> mConfLiveDatas;
	private ConfLiveOsdSetData mConfLiveOsdSetData;
	/**
	 * Channel positions chosen in the copy layout; null until setResult stores a list.
	 */
	private ArrayList<Integer> mCopySelList;

	public ConfLiveLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_live, this, true);
		mContext = context;
		mHandler = handler;
		// initDevice creates localHandler and the device singletons, and initView needs the layout
		// inflated just above before findViewById can find the spinners and buttons.
		initDevice();
		initView();
	}

	/**
	 * Only passes to super: nothing is inflated and no field is set up, so the Handler constructor
	 * is the one that prepares the panel.
	 */
	public ConfLiveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView() {
		mLiveChannelSpinner = (Spinner) findViewById(R.id.live_channel_spinner);
		mLivePositionSpinner = (Spinner) findViewById(R.id.live_position_spinner);
		mLiveCovertSpinner = (Spinner) findViewById(R.id.live_covert_spinner);
		mLiveShowTimeSpinner = (Spinner) findViewById(R.id.live_show_time_spinner);
		mLiveRecordTimeSpinner = (Spinner) findViewById(R.id.live_record_time_spinner);
		mLiveNameTextView = (TextView) findViewById(R.id.live_name_edittext);
		
		mLiveCopyBtn = (ButtonIconText) findViewById(R.id.live_copy_channels_info);
		mLiveRefreshBtn = (ButtonIconText) findViewById(R.id.live_ref_channels_info);
		mLiveSaveBtn = (ButtonIconText) findViewById(R.id.live_save_channels_info);
		
		// Picking a channel refills the form from the cached list without asking the device again.
		mLiveChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				resetLive(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The selected index here is stored directly as ConfLiveData's position value, and the
		// other way round in resetLive.
		ArrayAdapter<String> positionSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, getResources().getStringArray(R.array.live_position_arr_sel));
		positionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLivePositionSpinner.setAdapter(positionSpinnerAdapter);
		mLivePositionSpinner.setSelection(0);

		ArrayAdapter<String> covertSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		covertSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveCovertSpinner.setAdapter(covertSpinnerAdapter);
		mLiveCovertSpinner.setSelection(0);
		
		ArrayAdapter<String> showTimeSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		showTimeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveShowTimeSpinner.setAdapter(showTimeSpinnerAdapter);
		mLiveShowTimeSpinner.setSelection(0);
		
		ArrayAdapter<String> recordTimeSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		recordTimeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveRecordTimeSpinner.setAdapter(recordTimeSpinnerAdapter);
		mLiveRecordTimeSpinner.setSelection(0);

		mLiveCopyBtn.setOnClickListener(onClickListener);
		mLiveRefreshBtn.setOnClickListener(onClickListener);
		mLiveSaveBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Returns 0 when initLiveParameter is negative or either getter gives null, otherwise 1,
	 * including when mScDevice is null. initLiveParameter must run before the getters read the
	 * data for that DVR id. It reads mCurrEyeHomeDevice without a null check; refreshView only
	 * queues this call when that device is set and logged in.
	 */
	private int initConfLiveData(){
		if (mScDevice != null) {
			int ret = mScDevice.initLiveParameter(mCurrEyeHomeDevice.getDvrId());
			if (ret < 0) {
				return 0;
			}
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			mConfLiveOsdSetData = mScDevice.getConfLiveOsdSetData(dvrId);
			if (mConfLiveOsdSetData == null) {
				return 0;
			}
			mConfLiveDatas = mScDevice.getConfLiveDataList(dvrId);
			if (mConfLiveDatas == null) {
				return 0;
			}

			// Resets the form to the first channel, since the channel count may differ from the
			// previous load.
			mLiveChannelSpinner.setSelection(0);

			if (mConfLiveDatas.size() > 0) {
				resetLive(0);
			}
		}
		return 1;
	}
	
	/**
	 * channel must be a valid index into mConfLiveDatas. Returns without change until both the
	 * channel list and the OSD data are loaded.
	 */
	private void resetLive(int channel) {
		if (mConfLiveOsdSetData == null || mConfLiveDatas == null || mConfLiveDatas.size() <= 0){
			return;
		}
		ConfLiveData confLiveData = mConfLiveDatas.get(channel);
		mLiveNameTextView.setText(AppUtil.byteToUTF8Str(confLiveData.getChannelName()));
		mLivePositionSpinner.setSelection(confLiveData.getPosition());
		// The covert spinner is inverted: preview 0 selects index 1 and any other value selects
		// index 0, matching how save maps index 0 back to preview 1.
		if (confLiveData.getPreview() == 0) {
			mLiveCovertSpinner.setSelection(1);
		} else {
			mLiveCovertSpinner.setSelection(0);
		}
		if (mUiType != 3) {
			mLiveShowTimeSpinner.setSelection(mConfLiveOsdSetData.getPreviewTimeSet());
			mLiveRecordTimeSpinner.setSelection(mConfLiveOsdSetData.getRecordTimeSet());
		} else {
			mLiveShowTimeSpinner.setSelection(confLiveData.getPreviewTimeSet());
			mLiveRecordTimeSpinner.setSelection(confLiveData.getRecordTimeSet());
		}
	}
	
	private void initDevice() {
		localHandler = new ProcessHandler(this);
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}
	
	public void onResume(String devName){
		// A null name keeps the previously chosen device. mUiType changes only when that device is
		// logged in, so otherwise the old value is kept.
		if (devName != null) {
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
			if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
				mUiType = mCurrEyeHomeDevice.getLoginRsp().getUiType();
			}
		}
		
		mChannelsList.clear();
		// Labels are the channel-name string plus a 1-based number. For example, 4 channels give
		// the prefix followed by 1, 2, 3 and 4.
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0){
			String temp = mContext.getString(R.string.conf_dev_channel_name_text);
			for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(temp + i);
			}
		}

		int size = 0;
		if (mCurrEyeHomeDevice != null){
			size = mCurrEyeHomeDevice.getChannelNum();
		}
		// The array is sized to the channel count, which matches the list because both come from
		// getChannelNum.
		ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mChannelsList.toArray(new String[size]));
		channelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveChannelSpinner.setAdapter(channelSpinnerAdapter);
		mLiveChannelSpinner.setSelection(0);
		
		refreshView();
	}

	OnClickListener onClickListener = new OnClickListener() {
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
	 * Sends the channel count in arg2 and the current selection (possibly null) in obj. It also
	 * sends the preview-set label id under "flag", so the copy layout can show and pre-mark the
	 * channels.
	 */
	private void copySelLiveData(){
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined() && mCurrEyeHomeDevice.getChannelNum() > 0){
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
	
	private void refreshView(){
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()){
			localHandler.sendEmptyMessage(Intents.ACTION_GET_CONF_LIVE_DATA);
		} else {
			showToast(mContext, R.string.connect_fail);
		}
		// Dropping the copy selection on reload means a later save writes only the current channel
		// until a new selection comes through setResult.
		if (mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}
	
	private void saveLiveDatas(){
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()){
			if (mConfLiveOsdSetData == null || mConfLiveDatas == null) {
				showToast(mContext, R.string.msg_save_failed);
				return;
			}
			boolean isExistCurrChannel = false;
			// For example, with copy list [0, 2] and channel 1 shown, channels 0 and 2 take the
			// form's position and preview values here. Channel 1 is then written by
			// saveCurrLiveData because it is not in the list.
			if ((mCopySelList != null) && (mCopySelList.size() > 0) ) {
				int currPosition = mLiveChannelSpinner.getSelectedItemPosition();
				int size = mCopySelList.size();
				for (int i = 0; i < size; i++) {
					int position = mCopySelList.get(i);
					if (currPosition == position) {
						isExistCurrChannel = true;
					}
					// Each stored position is used as an index into mConfLiveDatas, so it must be
					// below the list size.
					ConfLiveData confLiveData = mConfLiveDatas.get(position);
					confLiveData.setPosition(mLivePositionSpinner.getSelectedItemPosition());
					if (mLiveCovertSpinner.getSelectedItemPosition() == 0) {
						confLiveData.setPreview(1);
					} else {
						confLiveData.setPreview(0);
					}
					if (mUiType == 3) {
						confLiveData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
						confLiveData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
					}
				}
			}
			// In the shared-time layout, the two time spinners go into the OSD data once, not into
			// each copied channel.
			if (mUiType != 3) {
				mConfLiveOsdSetData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
				mConfLiveOsdSetData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
			}
			// The current channel is written separately only when the copy loop has not already
			// covered it.
			if (!isExistCurrChannel) {
				saveCurrLiveData();
			}
			// The whole channel list and the OSD data are sent together, and only a result above 0
			// counts as saved.
			int ret = mScDevice.setLiveParameter(mCurrEyeHomeDevice.getDvrId(), mConfLiveDatas, mConfLiveOsdSetData);
			if (ret > 0){
				showToast(mContext, R.string.msg_save_success);
			} else {
				showToast(mContext, R.string.msg_save_failed);
			}
		} else {
			showToast(mContext, R.string.connect_fail);
		}
	}
	
	/**
	 * Writes all four spinner values, including both time settings, into the shown channel
	 * whatever mUiType is.
	 */
	private void saveCurrLiveData() {
		int position = mLiveChannelSpinner.getSelectedItemPosition();
		ConfLiveData confLiveData = mConfLiveDatas.get(position);
		confLiveData.setPosition(mLivePositionSpinner.getSelectedItemPosition());
		if (mLiveCovertSpinner.getSelectedItemPosition() == 0) {
			confLiveData.setPreview(1);
		} else {
			confLiveData.setPreview(0);
		}
		confLiveData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
		confLiveData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
	}

	/**
	 * Any other result code leaves the previous selection in place. The list is kept by reference,
	 * not copied.
	 */
	public void setResult(int resultCode, ArrayList<Integer> selList){
		if (resultCode == Intents.COPY_CHANNELS) {
			mCopySelList = selList;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}
	
	/**
	 * Holds the layout only weakly, so queued messages do not keep it alive, and messages arriving
	 * after it is collected are ignored.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<ConfLiveLayout> mWeakReference;

		public ProcessHandler(ConfLiveLayout confLiveActivity) {
			mWeakReference = new WeakReference<ConfLiveLayout>(confLiveActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfLiveLayout mConfLiveActivity = mWeakReference.get();
			if (mConfLiveActivity != null) {
				switch (msg.what) {
					case Intents.ACTION_GET_CONF_LIVE_DATA:{
						int res = mConfLiveActivity.initConfLiveData();
						// Only a 0 result is reported as a refresh failure; a null SCDevice
						// returns 1 and shows nothing.
						if (res == 0) {
							mConfLiveActivity.showToast(mConfLiveActivity.mContext, R.string.msg_refresh_failed);
						}
					}
					break;

					default:
					break;
				}
			}
		}
	}
}
