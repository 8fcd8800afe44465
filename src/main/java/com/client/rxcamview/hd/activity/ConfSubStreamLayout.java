/*
 * Shows and edits the sub-stream settings of each channel of one logged-in device: the video and
 * audio switches, frame rate, bitrate index and VBR. onResume reads the device name and login
 * response from a Bundle, initData builds the frame-rate limits and option tables, and refreshView
 * loads the channel parameters on a worker thread. That worker posts its result to ProcessHandler,
 * which fills the panel on the handler's thread. Spinner callbacks write each choice into a
 * working copy for the selected channel, and saving copies those values into the loaded list and
 * sends it from another worker thread. The copy button asks the outer handler for a channel
 * picker, whose answer comes back through setResult and is applied to the working copies.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.viewdata.ConfSubStreamData;
import com.client.rxcamview.viewdata.LoginRsp;
import com.client.rxcamview.viewdata.PairData;
import com.client.rxcamview.viewdata.SEData;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfSubStreamLayout extends BaseLinearLayout {
	
	private static final String TAG = ConfSubStreamLayout.class.getSimpleName();
	
	private Context mContext;
	private DevicesManager mDevManager;
	public SCDevice mScDevice;
	private Handler mHandler;
	private Handler mLocalHandler;
	
	private TableRow mSubStreamVBRTableRow, mSubStreamFpsTableRow;
	private TableRow mSubStreamBitrateTableRow, mSubStreamAudioTableRow;
	private Spinner mSubStreamChannelSpinner, mSubStreamVideoSpinner, mSubStreamFpsSpinner;
	private Spinner mSubStreamBitrateSpinner, mSubStreamAudioSpinner;
	private Spinner mSubStreamVBRSpinner, mSubStreamResolutionSpinner;
	private ButtonIconText mSubStreamCopyBtn, mSubStreamRefreshBtn, mSubStreamSaveBtn;
	private List<PairData> mChannelsList = new ArrayList<PairData>();
	private ArrayList<PairData> mResolutionDataList = new ArrayList<PairData>();
	private ArrayList<PairData> mFpsDataList = new ArrayList<PairData>();
	private ArrayList<PairData> mBitrateDataList = new ArrayList<PairData>();
	private ArrayAdapter<PairData> mChannelSpinnerAdapter;
	private ArrayAdapter<PairData> mResolutionSpinnerAdapter;
	private ArrayAdapter<PairData> mFPSSpinnerAdapter;
	private ArrayAdapter<PairData> mBitrateSpinnerAdapter;
	
	protected ProgressDialog waitDialog;// 进度对话框
	
	private int mMainType = 0, mSubType = 0;
	private int mDevResolutionMode = 0;
	private int mCurrPosition = 0;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private LoginRsp mCurrLoginRsp = new LoginRsp();
	private ArrayList<ConfSubStreamData> mConfSubStreamDatas;
	private List<ConfSubStreamData> mCurrConfStreamDatas = new ArrayList<ConfSubStreamData>();
	
	private ArrayList<ConfSubStreamData> mFpsBitRateList = new ArrayList<ConfSubStreamData>();
	private List<SEData> P_Bitrate_Min_Max, N_Bitrate_Min_Max;
	private List<SEData> defaultSubRate;
	private List<String> XML_INDEX = new ArrayList<String>();
	
	int defaultSubFps=5;
	int tempSubfps=5;
	int totalSubFps=60;
	
	/**
	 * Only calls the superclass, so the layout is not inflated and no handler, device or view
	 * field is set here; the panel is set up only through the constructor that takes a Handler.
	 */
	public ConfSubStreamLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The layout must be inflated into this view before initView, because initView looks every
	 * control up by id. The handler passed in is the outer one that receives the copy-picker
	 * request.
	 */
	public ConfSubStreamLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_substream, this, true);
		mContext = context;
		mHandler = handler;
		
		initDevice();
		initView();
	}
	
	private void initDevice() {
		// Handler's no-argument constructor binds to the looper of the calling thread, so worker
		// results are handled on the thread that built this panel.
		mLocalHandler = new ProcessHandler(this);
		
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}
	
	private void initView() {
		// One dialog instance is shown for both loading and saving. ProcessHandler dismisses it
		// when either worker reports back.
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setCancelable(true);
		
		mSubStreamVBRTableRow = (TableRow) findViewById(R.id.substream_vbr_tablerow);
		mSubStreamFpsTableRow = (TableRow) findViewById(R.id.substream_fps_tablerow);
		mSubStreamBitrateTableRow = (TableRow) findViewById(R.id.substream_bitrate_tablerow);
		mSubStreamAudioTableRow = (TableRow) findViewById(R.id.substream_audio_tablerow);
		
		mSubStreamChannelSpinner = (Spinner) findViewById(R.id.substream_channel_spinner);
		mSubStreamVideoSpinner = (Spinner) findViewById(R.id.substream_video_spinner);
		mSubStreamFpsSpinner = (Spinner) findViewById(R.id.substream_fps_spinner);
		mSubStreamBitrateSpinner = (Spinner) findViewById(R.id.substream_bitrate_spinner);
		mSubStreamAudioSpinner = (Spinner) findViewById(R.id.substream_audio_spinner);
		mSubStreamCopyBtn = (ButtonIconText) findViewById(R.id.substream_copy_channels_info);
		mSubStreamRefreshBtn = (ButtonIconText) findViewById(R.id.substream_ref_channels_info);
		mSubStreamSaveBtn = (ButtonIconText) findViewById(R.id.substream_save_channels_info);
		mSubStreamVBRSpinner = (Spinner) findViewById(R.id.substream_vbr_spinner);
		mSubStreamResolutionSpinner = (Spinner) findViewById(R.id.substream_resolution_spinner);
		
		// Every PairData adapter wraps one of the field lists. Those lists are therefore cleared
		// and refilled in place and then followed by notifyDataSetChanged; replacing a list object
		// would leave its spinner showing the old one.
		mChannelSpinnerAdapter = new ArrayAdapter<PairData>(mContext,
				R.layout.custom_spinner_item, mChannelsList);
		mChannelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamChannelSpinner.setAdapter(mChannelSpinnerAdapter);
		// Choosing a channel reloads every other control from that channel's working copy.
		mSubStreamChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	selChannelRefresh(position);
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		mResolutionSpinnerAdapter = new ArrayAdapter<PairData>(mContext,
				R.layout.custom_spinner_item, mResolutionDataList);
		mResolutionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamResolutionSpinner.setAdapter(mResolutionSpinnerAdapter);
		mSubStreamResolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	selResolutionRefresh();
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		// The selected position itself is stored as the channel's video value, so the order of the
		// conf_use_arr_sel entries decides which value each choice writes.
		ArrayAdapter<String> videoSpinnerAdapter = new ArrayAdapter<String>(mContext,  
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		videoSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamVideoSpinner.setAdapter(videoSpinnerAdapter);
		mSubStreamVideoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	selVideoRefresh();
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		mFPSSpinnerAdapter = new ArrayAdapter<PairData>(mContext,
				R.layout.custom_spinner_item, mFpsDataList);
		mFPSSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamFpsSpinner.setAdapter(mFPSSpinnerAdapter);
		mSubStreamFpsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	selFpsRefresh();
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		mBitrateSpinnerAdapter = new ArrayAdapter<PairData>(mContext,
				R.layout.custom_spinner_item, mBitrateDataList);
		mBitrateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamBitrateSpinner.setAdapter(mBitrateSpinnerAdapter);
		mSubStreamBitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	selBitrateRefresh();
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		// The audio spinner shares the same string array as video, and its position is likewise
		// stored as the audio value.
		ArrayAdapter<String> audioSpinnerAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		audioSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamAudioSpinner.setAdapter(audioSpinnerAdapter);
		mSubStreamAudioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	selAudioRefresh();
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		// The VBR value is also the spinner position, taken from conf_vbr_arr_sel.
		ArrayAdapter<String> vbrSpinnerAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_vbr_arr_sel));
		vbrSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamVBRSpinner.setAdapter(vbrSpinnerAdapter);
		mSubStreamVBRSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	selVBRRefresh();
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		// All three buttons share one listener that dispatches on the view id.
		mSubStreamCopyBtn.setOnClickListener(onClickListener);
		mSubStreamRefreshBtn.setOnClickListener(onClickListener);
		mSubStreamSaveBtn.setOnClickListener(onClickListener);
	}
	
	private void initData(){		
		// Budget checked by saveSubStreamDatas: ten per channel, so a device with 8 channels gets
		// 80.
		totalFPS=mCurrEyeHomeDevice.getChannelNum() * 10;
		// Default bitrate choices. selChannelRefresh replaces them whenever a channel is shown.
		mBitrateDataList.clear();
		mBitrateDataList.add(new PairData(0, "8"));
		mBitrateDataList.add(new PairData(1, "16"));
		mBitrateDataList.add(new PairData(2, "24"));
		mBitrateDataList.add(new PairData(3, "32"));
		mBitrateDataList.add(new PairData(4, "48"));
		mBitrateDataList.add(new PairData(5, "64"));

		// XML_INDEX maps a bitrate index to its label. Every index the range tables or the login
		// min and max can produce, up to 16 in these tables, needs an entry here.
		XML_INDEX.clear();
		String[] arr = getResources().getStringArray(R.array.substream_bitrate_arr_sel);
		for (String str : arr) {
			XML_INDEX.add(str);
		}
	
		// A video-activate switch of 1 hides the frame-rate and bitrate rows but leaves their
		// spinners in use.
		if(mCurrLoginRsp.getVideoActivateSwitch()==1){
			mSubStreamFpsTableRow.setVisibility(View.GONE);
			mSubStreamBitrateTableRow.setVisibility(View.GONE);
		}		
		if(mCurrLoginRsp.getVbrFlag()==1){
			mSubStreamVBRTableRow.setVisibility(View.VISIBLE);
		}else{
			mSubStreamVBRTableRow.setVisibility(View.GONE);
		}		
		// Thirty rows read as row fps - 1, and only the first column is ever read, through
		// getStart(). For fps 5 that is row 4, {8, 128}.
		int[][] defaultSubRateArr = {
	        	{5, 64},
	            {6, 80},
	            {7, 96},
	            {8, 128},
	            {8, 128},
	            {8, 128},
	            {9, 160},
	            {9, 160},
	            {9, 160},
	            {10, 192},
	            {10, 192},
	            {10, 192},
	            {11, 224},
	            {11, 224},
	            {12, 256},
	            {12, 256},
	            {13, 320},
	            {13, 320},
	            {14, 384},
	            {14, 384},
	            {14, 384},
	            {15, 448},
	            {15, 448},
	            {15, 448},
	            {16, 512},
	            {16, 512},
	            {16, 512},
	            {16, 512},
	            {16, 512},
	            {16, 512},
	        };
		defaultSubRate = arrayToList(defaultSubRateArr);

		// Allowed bitrate index range per frame rate when the video format is 0, read as row fps -
		// 1 with start and end both included. For fps 5, row 4 is {3, 10}, which gives eight
		// options, 3 through 10.
		int[][] p_bitrate_min_max = {
				{0, 2},
				{0, 5},
				{3, 8},
				{3, 8},
				{3, 10},
				{3, 10},
				{3, 10},
				{3, 10},
				{3, 13},
				{3, 13},
				{3, 13},
				{3, 14},
				{3, 14},
				{3, 14},
				{3, 14},
				{3, 14},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{0, 0},
				{0, 0},
				{0, 0},
				{0, 0},
				{0, 0},
				};
		P_Bitrate_Min_Max = arrayToList(p_bitrate_min_max);

		// Same layout as the table above, used when the video format is not 0. It differs only in
		// rows 17 to 19 and in rows 26 to 30.
		int[][] n_bitrate_min_max = {
				{0, 2},
				{0, 5},
				{3, 8},
				{3, 8},
				{3, 10},
				{3, 10},
				{3, 10},
				{3, 10},
				{3, 13},
				{3, 13},
				{3, 13},
				{3, 14},
				{3, 14},
				{3, 14},
				{3, 14},
				{3, 14},
				{4, 15},
				{4, 15},
				{4, 15},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				{4, 16},
				};
		N_Bitrate_Min_Max = arrayToList(n_bitrate_min_max);
		
		// The main and sub type words come from onResume. Each matched case sets three limits:
		// tempSubfps, the per-channel fps cap; defaultSubFps, the value other channels drop to;
		// and totalSubFps. An unmatched type keeps whatever these fields already held, including
		// values left by an earlier onResume.
		if(mMainType==0x52530000){
			switch (1 * mSubType) {

			case 0x00010100:
			case 0x00010101:
				if (mCurrLoginRsp.getVideoFormat() == 0) {
					tempSubfps=25;
					defaultSubFps=5;
					totalSubFps=100;
				}
				else{
					tempSubfps=30;
					defaultSubFps=6;
					totalSubFps=120;
				}
				
				break;
			case 0x00010200:
			case 0x00010201:	
				if (mCurrLoginRsp.getVideoFormat() == 0) {
					tempSubfps=25;
					defaultSubFps=3;
					totalSubFps=200;
				}
				else{
					tempSubfps=30;
					defaultSubFps=4;
					totalSubFps=240;  
				}
				
				break;
			case 0x00010300:
				if (mCurrLoginRsp.getVideoFormat() == 0) {
					tempSubfps=5;
					defaultSubFps=3;
					totalSubFps=80;
				}
				else{
					tempSubfps=6;
					defaultSubFps=4;
					totalSubFps=96;  
				}
				break;
					
			case 0x00020300:
			case 0x00020301:
			case 0x01020300:
				if (mCurrLoginRsp.getVideoFormat() == 0) {					
					tempSubfps=5;
					defaultSubFps=3;
					totalSubFps=100;
				}
				else{
					tempSubfps=6;
					defaultSubFps=4;
					totalSubFps=120;  
				}
				break;
	
			default:
				break;
			}
		}else if(mMainType==0x52530001){
			switch (1 * mSubType) {
			case 0x00010100:
				if (mCurrLoginRsp.getVideoFormat() == 0) {
					tempSubfps=5;
					defaultSubFps=5;
					totalSubFps=40;
				}
				else{
					tempSubfps=6;
					defaultSubFps=6;
					totalSubFps=48; 
				}
				
				break;
			case 0x00020200:
				if (mCurrLoginRsp.getVideoFormat() == 0) {
					tempSubfps=5;
					defaultSubFps=3;
					totalSubFps=60;
				}
				else{
					tempSubfps=6;
					defaultSubFps=4;
					totalSubFps=72;
				}
				
				break;
			case 0x00020300:
				if (mCurrLoginRsp.getVideoFormat() == 0) {
					tempSubfps=5;
					defaultSubFps=3;
					totalSubFps=100;
				}
				else{
					tempSubfps=6;
					defaultSubFps=4;
					totalSubFps=120;  
				}
				
				break;	
			default:
				break;
			}
		}
		
		// A restriction flag of 1 caps each channel at 25 or 30 and scales the total by the
		// channel count. With format 0 and 4 channels that gives 25 and 100.
		if(mCurrLoginRsp.getSubStreamRestrict()==1){
			if (mCurrLoginRsp.getVideoFormat() == 0) {
				tempSubfps=25;
				totalSubFps=25*mCurrEyeHomeDevice.getChannelNum();
			}
			else{
				tempSubfps=30;
				totalSubFps=30*mCurrEyeHomeDevice.getChannelNum();
			}				
		}
		
		// fpsOptionCount为帧率下拉列表的选项数
		int fpsOptionCount;
		// In these cases the per-channel cap is replaced by the option count, so an earlier cap of
		// 25 becomes 5 when the video format is 0.
		if((mMainType==0x52530000&&mSubType==0x00010300)||(mMainType==0x52530000&&mSubType==0x00070500)||mCurrLoginRsp.getSubStreamRestrict()==0 ){
			if (mCurrLoginRsp.getVideoFormat() == 0) {
				fpsOptionCount = 5;
				tempSubfps=5;
			}else{
				fpsOptionCount = 6;
				tempSubfps=6;
			}
		}else{
			if (mCurrLoginRsp.getVideoFormat() == 0) {
				fpsOptionCount = 25;
			}else{
				fpsOptionCount = 30;
			}	
		}
		// When the restriction flag is 2, this block and the next both run in this order. The next
		// block overwrites fpsOptionCount and tempSubfps, so its values are the ones that remain.
		if(mCurrLoginRsp.getSubStreamRestrict()==2){
			if(mMainType==0x52530005&&(mSubType==0x00070102||mSubType==0x00050202)){
				tempSubfps=30;
			}else{
				fpsOptionCount=15;
				tempSubfps=15;
			}
		}
		
		if(mCurrLoginRsp.getSubStreamRestrict()==2){
			if (mCurrLoginRsp.getVideoFormat() == 0) {
				fpsOptionCount = 25;
				tempSubfps=25;
			}else{
				fpsOptionCount = 30;
				tempSubfps=30;
			}	
		}
		
		// The fps spinner's adapter wraps this list, so the list is cleared and refilled rather
		// than replaced.
		mFpsDataList.clear();
		// Each fps option stores its fps minus one and shows the fps itself. With fpsOptionCount
		// 25, the values run 0..24 and the labels run "1".."25". Lookups therefore pass
		// getSubFps() - 1.
		for (int i = 0; i < fpsOptionCount; i++) {
			mFpsDataList.add(new PairData(i, String.valueOf(i+1)));
		}
	}
	
	/**
	 * Reset SubStream info.
	 */
	private void resetSubStreamInfo() {

		// Runs after every load attempt. With nothing loaded, the channel list and working copies
		// stay as they were.
		if (mConfSubStreamDatas == null)
			return;
				
		mChannelsList.clear();
		mCurrConfStreamDatas.clear();
		mFpsBitRateList.clear();

		// Builds one spinner entry, one working copy and one spare entry per channel. Each label
		// is the channel string plus a 1-based number, and each value is 0-based, so channel 3 has
		// value 2.
		if(mCurrEyeHomeDevice!=null&&mCurrEyeHomeDevice.getChannelNum()>0){
			String temp = mContext.getString(R.string.conf_dev_channel_name_text);
			for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(new PairData(i - 1, temp + i));
				mCurrConfStreamDatas.add(new ConfSubStreamData());
				mFpsBitRateList.add(new ConfSubStreamData());
			}
		}
		
		mChannelSpinnerAdapter.notifyDataSetChanged();
		
		if (mCurrConfStreamDatas == null)
			return;
		
		// Loaded entries are copied by index, so the loaded list must not hold more entries than
		// the device has channels.
		int size = mConfSubStreamDatas.size();
		for (int i = 0; i < size; i++) {
			ConfSubStreamData confSubStreamData = mConfSubStreamDatas.get(i);
			mCurrConfStreamDatas.get(i).copy(confSubStreamData);
		}

		if (mCurrConfStreamDatas == null || mCurrConfStreamDatas.size() <= mCurrPosition)
			return;
		
		// usedFPS becomes the sum of the fps values in the working copies. initUseFps is only a
		// local total.
		int initUseFps=0;
		usedFPS=0;
		
		for (int i = 0; i < mCurrEyeHomeDevice.getChannelNum(); i++) {
			ConfSubStreamData confSubStreamData=mCurrConfStreamDatas.get(i);
			initUseFps+=confSubStreamData.getSubFps();
			usedFPS+=confSubStreamData.getSubFps();
		}

		// A Spinner raises no selection event when it is set to the position it already shows. In
		// that case the channel is refreshed directly; otherwise setSelection fires the listener,
		// which refreshes it.
		PairData pairData = (PairData) mSubStreamChannelSpinner.getSelectedItem();
		if (pairData != null && mCurrPosition == pairData.getValue()) {
			selChannelRefresh(mCurrPosition);
		} else {
			mSubStreamChannelSpinner.setSelection(mCurrPosition);
		}
	}
	
	
	/**
	 * Runs on the worker thread and returns 1 only when the init call gives 0 or more and the
	 * fetch gives a non-null list, otherwise 0. A negative init result leaves the previously
	 * loaded list in place.
	 */
	private int initConfSubStreamData() {
		int res = 0;
		
		if (mScDevice != null) {
			int ret = mScDevice.initSubStreamParameter(mCurrEyeHomeDevice.getDvrId());
			if (ret >= 0) { 
				mConfSubStreamDatas = mScDevice.getSubStreamParameter(
						mCurrEyeHomeDevice.getChannelNum(), 
						mCurrEyeHomeDevice.getDvrId());
				if (mConfSubStreamDatas != null) {
					res = 1;
				}
			}
		}
		
		return res;
	}

	private void copySelSubStreamData(){
		// The picker is only offered for a logged-in device that has channels. Its choice comes
		// back through setResult.
		if (mCurrEyeHomeDevice != null 
				&& mCurrEyeHomeDevice.isLogined()
				&& mCurrEyeHomeDevice.getChannelNum() > 0) {
			if(mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = Intents.SHOW_CONF_COPY_LAYOUT;
				msg.arg1 = Intents.TYPE_OF_COPY_CHANNEL;
				msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
				// Passes the current selection, which is null until the first picker result, so
				// the picker can show it.
				msg.obj = mCopySelList;
				Bundle data = new Bundle();
				data.putInt("flag", R.string.lable_sub_stream);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else {
			showToast(mContext, R.string.connect_fail);
		}
	}
	
	private void refreshView(){
		// The reload always starts on the first channel, because resetSubStreamInfo selects
		// mCurrPosition.
		mCurrPosition = 0;
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			waitDialog.show();
			new Thread() {
				@Override 
				public void run() {
					int res = initConfSubStreamData();
					// arg1 carries 1 for a successful load or 0 for a failed one.
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_GET_CONF_SUBSTREAM_DATA, res, 0));
				}
			}.start();
		} else {
			showToast(mContext, R.string.connect_fail);
		}
		
		// The stored copy selection is cleared as soon as the load starts, not after it finishes.
		if (mCopySelList != null && mCopySelList.size() > 0)
			mCopySelList.clear();
	}
	
	private void saveSubStreamDatas() {
		// Nothing has been loaded, so there is nothing to send.
		if (mConfSubStreamDatas == null) {
			showToast(mContext, R.string.msg_save_failed);
			return;
		}
		// With the total-frame flag set, the working copies must fit within totalFPS. For example,
		// with 4 channels the budget is 40; four channels at 12 fps use 48, so the toast shows 40
		// and -8 and nothing is sent.
		if(mCurrLoginRsp.getTotalFrameRes()==1){
			usedFPS=0;
			for (int i = 0; i < mCurrEyeHomeDevice.getChannelNum(); i ++) {
				ConfSubStreamData confSubStreamData=mCurrConfStreamDatas.get(i);
				usedFPS+=confSubStreamData.getSubFps();
			}
			if(totalFPS-usedFPS<0){
				showToast(mContext,mContext.getString(R.string.substream_tip1)+totalFPS
						+", "+mContext.getString(R.string.substream_tip2)
						+(totalFPS-usedFPS) +", "
						+mContext.getString(R.string.substream_tip3));
				   
				return;
			}
		}
		
		// Copies the six edited fields of each working copy into the loaded entry at the same
		// index, so the loaded list, not the working copies, is what gets sent. The loaded list
		// must hold at least one entry per channel.
		ConfSubStreamData confSubStreamData;
		ConfSubStreamData confSubStreamDataTemp;
		for (int i = 0; i < mCurrEyeHomeDevice.getChannelNum(); i ++) {
			confSubStreamDataTemp = mCurrConfStreamDatas.get(i);
			confSubStreamData = mConfSubStreamDatas.get(i);
			confSubStreamData.setSubResolution(confSubStreamDataTemp.getSubResolution());
			confSubStreamData.setSubFps(confSubStreamDataTemp.getSubFps());
			confSubStreamData.setSubBitrate(confSubStreamDataTemp.getSubBitrate());
			confSubStreamData.setSubAudio(confSubStreamDataTemp.getSubAudio());
			confSubStreamData.setSubVideo(confSubStreamDataTemp.getSubVideo());
			confSubStreamData.setVbr(confSubStreamDataTemp.getVbr());
		}
		
		waitDialog.show();
		new Thread() {
			@Override 
			public void run() {
				int ret = mScDevice.setSubStreamParameter(
						mCurrEyeHomeDevice.getDvrId(), 
						mConfSubStreamDatas);
				// The handler treats a result above 0 as success, and 0 or below as failure.
				mLocalHandler.sendMessage(mLocalHandler.obtainMessage(Intents.ACTION_SAVE_CONF_DATA, ret, 0));
			}
		}.start();
	}
	
	public void onResume(Bundle data) {

		if (data != null) {
			String mCurrDeviceName = data.getString("devicename");
			// Without a device name only the login response is replaced, and the device and type
			// fields keep their earlier values.
			mCurrLoginRsp = (LoginRsp) data.getSerializable("LoginRsp");
			if (mCurrDeviceName != null) {
				mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
				
				// The high 32 bits become the main type and the cast keeps the low 32 bits as the
				// sub type. For example, 0x5253000000010100 splits into 0x52530000 and 0x00010100.
				long devType = mCurrLoginRsp.getDevType();
				mMainType = (int) (devType >> 32);
				mSubType = (int) (devType);
				mDevResolutionMode = mCurrLoginRsp.getResolutionMode();
			}
		}
		
		// initData runs first so the fps list, range tables and limits are in place before the
		// loaded data is shown.
		initData();
		refreshView();
	}
	
	/**
	 * 0-based channel indexes chosen in the copy picker.
	 */
	private ArrayList<Integer> mCopySelList;
	
	public void setResult(int resultCode, ArrayList<Integer> selList) {
		// Any other result code is ignored and the stored selection is left unchanged.
		if (resultCode == Intents.COPY_CHANNELS) {
			mCopySelList = selList;
			
			progressCopySelList();
		}
	}
	
	private void progressCopySelList(){
		int channels = mCurrEyeHomeDevice.getChannelNum();
		int num = 0;
		if("".equals("SWANN")){
			int tempTotalCopyFps=0;
			int temp=0;
			int tempNum=0;
			ConfSubStreamData confSubStreamData;
			for (int i = 0; i < channels; i++) {
				if(mCopySelList.get(i)==i){
					confSubStreamData=mCurrConfStreamDatas.get(mCurrPosition);
					tempTotalCopyFps+=confSubStreamData.getSubFps();
					tempNum+=1;
				}else{
					confSubStreamData=mCurrConfStreamDatas.get(i);
					tempTotalCopyFps+=confSubStreamData.getSubFps();
					temp += confSubStreamData.getSubFps();
				}				
			}		
			
			if(tempTotalCopyFps>totalSubFps){
				showToast(mContext, R.string.substream_copy_err);
				return;
			}
			int SubValue=totalSubFps-tempTotalCopyFps;
			showToast(mContext,mContext.getString(R.string.mobliestream_subfps_tip_text)
					+SubValue +"/"+totalSubFps);
		}else{
			// Copying is refused when the current channel's fps is above the per-channel cap. With
			// a cap of 6 and a current value of 10, the error toast is shown and no channel
			// changes.
			ConfSubStreamData confSubStreamData=mCurrConfStreamDatas.get(mCurrPosition);
			if (confSubStreamData.getSubFps() > tempSubfps) {
				showToast(mContext, R.string.substream_copy_err);
				return;
			}
		}	
		// Applies the current channel's six fields to every selected channel except itself and
		// counts how many were written.
		if (mCopySelList != null && mCopySelList.size() > 0) {
			int size = mCopySelList.size();
			ConfSubStreamData confSubStreamDataTemp = mCurrConfStreamDatas.get(mCurrPosition);
			ConfSubStreamData confSubStreamData;
			
			for (int i = 0; i < size; i++) {
				int position = mCopySelList.get(i);
				if (position == mCurrPosition) {
					continue;
				}
				
				confSubStreamData = mCurrConfStreamDatas.get(position);
				confSubStreamData.setSubResolution(confSubStreamDataTemp.getSubResolution());
				confSubStreamData.setSubFps(confSubStreamDataTemp.getSubFps());
				confSubStreamData.setSubBitrate(confSubStreamDataTemp.getSubBitrate());
				confSubStreamData.setSubAudio(confSubStreamDataTemp.getSubAudio());
				confSubStreamData.setSubVideo(confSubStreamDataTemp.getSubVideo());
				confSubStreamData.setVbr(confSubStreamDataTemp.getVbr());
				num++;
			}
		}
		
		// A selection that holds only the current channel copies nothing, so no success toast
		// appears.
		if (num != 0) {
			showToast(mContext, R.string.msg_copy_success);
		}
		
		// Keeps usedFPS in step with the working copies after the copy.
		if(mCurrLoginRsp.getTotalFrameRes()==1){
			ConfSubStreamData confSubStreamData;
			usedFPS=0;
			for (int i = 0; i < channels; i++) {
				confSubStreamData=mCurrConfStreamDatas.get(i);
				usedFPS+=confSubStreamData.getSubFps();
			}
		}		
	}
	
	private void selChannelRefresh(int position) {
		mCurrPosition = position;
		
		// The position is recorded before this guard, so later spinner callbacks still target the
		// chosen channel even when there is no loaded data for it.
		if (mConfSubStreamDatas == null || mConfSubStreamDatas.size() <= position)
			return;
		
		// The selected channel is shown from its working copy, so edits not yet saved are kept.
		ConfSubStreamData confStreamData = mCurrConfStreamDatas.get(position);
	
		// Stored values are used directly as spinner positions, and the resulting selection events
		// write the same values back.
		mSubStreamVideoSpinner.setSelection(confStreamData.getSubVideo());
		mSubStreamAudioSpinner.setSelection(confStreamData.getSubAudio());
		mSubStreamVBRSpinner.setSelection(confStreamData.getVbr());		

		mBitrateDataList.clear();
		// With the frame-auto flag, the bitrate choices come from the range table row fps - 1;
		// otherwise they come from the login response's min and max. For example, format 0 at 3
		// fps reads row 2, {3, 8}, and lists indexes 3 to 8 with their XML_INDEX labels. The
		// stored fps must be at least 1 for this row lookup.
		if (mCurrLoginRsp.getFrameAutoFlag() == 1) {
			SEData rate;
			if(mCurrLoginRsp.getVideoFormat() == 0) {
				rate = P_Bitrate_Min_Max.get(confStreamData.getSubFps()-1);
			}else{
				rate = N_Bitrate_Min_Max.get(confStreamData.getSubFps()-1);
			}
			
			for (int i = rate.getStart(); i <= rate.getEnd(); i++) {
				mBitrateDataList.add(new PairData(i, XML_INDEX.get(i)));
			}
		}else{
			for (int i = mCurrLoginRsp.getSubStreamMin(); i <= mCurrLoginRsp.getSubStreamMax(); i ++) {
				mBitrateDataList.add(new PairData(i, XML_INDEX.get(i)));
			}
		}
		
		// The audio row is shown only for channel indexes below the audio count. With 4 audio
		// inputs, channels 0 to 3 show it.
		if(mCurrPosition >= mCurrLoginRsp.getAudioNum()) {
			mSubStreamAudioTableRow.setVisibility(View.GONE);
		}else{
			mSubStreamAudioTableRow.setVisibility(View.VISIBLE);
		}
		
		mFPSSpinnerAdapter.notifyDataSetChanged();
		
		// Fps values are stored as one less than the frame rate. When the spinner already shows
		// this channel's rate, selFpsRefresh is called directly because no event would fire;
		// otherwise the selection change triggers it. The bitrate spinner is then set from there.
		PairData pairData = (PairData) mSubStreamFpsSpinner.getSelectedItem();
		if (pairData != null) {
			if (pairData.getValue() == confStreamData.getSubFps() - 1) {
				selFpsRefresh();
			} else {
				mSubStreamFpsSpinner.setSelection(getListIndex(mFpsDataList, confStreamData.getSubFps() - 1));
			}
		}else{
			mSubStreamFpsSpinner.setSelection(getListIndex(mFpsDataList, confStreamData.getSubFps() - 1));
		}
	}
	
	private void selResolutionRefresh() {

	}
	
	/**
	 * totalFPS is set by initData. usedFPS is the running sum of the working copies' fps,
	 * recomputed after loads, fps changes and copies, and checked against totalFPS only when
	 * saving.
	 */
	int totalFPS=0;
	int usedFPS=0;
	private void selFpsRefresh() {
		if (mCurrConfStreamDatas != null && mCurrConfStreamDatas.size() > mCurrPosition) {
			// The chosen frame rate is the stored value plus one.
			int tempFps = ((PairData) mSubStreamFpsSpinner.getSelectedItem()).getValue() + 1;
	
			int tempTotalFps=0;
			boolean isSelBitrate = false;
			ConfSubStreamData confSubStreamData;
			
			if("".equals("SWANN")){
				for(int i=0;i<mCurrEyeHomeDevice.getChannelNum();i++){
					confSubStreamData = mCurrConfStreamDatas.get(i);
					if(i!=mCurrPosition){
						tempTotalFps+=confSubStreamData.getSubFps();
					}else{
						tempTotalFps+=tempFps;
					}	
				}
				if(tempTotalFps>totalSubFps){
					showToast(mContext, R.string.substream_fps_err);
					confSubStreamData = mCurrConfStreamDatas.get(mCurrPosition);
					mSubStreamFpsSpinner.setSelection(getListIndex(mFpsDataList, confSubStreamData.getSubFps() - 1));
					
					return;
				}
			}else{
				// A choice above the per-channel cap drops every other channel that is also above
				// the cap to defaultSubFps. With a cap of 5 and a default of 3, choosing 10 moves
				// another channel at 8 down to 3, while a channel at 4 is untouched.
				if (tempFps > tempSubfps) {
					for(int i=0;i<mCurrEyeHomeDevice.getChannelNum();i++){
						confSubStreamData = mCurrConfStreamDatas.get(i);
						if(i==mCurrPosition){
							continue;
						}
						if (confSubStreamData.getSubFps() > tempSubfps) {
							confSubStreamData.setSubFps(defaultSubFps);
							if("".equals("URMET") || "".equals("ELKRON")) {
								confSubStreamData.setSubBitrate(defaultSubRate.get(defaultSubFps-1).getStart());
							} 
						}				
					}			
				}
			}

			confSubStreamData = mCurrConfStreamDatas.get(mCurrPosition);
			// The selected channel's new frame rate is stored only after the other channels have
			// been adjusted.
			confSubStreamData.setSubFps(((PairData)mSubStreamFpsSpinner.getSelectedItem()).getValue() + 1);
			

			if("".equals("URMET") || "".equals("ELKRON")) {
				confSubStreamData.setSubBitrate(defaultSubRate.get(confSubStreamData.getSubFps()-1).getStart());
				mBitrateSpinnerAdapter.notifyDataSetChanged();
				isSelBitrate = true;
				mSubStreamBitrateSpinner.setSelection(getListIndex(mBitrateDataList, defaultSubRate.get(confSubStreamData.getSubFps()-1).getStart()));
			} 
			
			if (mCurrLoginRsp.getFrameAutoFlag() == 1) {
				// 表示可以根据帧率来刷新码率
				mBitrateDataList.clear();
				// Rebuilds the bitrate choices for the new frame rate using the same row fps - 1
				// lookup as selChannelRefresh.
				SEData rate;
				if(mCurrLoginRsp.getVideoFormat() == 0) {
					rate = P_Bitrate_Min_Max.get(confSubStreamData.getSubFps()-1);
				}else{
					rate = N_Bitrate_Min_Max.get(confSubStreamData.getSubFps()-1);
				}
				for (int i = rate.getStart(); i <= rate.getEnd(); i++) {
					mBitrateDataList.add(new PairData(i, XML_INDEX.get(i)));
				}				
				mBitrateSpinnerAdapter.notifyDataSetChanged();				
				// A stored bitrate inside the range is kept. One below the start selects position
				// 0, which is the start, and one above the end also falls back to the start. For
				// example, a range of 3 to 8 with a stored 12 selects 3.
				if (confSubStreamData.getSubBitrate() <= rate.getEnd() && confSubStreamData.getSubBitrate() >= rate.getStart()) {
					isSelBitrate = true;
					mSubStreamBitrateSpinner.setSelection(getListIndex(mBitrateDataList, confSubStreamData.getSubBitrate()));
				} else {
					if (confSubStreamData.getSubBitrate() < rate.getStart()) {
						isSelBitrate = true;
						mSubStreamBitrateSpinner.setSelection(0);
					} else {
						isSelBitrate = true;
						mSubStreamBitrateSpinner.setSelection(getListIndex(mBitrateDataList, rate.getStart()));
					}
					// The new bitrate is written at once rather than waiting for the spinner
					// event, so the working copy is right even if no event fires.
					confSubStreamData.setSubBitrate(((PairData)mSubStreamBitrateSpinner.getSelectedItem()).getValue());
				}					
			}
			
			// When nothing above chose a bitrate, the list built in selChannelRefresh stays and
			// the stored bitrate is selected. If it is already showing, selBitrateRefresh is
			// called directly because reselecting raises no event.
			if (!isSelBitrate) {
				mBitrateSpinnerAdapter.notifyDataSetChanged();
				
				PairData pairData = (PairData) mSubStreamBitrateSpinner.getSelectedItem();
				if (pairData != null) {
					if (pairData.getValue() == confSubStreamData.getSubBitrate()) {
						selBitrateRefresh();
					} else {
						mSubStreamBitrateSpinner.setSelection(getListIndex(mBitrateDataList, confSubStreamData.getSubBitrate()));
					}
				} else {
					mSubStreamBitrateSpinner.setSelection(getListIndex(mBitrateDataList, confSubStreamData.getSubBitrate()));
				}
			}
			// usedFPS is recalculated only when the total-frame flag is set, after the other
			// channels may have been lowered.
			if(mCurrLoginRsp.getTotalFrameRes()==1){
				usedFPS=0;
				for (int i = 0; i < mCurrEyeHomeDevice.getChannelNum(); i++) {
					confSubStreamData=mCurrConfStreamDatas.get(i);
					usedFPS+=confSubStreamData.getSubFps();
				}
			}
		}
	}
	
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.substream_copy_channels_info) {
				copySelSubStreamData();
			} else if (v.getId() == R.id.substream_ref_channels_info) {
				refreshView();
			} else if (v.getId() == R.id.substream_save_channels_info) {	
				saveSubStreamDatas();
			}
		}
	};
	
	private void selBitrateRefresh() {
		if (mCurrConfStreamDatas != null && mCurrConfStreamDatas.size() > mCurrPosition) {
			ConfSubStreamData confSubStreamData = mCurrConfStreamDatas.get(mCurrPosition);
			// Stores the entry's value, which is the bitrate index, not its label.
			confSubStreamData.setSubBitrate(((PairData) mSubStreamBitrateSpinner.getSelectedItem()).getValue());
		}
	}
	
	private void selVideoRefresh() {		
		if (mCurrConfStreamDatas != null && mCurrConfStreamDatas.size() > mCurrPosition ) {			
			ConfSubStreamData confSubStreamData = mCurrConfStreamDatas.get(mCurrPosition);			
			// Stores the spinner position as the channel's video value.
			confSubStreamData.setSubVideo(mSubStreamVideoSpinner.getSelectedItemPosition());			
		}
	}
	
	private void selAudioRefresh() {
		if (mCurrConfStreamDatas != null && mCurrConfStreamDatas.size() > mCurrPosition ) {
			ConfSubStreamData confSubStreamData = mCurrConfStreamDatas.get(mCurrPosition);
			// Stores the spinner position as the channel's audio value, even while the audio row
			// is hidden.
			confSubStreamData.setSubAudio(mSubStreamAudioSpinner.getSelectedItemPosition());
		}
	}
	
	private void selVBRRefresh() {
		if (mCurrConfStreamDatas != null && mCurrConfStreamDatas.size() > mCurrPosition) {
			ConfSubStreamData confSubStreamData = mCurrConfStreamDatas.get(mCurrPosition);
			// Stores the spinner position as the channel's VBR value.
			confSubStreamData.setVbr(mSubStreamVBRSpinner.getSelectedItemPosition());
		}
	}
	
	/**
	 * Holds the panel weakly so a pending worker message does not keep it alive. A message that
	 * arrives after the panel has been collected is dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfSubStreamLayout> mWeakReference;
		
		public ProcessHandler(ConfSubStreamLayout confSubStreamActivity) {
			mWeakReference = new WeakReference<ConfSubStreamLayout>(confSubStreamActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfSubStreamLayout mConfSubStreamActivity = mWeakReference.get();
			if (mConfSubStreamActivity != null) {
				switch (msg.what) {
				case Intents.ACTION_GET_CONF_SUBSTREAM_DATA:
					mConfSubStreamActivity.waitDialog.dismiss();
					// The panel is rebuilt even after a failed load, and resetSubStreamInfo keeps
					// the previous state if no list is loaded.
					mConfSubStreamActivity.resetSubStreamInfo();
					if (msg.arg1 == 0) {
						mConfSubStreamActivity.showToast(mConfSubStreamActivity.mContext, R.string.msg_refresh_failed);			
					}
					break;
				case Intents.ACTION_SAVE_CONF_DATA:
					mConfSubStreamActivity.waitDialog.dismiss();
					// Any result above 0 counts as saved.
					if (msg.arg1 > 0) {
						mConfSubStreamActivity.showToast(mConfSubStreamActivity.mContext, R.string.msg_save_success);	
					} else {
						mConfSubStreamActivity.showToast(mConfSubStreamActivity.mContext, R.string.msg_save_failed);	
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the position of the first entry whose value matches, or 0 when none matches or the
	 * list is null or empty. A missing value therefore selects the first option; for values 3 to
	 * 8, the value 5 gives position 2.
	 */
	private int getListIndex(ArrayList<PairData> list, int value) {
		int index = 0;
		if (list != null && list.size() > 0) {
			int size = list.size();
			for (int i = 0; i < size; i ++) {
				PairData pairData = list.get(i);
				if (pairData.getValue() == value) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Each row becomes an SEData with the first element as its start and the second as its end, so
	 * every row needs at least two elements.
	 */
	private List<SEData> arrayToList(int[][] arr) {
	    List<SEData> list = new ArrayList<SEData>();
	    for (int[] i : arr) {
	    	list.add(new SEData(i[0], i[1]));
	    }
	    return list;
	}
}
