/*
 * Lets the user view and edit per-channel video stream settings (resolution, frame rate, bitrate,
 * bitrate mode, audio and, for stream type 2, a video on/off switch) of the currently selected
 * device. onResume picks the device and stream type from a Bundle, rebuilds the widgets in
 * initView and calls refreshView. refreshView loads the per-channel ConfStreamData list from
 * SCDevice on a worker thread, and ProcessHandler then fills the widgets through refreshDataInfo
 * and autoRefreshFPSBitrate. Saving writes the widget values back into that shared list, for the
 * current channel and any channels chosen through the copy flow, then sends the whole list to the
 * device on another worker thread.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfRateRangeData;
import com.client.rxcamview.viewdata.ConfStreamData;
import com.client.rxcamview.viewdata.PairData;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfNVRStreamLayout extends BaseLinearLayout {
	private static final String TAG = ConfNVRStreamLayout.class.getSimpleName();
	private Context mContext;
	private ButtonIconText mMainStreamCopyBtn, mMainStreamRefreshBtn, mMainStreamSaveBtn;
	private Spinner mMainStreamChannelSpinner, mMainStreamResolutionSpinner, mMainStreamFpsSpinner, mMainStreamBitrateSpinner,
		mMainStreamAudioSpinner, mMainStreamBitrateModeSpinner;
	private EditText mBitrateEditText;
	private TextView mBitrateTextView;
	private TableRow mBitrateEditeTableRow, mBitrateSpinnerTableRow;
	/**
	 * mLocalHandler is the ProcessHandler that worker threads post results to; mHandler belongs to
	 * the host and receives the request to show the channel copy layout.
	 */
	private Handler mLocalHandler, mHandler;
	private ArrayList<String> mResolutionList = new ArrayList<String>(), 
			mFpsList = new ArrayList<String>(),
			mBitrateList = new ArrayList<String>();
	private List<PairData> mChannelsList = new ArrayList<PairData>();
	private ArrayAdapter<String> mResolutionAdapter, mFpsAdapter, mBitrateAdapter;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private DevicesManager mDevManager;
	public SCDevice mScDevice;
	/**
	 * Channel positions chosen in the copy layout, handed in through setResult; null until then,
	 * and emptied on every refreshView.
	 */
	private ArrayList<Integer> mCopySelList;
	private CheckBox mVideoSwitchCheckBox;
	protected ProgressDialog waitDialog;
	/**
	 * Stays -1 until onResume finds a device with a login response; only 1 enables the per-channel
	 * support check, and 2, 3 and 4 pick default bitrates.
	 */
	private int mDevType = -1;
	/**
	 * 0, 1 or 2, read from the "stream_type" extra; it picks the bitrate value array, whether the
	 * video switch shows and the type passed to SCDevice.
	 */
	private int mStreamType = 0;
	/**
	 * Full bitrate value list for the stream type; the bitrate index kept in ConfStreamData refers
	 * to positions in this list, not in mBitrateList.
	 */
	private ArrayList<String> mBitrateValueList = new ArrayList<String>();
	/**
	 * Set by refreshDataInfo and cleared by onResume and the resolution listener.
	 */
	private boolean isInit = false;
	/**
	 * Filled on a refresh worker thread and read on the UI thread after
	 * ACTION_GET_CONF_MAINSTREAM_DATA arrives; save edits its entries in place before sending
	 * them.
	 */
	private ArrayList<ConfStreamData> mConfStreamDatas;
	/**
	 * Last channel position accepted by the channel listener; a rejected channel reverts to it.
	 */
	private int mCurrChannelPos = 0;
	
    /**
     * Handles the copy, refresh and save buttons, which share this one listener.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.mainstream_copy_channels_info) {
				copySelMainStreamData();
			} else if (v.getId() == R.id.mainstream_ref_channels_info) {
				refreshView();
			} else if (v.getId() == R.id.mainstream_save_channels_info) {
				saveMainStreamDatas();
			}
		}
	};

	/**
	 * initDevice runs first so the manager, SCDevice and local handler exist before any listener
	 * can use them.
	 */
	public ConfNVRStreamLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_nvr_stream, 
				this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		// onResume builds the views again once it has the device and the stream type.
		initView();
	}
	
	/**
	 * Called with the device name and stream type; without a Bundle, or with an unknown name, the
	 * previous device and type are kept.
	 */
	public void onResume(Bundle data) {
		isInit = false;
		if (data != null) {
			String mCurrDeviceName = data.getString("devicename");
			mStreamType = data.getInt("stream_type", 0);
			if (mCurrDeviceName != null) {
				mCurrEyeHomeDevice = mDevManager
						.getEyeHomeDeviceByDevName(mCurrDeviceName);
				// The device type is read only once the device has a login response, so it can
				// stay -1 and skip both the support check and the default bitrates.
				if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null) {
					mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
				}
			}
		}
		// The views are rebuilt before the refresh so the bitrate value list and the video switch
		// visibility match the new stream type.
		initView();
		refreshView();
	}
	
	/**
	 * The manager and SCDevice are fetched only when still null, but a new local handler is made
	 * on every call.
	 */
	private void initDevice() {
		 mLocalHandler = new ProcessHandler(this);
		 if (mDevManager == null) {
			 mDevManager = DevicesManager.getInstance(mContext);
		 }
		 if (mScDevice == null) {
			 mScDevice = SCDevice.getInstance();
		 }
	}
	
	/**
	 * Holds the layout only weakly, so a pending message does not keep it alive; messages for a
	 * collected layout are dropped.
	 */
	static class ProcessHandler extends android.os.Handler {  
		WeakReference<ConfNVRStreamLayout> mWeakReference;  
		public ProcessHandler(ConfNVRStreamLayout confMainStreamActivity){  
			mWeakReference = new WeakReference<ConfNVRStreamLayout>(confMainStreamActivity);  
		}  
		@Override  
		public void handleMessage(android.os.Message msg) {  
			final ConfNVRStreamLayout mConfMainStreamActivity = mWeakReference.get();  
			if (mConfMainStreamActivity != null) {
				switch (msg.what) {
				// Data arrived: channel 0 is shown first, matching the spinner selection made just
				// before.
				case Intents.ACTION_GET_CONF_MAINSTREAM_DATA:
					mConfMainStreamActivity.waitDialog.dismiss();
					mConfMainStreamActivity.mMainStreamChannelSpinner.setSelection(0);
					mConfMainStreamActivity.refreshDataInfo(0);
					break;
				// arg1 carries the string resource for the toast, such as the refresh or save
				// result.
				case Intents.ACTION_SHOW_MSG_CONF_MAINSTREAM:
					mConfMainStreamActivity.waitDialog.dismiss();
					mConfMainStreamActivity.showToast(mConfMainStreamActivity.mContext, msg.arg1);
					break;
				}
			}  
		}  
	}
	
	/**
	 * Reassigns every widget, adapter and listener, so it is safe to call again after the stream
	 * type or device changes.
	 */
	private void initView() {
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setCancelable(true);
		mVideoSwitchCheckBox = (CheckBox) findViewById(R.id.mainstream_video_switch_checkbox);
		// Only the type 2 stream has a video on/off switch; unchecking it disables every other
		// setting widget.
		if (mStreamType == 2) {
			mVideoSwitchCheckBox.setVisibility(View.VISIBLE);
		} else {
			mVideoSwitchCheckBox.setVisibility(View.GONE);
		}
		mVideoSwitchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mMainStreamResolutionSpinner.setEnabled(true);
					mMainStreamFpsSpinner.setEnabled(true);
					mMainStreamBitrateSpinner.setEnabled(true);
					mMainStreamAudioSpinner.setEnabled(true);
					mMainStreamBitrateModeSpinner.setEnabled(true);
					mBitrateEditText.setEnabled(true);
					mVideoSwitchCheckBox.setText(R.string.label_enable);
				} else {
					mMainStreamResolutionSpinner.setEnabled(false);
					mMainStreamFpsSpinner.setEnabled(false);
					mMainStreamBitrateSpinner.setEnabled(false);
					mMainStreamAudioSpinner.setEnabled(false);
					mMainStreamBitrateModeSpinner.setEnabled(false);
					mBitrateEditText.setEnabled(false);
					mVideoSwitchCheckBox.setText(R.string.mobliestream_disable_text);
				}
			}
		});
		int len;
		String[] arr;
		// Each stream type has its own bitrate array; for any other type the list keeps its
		// previous contents.
		if (mStreamType == 0) {
			arr = getResources().getStringArray(R.array.ipc_mainstream_bitrate_arr_sel);
			len = arr.length;
			mBitrateValueList.clear();
			for (int i = 0; i < len; i ++) {
				mBitrateValueList.add(arr[i]);
			}
		} else if (mStreamType == 1) {
			arr = getResources().getStringArray(R.array.ipc_substream_bitrate_arr_sel);
			len = arr.length;
			mBitrateValueList.clear();
			for (int i = 0; i < len; i ++) {
				mBitrateValueList.add(arr[i]);
			}
		} else if (mStreamType == 2) {
			arr = getResources().getStringArray(R.array.ipc_mobilestream_bitrate_arr_sel);
			len = arr.length;
			mBitrateValueList.clear();
			for (int i = 0; i < len; i ++) {
				mBitrateValueList.add(arr[i]);
			}
		}
		mMainStreamChannelSpinner = (Spinner) findViewById(R.id.mainstream_channel_spinner);
		mMainStreamResolutionSpinner = (Spinner) findViewById(R.id.mainstream_resolution_spinner);
		mMainStreamFpsSpinner = (Spinner) findViewById(R.id.mainstream_fps_spinner);
		mMainStreamBitrateSpinner = (Spinner) findViewById(R.id.mainstream_bitrate_spinner);
		mMainStreamAudioSpinner = (Spinner) findViewById(R.id.mainstream_audio_spinner);
		mMainStreamBitrateModeSpinner = (Spinner) findViewById(R.id.mainstream_bitrate_mode_spinner);
		mMainStreamCopyBtn = (ButtonIconText) findViewById(R.id.mainstream_copy_channels_info);
		mMainStreamRefreshBtn = (ButtonIconText) findViewById(R.id.mainstream_ref_channels_info);
		mMainStreamSaveBtn = (ButtonIconText) findViewById(R.id.mainstream_save_channels_info);
		mBitrateEditText = (EditText) findViewById(R.id.mainstream_bitrate_edit);
		mBitrateTextView = (TextView) findViewById(R.id.mainstream_bitrate_textview);
		mBitrateEditeTableRow = (TableRow) findViewById(R.id.mainstream_bitrate_edit_tablerow);
		mBitrateSpinnerTableRow = (TableRow) findViewById(R.id.mainstream_bitrate_spinner_tablerow);
		// Channel entries pair the index with the label plus a 1-based number, so a device with 4
		// channels lists labels ending 1 to 4 for indexes 0 to 3.
		mChannelsList.clear();
		if (mCurrEyeHomeDevice != null 
				&& mCurrEyeHomeDevice.getChannelNum() > 0) {
			String temp = mContext.getString(R.string.conf_dev_channel_name_text);
			for (int i = 0; i < mCurrEyeHomeDevice.getChannelNum(); i ++) {
				mChannelsList.add(new PairData(i, temp + (i + 1)));
			}
		}
		int size = 0;
		if (mCurrEyeHomeDevice != null) {
			size = mCurrEyeHomeDevice.getChannelNum();
		}
		ArrayAdapter<PairData> channelSpinnerAdapter = new ArrayAdapter<PairData>(
				mContext, R.layout.custom_spinner_item, mChannelsList);
		channelSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamChannelSpinner.setAdapter(channelSpinnerAdapter);
		mMainStreamChannelSpinner.setSelection(0);
		mMainStreamChannelSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// Only device type 1 asks the manager whether the channel supports this
						// stream; the stream type maps one-to-one to the checked type, 0 for any
						// other value.
						if (mDevType == 1) {
							if (mDevManager != null) {
								int type = 0;
								if (mStreamType == 0) {
									type = 0;
								} else if (mStreamType == 1) {
									type = 1;
								} else if (mStreamType == 2) {
									type = 2;
								}
								if (!mDevManager.checkStatusRight(mCurrEyeHomeDevice.getDvrId(), position,
										type)) {
									showToast(mContext, R.string.ids_stream_not_support);
									// mCurrChannelPos only advances when a channel is accepted, so
									// a refused choice falls back to the last accepted one,
									// channel 0 included.
									mMainStreamChannelSpinner.setSelection(mCurrChannelPos);
									return;
								}
								resetMainStreamInfo(position);
							}
						} else {
							resetMainStreamInfo(position);
						}	
						// Reached only after a successful switch, so mCurrChannelPos always names
						// an accepted channel.
						mCurrChannelPos = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		mResolutionAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, mResolutionList);
		mResolutionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamResolutionSpinner.setAdapter(mResolutionAdapter);
		mMainStreamResolutionSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// The first callback after refreshDataInfo changes the selection is
						// swallowed so the stored bitrate survives.
						if (isInit) {
							isInit = false;
							return;
						}
						// A user-picked resolution replaces the frame rate choices and picks a
						// default bitrate for that width.
						if (mConfStreamDatas != null) {
							autoRefreshFPSBitrate(position, false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		mFpsAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, mFpsList);
		mFpsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamFpsSpinner.setAdapter(mFpsAdapter);
		mBitrateAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, mBitrateList);
		mBitrateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamBitrateSpinner.setAdapter(mBitrateAdapter);
		ArrayAdapter<String> bitrateModeSpinnerAdapter = new ArrayAdapter<String>(
				mContext, R.layout.custom_spinner_item, getResources()
						.getStringArray(R.array.mainstream_bitrate_mode_arr_sel));
		bitrateModeSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamBitrateModeSpinner.setAdapter(bitrateModeSpinnerAdapter);
		// Mode 0 shows the bitrate spinner; any other mode shows a free-text bitrate field in its
		// place.
		mMainStreamBitrateModeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						if (position == 0) {
							mBitrateSpinnerTableRow.setVisibility(View.VISIBLE);
							mBitrateEditeTableRow.setVisibility(View.GONE);
						} else {
							mBitrateSpinnerTableRow.setVisibility(View.GONE);
							mBitrateEditeTableRow.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		ArrayAdapter<String> audioSpinnerAdapter = new ArrayAdapter<String>(
				mContext, R.layout.custom_spinner_item, getResources()
						.getStringArray(R.array.conf_use_arr_sel));
		audioSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamAudioSpinner.setAdapter(audioSpinnerAdapter);
		mMainStreamCopyBtn.setOnClickListener(onClickListener);
		mMainStreamRefreshBtn.setOnClickListener(onClickListener);
		mMainStreamSaveBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Does nothing until stream data has been loaded.
	 */
	private void resetMainStreamInfo(int position) {
		if (mConfStreamDatas == null 
				|| mConfStreamDatas.size() < position) {
			return;
		}
		refreshDataInfo(position);
	}
	
	/**
	 * Returns the position of the text in the shown bitrate list, or 0 when it is absent, so an
	 * empty default such as "" picks the lowest bitrate after sorting.
	 */
	private int getBitrateIndex(String bitrate) {
		int index = 0;
		int size = mBitrateList.size();
		for (int i = 0; i < size; i ++) {
			if (bitrate.equals(mBitrateList.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Same lookup against the full value list, turning a shown bitrate back into the index stored
	 * in ConfStreamData; 0 when absent.
	 */
	private int getBitrateValueIndex(String bitrate) {
		int index = 0;
		int size = mBitrateValueList.size();
		for (int i = 0; i < size; i ++) {
			if (bitrate.equals(mBitrateValueList.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}
	
    /**
     * Runs on a worker thread and returns 1 only when data was fetched, after posting the message
     * that fills the widgets; 0 leads refreshView to post the refresh-failed toast.
     */
    private int initConfMainStreamData() {
		int ret;
    	if (mScDevice != null) {
			// A negative result from the device setup stops here without touching the previous
			// data.
			ret = mScDevice.initStreamParameter(mStreamType, mCurrEyeHomeDevice.getChannelNum(), mCurrEyeHomeDevice.getDvrId());
			if (ret < 0) {
				return 0;
			}
			mConfStreamDatas = mScDevice.getStreamParameter(mCurrEyeHomeDevice.getChannelNum(), mCurrEyeHomeDevice.getDvrId());
			if (mConfStreamDatas != null) {
				mLocalHandler.sendEmptyMessage(Intents.ACTION_GET_CONF_MAINSTREAM_DATA);
				return 1;
			}
    	}
    	return 0;    	
    }
	
	/**
	 * Fills every widget from one channel's stored settings: switch, audio, bitrate mode, then the
	 * resolution list and, through autoRefreshFPSBitrate, frame rate and bitrate.
	 */
	private void refreshDataInfo(int position) {
		if (mConfStreamDatas == null) {
			return ;
		}
		mResolutionList.clear();
		int size;
		// Setting the checkbox below fires its listener, which enables or disables the other
		// widgets to match.
		ConfStreamData confIPCStreamData = mConfStreamDatas.get(position);
		if (confIPCStreamData.getVideoSwitch() == 1) {
			mVideoSwitchCheckBox.setChecked(true);
		} else {
			mVideoSwitchCheckBox.setChecked(false);
		}
		mMainStreamAudioSpinner.setSelection(confIPCStreamData.getAudioSwitch());
		mMainStreamBitrateModeSpinner.setSelection(confIPCStreamData.getBitRateMode());
		mMainStreamAudioSpinner.setSelection(confIPCStreamData.getAudioSwitch());
		if (confIPCStreamData != null
				&& confIPCStreamData.getRangeList() != null) {
			// getNum gives how many range entries to show; each becomes a "width x height" label,
			// such as "1280 x 720".
			size = confIPCStreamData.getNum();
			for (int i = 0; i < size; i++) {
				ConfRateRangeData confIPCRateRangeData = confIPCStreamData
						.getRangeList().get(i);
				mResolutionList.add(confIPCRateRangeData.getResolutionWidth() + " x "
						+ confIPCRateRangeData.getResolutionHight());
			}
			mResolutionAdapter.notifyDataSetChanged();			
			// isInit is set only when the selection below changes, so a selection callback will
			// arrive and consume it. That listener then returns without recomputing, so the
			// stored bitrate picked here is not replaced by the per-width default.
			isInit = mMainStreamResolutionSpinner.getSelectedItemPosition() != confIPCStreamData.getResolutionsetIndex();
			mMainStreamResolutionSpinner.setSelection(confIPCStreamData.getResolutionsetIndex());
			autoRefreshFPSBitrate(confIPCStreamData.getResolutionsetIndex(), true);
		}
	}
	
	/**
	 * isInit true restores the channel's stored bitrate; false picks a default for the
	 * resolution's width.
	 */
	private void autoRefreshFPSBitrate(int position, boolean isInit) {
		mFpsList.clear();
		mBitrateList.clear();
		ConfStreamData confIPCStreamData = mConfStreamDatas
				.get(mMainStreamChannelSpinner.getSelectedItemPosition());
		ConfRateRangeData confIPCRateRangeData = confIPCStreamData
				.getRangeList().get(position);
		int index = 0, selIndex = 0;
		// Frame rates run from min to max inclusive; with 1 to 25 and a stored 15, the list is "1"
		// to "25" and index 14 is selected; a stored rate outside the range selects the first
		// entry.
		for (int i = confIPCRateRangeData.getFrameRateMin(); i <= confIPCRateRangeData
				.getFrameRateMax(); i++) {
			mFpsList.add(String.valueOf(i));
			if (confIPCStreamData.getFps() == i) {
				selIndex = index;
			}
			index++;
		}
		mFpsAdapter.notifyDataSetChanged();
		mMainStreamFpsSpinner.setSelection(selIndex);
		// A range of -1 allows every value of the full list.
		if (confIPCRateRangeData.getBitrateRange() == -1) {
			mBitrateList.addAll(mBitrateValueList);
		} else {
			byte[] bitrates = AppUtil.int2Bytes(confIPCRateRangeData
					.getBitrateRange());
			index = 0;
			int len = bitrates.length;
			// Bytes are tested from last to first while index counts up, so the last byte controls
			// value 0, the next to last value 1, and so on; only bytes equal to 0x31 keep their
			// value.
			for (int i = len - 1; i >= 0; i--) {
				if (bitrates[i] == 0x31) {
					mBitrateList.add(mBitrateValueList.get(index));
				}
				index++;
			}
		}
		// Sorting numerically puts the smallest bitrate first and the largest last, which the
		// range toasts rely on.
		Collections.sort(mBitrateList, comparator);
		mBitrateAdapter.notifyDataSetChanged();
		String bitrate;
		// The stored index points into the full list, so its text is looked up again in the
		// filtered list.
		if (isInit) {
			index = getBitrateIndex(mBitrateValueList
					.get(confIPCStreamData.getBitrate()));
		} else {
			bitrate = "";
			// Device types 2, 3 and 4 pick a default by stream type and width; for example type 2,
			// stream 0, width 1280 gives "3072". Unmatched widths and other device types leave "",
			// which selects index 0.
			if (mDevType == 2) {
				if (mStreamType == 0) {
					if (confIPCRateRangeData.getResolutionWidth() == 640 || confIPCRateRangeData.getResolutionWidth() == 704) {
						bitrate = "2048";
					} else if (confIPCRateRangeData.getResolutionWidth() == 1280) {
						bitrate = "3072";
					} else if (confIPCRateRangeData.getResolutionWidth() == 1920) {
						bitrate = "4096";
					}
				} else if (mStreamType == 1) {
					if (confIPCRateRangeData.getResolutionWidth() == 320 || confIPCRateRangeData.getResolutionWidth() == 352) {
						bitrate = "256";
					} else if (confIPCRateRangeData.getResolutionWidth() == 640) {
						bitrate = "1024";
					}
				} else if (mStreamType == 2) {
					if (confIPCRateRangeData.getResolutionWidth() == 320) {
						bitrate = "128";
					}
				}
			} else if (mDevType == 3) {
				if (mStreamType == 0) {
					if (confIPCRateRangeData.getResolutionWidth() == 640 || confIPCRateRangeData.getResolutionWidth() == 704) {
						bitrate = "2048";
					} else if (confIPCRateRangeData.getResolutionWidth() == 1280) {
						bitrate = "3072";
					} else if (confIPCRateRangeData.getResolutionWidth() == 1920) {
						bitrate = "4096";
					}
				} else if (mStreamType == 1) {
					if (confIPCRateRangeData.getResolutionWidth() == 320 || confIPCRateRangeData.getResolutionWidth() == 352) {
						bitrate = "256";
					} else if (confIPCRateRangeData.getResolutionWidth() == 640) {
						bitrate = "1024";
					} else if (confIPCRateRangeData.getResolutionWidth() == 704) {
						bitrate = "2048";
					}
				} else if (mStreamType == 2) {
					if (confIPCRateRangeData.getResolutionWidth() == 320) {
						bitrate = "128";
					}
				}
			} else if (mDevType == 4) {
				if (mStreamType == 0) {
					if (confIPCRateRangeData.getResolutionWidth() == 640 || confIPCRateRangeData.getResolutionWidth() == 704) {
						bitrate = "2048";
					} else if (confIPCRateRangeData.getResolutionWidth() == 1280) {
						bitrate = "3072";
					} else if (confIPCRateRangeData.getResolutionWidth() == 1920) {
						bitrate = "4096";
					}
				} else if (mStreamType == 1) {
					if (confIPCRateRangeData.getResolutionWidth() == 320 || confIPCRateRangeData.getResolutionWidth() == 352) {
						bitrate = "256";
					} else if (confIPCRateRangeData.getResolutionWidth() == 640) {
						bitrate = "1024";
					} else if (confIPCRateRangeData.getResolutionWidth() == 704) {
						bitrate = "2048";
					}
				} else if (mStreamType == 2) {
					if (confIPCRateRangeData.getResolutionWidth() == 320) {
						bitrate = "128";
					}
				}
			}
			index = getBitrateIndex(bitrate);
		}
		// The edit field and the spinner get the same value so switching bitrate mode shows a
		// consistent bitrate.
		mBitrateEditText.setText(mBitrateList.get(index));
		mMainStreamBitrateSpinner.setSelection(index);
	}
		
	/**
	 * 复制某一通道通道配置到所有选择通道的接口
	 */
	private synchronized void copySelMainStreamData() {
		// Needs a logged-in device with at least one channel, since the copy layout is built from
		// the channel count.
		if (mCurrEyeHomeDevice == null 
				|| !mCurrEyeHomeDevice.isLogined()
				|| mCurrEyeHomeDevice.getChannelNum() <= 0) {
			showToast(mContext, R.string.connect_fail);
			return;
		}
		// Asks the host to open the copy layout, passing the channel count and the current
		// selection; the host returns the choice through setResult.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.SHOW_CONF_COPY_LAYOUT;
			msg.arg1 = Intents.TYPE_OF_COPY_CHANNEL;
			msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
			msg.obj = mCopySelList;
			Bundle data = new Bundle();
			// Stream type 0 is labelled as the main stream; every other type uses the sub stream
			// label.
			data.putInt("flag", mStreamType == 0 ? R.string.lable_main_stream : R.string.lable_sub_stream);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}	
	/**
	 * Shows the wait dialog and fetches data off the UI thread; ProcessHandler dismisses the
	 * dialog on success and on failure.
	 */
	private void refreshView() {
		if (mCurrEyeHomeDevice == null 
				|| !mCurrEyeHomeDevice.isLogined()) {
			showToast(mContext, R.string.connect_fail);
		} else {
			waitDialog.show();
			new Thread() {
				@Override
				public void run() {
					int res = initConfMainStreamData();
					if (res == 0 ) {
						Message msg = mLocalHandler.obtainMessage(Intents.ACTION_SHOW_MSG_CONF_MAINSTREAM, R.string.msg_refresh_failed, 0);
						mLocalHandler.sendMessage(msg);
					}
				};
			}.start();
		}
		// Any copy selection is dropped on refresh, so a later save covers only the current
		// channel until channels are chosen again.
		if (mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}	
	
	/**
	 * 保存配置参数
	 */
	private synchronized void saveMainStreamDatas() {
		// Nothing to save until data has been loaded.
		if (mConfStreamDatas == null
				|| mConfStreamDatas.size() <= 0) {
			return;
		}
		if (mCurrEyeHomeDevice == null 
				|| !mCurrEyeHomeDevice.isLogined()) {
			showToast(mContext, R.string.connect_fail);
			return;
		}
		// In a custom bitrate mode the typed text must be a whole number; otherwise a toast shows
		// the allowed min~max from the sorted list and nothing is saved.
		if (mMainStreamBitrateModeSpinner.getSelectedItemPosition() != 0) {
			try {
				Integer.parseInt(mBitrateEditText.getText().toString().trim());
			} catch (NumberFormatException e) {
				showToast(mContext, mContext.getString(R.string.save_mainstream_bitrate_size_err) + mBitrateList.get(0) + "~" + mBitrateList.get(mBitrateList.size() - 1));
				return;
			}
		}
		// Every selected channel gets the current widget values; the shown channel is saved too
		// when it was not among them, so it is never saved twice.
		boolean isExistCurrChannel = false;
		if (mCopySelList != null && mCopySelList.size() > 0) {
			int currPosition = mMainStreamChannelSpinner.getSelectedItemPosition();
			int position, size = mCopySelList.size();
			for (int i = 0; i < size; i++) {
				position = mCopySelList.get(i);
				if (currPosition == position) {
					isExistCurrChannel = true;
				}
				saveCurrConfMainStreamData(position);
			}
		}
		if (!isExistCurrChannel) {
			saveCurrConfMainStreamData(mMainStreamChannelSpinner
					.getSelectedItemPosition());
		}
		// Sends all channels' data, changed or not, and reports success only for a positive
		// result.
		waitDialog.show();
		new Thread() {
			@Override
			public void run() {
				int ret = mScDevice.setStreamParameter(mStreamType, mCurrEyeHomeDevice.getDvrId(), mConfStreamDatas);
				if (ret > 0) {
					Message msg = mLocalHandler.obtainMessage(Intents.ACTION_SHOW_MSG_CONF_MAINSTREAM, R.string.msg_save_success, 0);
					mLocalHandler.sendMessage(msg);
				} else {
					Message msg = mLocalHandler.obtainMessage(Intents.ACTION_SHOW_MSG_CONF_MAINSTREAM, R.string.msg_save_failed, 0);
					mLocalHandler.sendMessage(msg);
				}
			};
		}.start();	
	}
	
	/**
	 * Copies the current widget values into the stored data of the given channel.
	 */
	private void saveCurrConfMainStreamData(int position) {
		ConfStreamData confIPCStreamData = mConfStreamDatas.get(position);
		int index = 0;
		index = mMainStreamBitrateModeSpinner.getSelectedItemPosition();
		confIPCStreamData.setBitRateMode(index);
		index = mMainStreamBitrateSpinner.getSelectedItemPosition();
		// The spinner position refers to the filtered list, so it is turned back into a full-list
		// index before storing.
		index = getBitrateValueIndex(mBitrateList.get(index));
		confIPCStreamData.setBitrate(index);
		String customBitrate;
		// Mode 0 saves the chosen list value; other modes save the typed text.
		if (confIPCStreamData.getBitRateMode() == 0) {
			customBitrate = mBitrateValueList.get(index);
		} else {
			customBitrate = mBitrateEditText.getText().toString().trim();
		}
		// A value outside the shown min~max only raises a toast; the value is still stored below.
		if (Integer.parseInt(customBitrate) < Integer.parseInt(mBitrateList.get(0)) 
				|| Integer.parseInt(customBitrate) > Integer.parseInt(mBitrateList.get(mBitrateList.size() - 1))) {
			showToast(mContext, mContext.getString(R.string.save_mainstream_bitrate_size_err) + mBitrateList.get(0) + "~" + mBitrateList.get(mBitrateList.size() - 1));
		}
		// Stores the parsed value for either mode, so mode 0 keeps the custom bitrate equal to the
		// chosen list value.
		confIPCStreamData.setCustomBitrate(Integer.parseInt(customBitrate));
		confIPCStreamData.setAudioSwitch(mMainStreamAudioSpinner.getSelectedItemPosition());
		index = mMainStreamFpsSpinner.getSelectedItemPosition();
		confIPCStreamData.setFps(Integer.parseInt(mFpsList.get(index)));
		confIPCStreamData.setResolutionsetIndex(mMainStreamResolutionSpinner.getSelectedItemPosition());
		// The video switch is written only for stream type 2, the only type that shows it.
		if (mStreamType == 2) {
			if (mVideoSwitchCheckBox.isChecked()) {
				confIPCStreamData.setVideoSwitch(1);
			} else {
				confIPCStreamData.setVideoSwitch(0);
			}
		}
	}

	/**
	 * Orders bitrate strings by numeric value, so "512" comes before "1024" even though it would
	 * follow it as text.
	 */
	Comparator<String> comparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			return Integer.parseInt(lhs) - Integer.parseInt(rhs);
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only a COPY_CHANNELS result replaces the selection; other results leave it unchanged.
	 */
	public void setResult(int resultCode, ArrayList<Integer> selList) {
		if (resultCode == Intents.COPY_CHANNELS) {
			mCopySelList = selList;
		}
	}	
}
