/*
 * Shows and edits one video stream's settings for a logged-in device: resolution, frame rate,
 * bitrate and bitrate mode, rate control, quality, audio, codec type and level, I-frame interval
 * and, for stream type 2, an on/off switch. onResume reads the device name and stream type,
 * rebuilds the views and calls refreshView. refreshView fetches the parameters through SCDevice on
 * a worker thread, and ProcessHandler then fills the spinners on the handler's thread via
 * refreshDataInfo and autoRefreshFPSBitrate. saveStreamDatas copies the widget positions and
 * values back into the shared mConfStreamData, checks the bitrate, sends the data on another
 * worker thread, and shows the result as a toast through the handler. The lists behind the
 * adapters, mConfStreamData and the isInit flag are shared by all these steps.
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
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConfIPCStreamLayout extends BaseLinearLayout {
    private static final String TAG = ConfIPCStreamLayout.class.getSimpleName();

    /**
     * Context used for the wait dialog, every adapter, resource lookups and toasts.
     */
    private Context mContext;

    /**
     * Shown before each background fetch or save and dismissed by ProcessHandler when that work's
     * result message arrives; a new dialog is created on every initView call.
     */
    protected ProgressDialog waitDialog;

    /**
     * Receives results from the worker threads; although the constructor stores the handler it was
     * given, initDevice replaces it with a ProcessHandler for this layout.
     */
    private Handler mHandler;
    private DevicesManager mDevManager;
    private EyeHomeDevice mCurrEyeHomeDevice;
    /**
     * Shared device singleton used for both reading and writing stream parameters.
     */
    public SCDevice mScDevice;

    /**
     * First entry of the list returned by getStreamParameter. It is assigned on the worker thread,
     * read on the handler thread once the data message arrives, and changed in place by
     * saveStreamDatas before it is sent back.
     */
    private ConfStreamData mConfStreamData;
    /**
     * These lists back the adapters below; they are cleared and refilled in place, then their
     * adapter is notified, so the adapters never need to be recreated.
     */
    private ArrayList<String> mResolutionList = new ArrayList<String>();
    private ArrayList<String> mFpsList = new ArrayList<String>();
    private ArrayList<String> mBitrateList = new ArrayList<String>();
    private ArrayList<String> mVideoLevelList = new ArrayList<String>();

    private ArrayAdapter<String> mResolutionAdapter;
    private ArrayAdapter<String> mFpsAdapter;
    private ArrayAdapter<String> mBitrateAdapter;
    private ArrayAdapter<String> mVideoLevelSpinnerAdapter;

    private Spinner mStreamResolutionSpinner;
    private Spinner mStreamFpsSpinner;
    private Spinner mStreamBitrateSpinner;
    private Spinner mStreamAudioSpinner;
    private Spinner mStreamRateControlSpinner;
    private Spinner mStreamVideoQualitySpinner;
    private Spinner mStreamBitrateModeSpinner;
    private Spinner mStreamVideoTypeSpinner;
    private Spinner mStreamVideoLevelSpinner;
    private ButtonIconText mStreamRefreshBtn;
    private ButtonIconText mStreamSaveBtn;

    private EditText mIFrameIntervalEditText;
    private EditText mBitrateEditText;
    private TextView mBitrateTextView;

    private TableRow mBitrateEditeTableRow;
    private TableRow mVideoQualityTableRow;
    private TableRow mBitrateSpinnerTableRow;
    private TableRow mVideoCodeTypeTableRow;
    private TableRow mVideoCodeLevelTableRow;
    private CheckBox mVideoSwitchCheckBox;

    /**
     * Stays -1 until onResume finds a device with a login response; it decides whether the codec
     * rows are shown and which default-bitrate table autoRefreshFPSBitrate uses.
     */
    private int mDevType = -1;
    /**
     * Passed unchanged to initStreamParameter and setStreamParameter, and chooses which bitrate
     * resource array fills mBitrateValueList.
     */
    private int mStreamType = 0;// 主子码流设置：0 主码流 1子码流 2 移动设备码流
    /**
     * Full, ordered list of preset bitrate values for the current stream type. ConfStreamData
     * stores its bitrate as an index into this list, and the bitrate-range digits select entries
     * from it by position.
     */
    private ArrayList<String> mBitrateValueList = new ArrayList<String>();

    /**
     * When true, the next resolution spinner callback is consumed without recomputing frame rates
     * and bitrates.
     */
    private boolean isInit = false;

    // set device property
    View.OnClickListener onClickListener = new View.OnClickListener() {

        // Refresh reloads the parameters from the device; save pushes the edited values to it.
        public void onClick(View v) {
            if (v.getId() == R.id.mainstream_ref_channels_info) {
                refreshView();
            } else if (v.getId() == R.id.mainstream_save_channels_info) {
                saveStreamDatas();
            }
        }
    };

    /**
     * Must run before the panel is usable, because it chooses the device and stream type that
     * initView and refreshView depend on. If the bundle is null or has no name, the previous
     * device is kept; mDevType changes only when the device has a login response.
     */
    public void onResume(Bundle data) {
        isInit = false;
        if (data != null) {
            String mCurrDeviceName = data.getString("devicename");
            mStreamType = data.getInt("stream_type", 0);
            if (mCurrDeviceName != null) {
                mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
                if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null) {
                    mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
                }
            }
        }

        // initView runs again because the stream type can change the bitrate preset list, whether
        // the switch checkbox is visible, and whether the codec rows are visible.
        initView();
        refreshView();
    }

    /**
     * The layout is inflated into this view before initView so that its findViewById calls
     * succeed. The first initView runs with stream type 0 and device type -1, so onResume has to
     * rebuild it.
     */
    public ConfIPCStreamLayout(Context context, Handler mProcessHandler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.conf_ipc_stream, this, true);

        this.mContext = context;
        this.mHandler = mProcessHandler;

        initDevice();
        initView();
    }

    private void initDevice() {
        // A handler created with no looper binds to the looper of the thread building the layout,
        // so handleMessage runs on that thread.
        mHandler = new ProcessHandler(this);

        // The singletons are fetched only once and reused on later calls.
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(this.mContext);
        }

        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }
    }

    /**
     * Every call rebinds the widgets, creates new adapters over the same backing lists and
     * registers new listeners, so calling it again resets all choices until the next refresh fills
     * them.
     */
    private void initView() {
        waitDialog = new ProgressDialog(this.mContext);
        waitDialog.setCancelable(true);

        mVideoSwitchCheckBox = (CheckBox) findViewById(R.id.mainstream_video_switch_checkbox);
        // The on/off checkbox only applies to stream type 2 and is hidden for the other stream
        // types.
        if (mStreamType == 2) {
            mVideoSwitchCheckBox.setVisibility(View.VISIBLE);
        } else {
            mVideoSwitchCheckBox.setVisibility(View.GONE);
        }

        // Unchecking disables every input except the checkbox itself and the refresh and save
        // buttons. refreshDataInfo's setChecked also fires this, so the enabled state follows the
        // loaded switch value.
        mVideoSwitchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mStreamResolutionSpinner.setEnabled(true);
                            mStreamFpsSpinner.setEnabled(true);
                            mStreamBitrateSpinner.setEnabled(true);
                            mStreamAudioSpinner.setEnabled(true);
                            mStreamRateControlSpinner.setEnabled(true);
                            mStreamBitrateModeSpinner.setEnabled(true);
                            mStreamVideoQualitySpinner.setEnabled(true);
                            mStreamVideoTypeSpinner.setEnabled(true);
                            mStreamVideoLevelSpinner.setEnabled(true);
                            mIFrameIntervalEditText.setEnabled(true);
                            mBitrateEditText.setEnabled(true);
                            mVideoSwitchCheckBox.setText(R.string.label_enable);
                        } else {
                            mStreamResolutionSpinner.setEnabled(false);
                            mStreamFpsSpinner.setEnabled(false);
                            mStreamBitrateSpinner.setEnabled(false);
                            mStreamAudioSpinner.setEnabled(false);
                            mStreamRateControlSpinner.setEnabled(false);
                            mStreamBitrateModeSpinner.setEnabled(false);
                            mStreamVideoQualitySpinner.setEnabled(false);
                            mStreamVideoTypeSpinner.setEnabled(false);
                            mStreamVideoLevelSpinner.setEnabled(false);
                            mIFrameIntervalEditText.setEnabled(false);
                            mBitrateEditText.setEnabled(false);
                            mVideoSwitchCheckBox.setText(R.string.mobliestream_disable_text);
                        }
                    }
                });

        // Only stream types 0 to 2 refill the preset list; any other value leaves the list as a
        // previous call filled it.
        if (mStreamType == 0) {// 主码流
            String[] arr = getResources().getStringArray(R.array.ipc_mainstream_bitrate_arr_sel);
            int len = arr.length;
            mBitrateValueList.clear();
            for (int i = 0; i < len; i++) {
                mBitrateValueList.add(arr[i]);
            }
        } else if (mStreamType == 1) {// 子码流
            String[] arr = getResources().getStringArray(R.array.ipc_substream_bitrate_arr_sel);
            int len = arr.length;
            mBitrateValueList.clear();
            for (int i = 0; i < len; i++) {
                mBitrateValueList.add(arr[i]);
            }
        } else if (mStreamType == 2) {// 移动设备码流
            String[] arr = getResources().getStringArray(R.array.ipc_mobilestream_bitrate_arr_sel);
            int len = arr.length;
            mBitrateValueList.clear();
            for (int i = 0; i < len; i++) {
                mBitrateValueList.add(arr[i]);
            }
        }

        mStreamResolutionSpinner = (Spinner) findViewById(R.id.mainstream_resolution_spinner);
        mStreamFpsSpinner = (Spinner) findViewById(R.id.mainstream_fps_spinner);
        mStreamBitrateSpinner = (Spinner) findViewById(R.id.mainstream_bitrate_spinner);
        mStreamAudioSpinner = (Spinner) findViewById(R.id.mainstream_audio_spinner);
        mStreamRateControlSpinner = (Spinner) findViewById(R.id.mainstream_rate_control_spinner);
        mStreamBitrateModeSpinner = (Spinner) findViewById(R.id.mainstream_bitrate_mode_spinner);
        mStreamVideoQualitySpinner = (Spinner) findViewById(R.id.mainstream_video_quality_spinner);
        mStreamVideoTypeSpinner = (Spinner) findViewById(R.id.mainstream_video_type_spinner);
        mStreamVideoLevelSpinner = (Spinner) findViewById(R.id.mainstream_video_level_spinner);
        mStreamRefreshBtn = (ButtonIconText) findViewById(R.id.mainstream_ref_channels_info);
        mStreamSaveBtn = (ButtonIconText) findViewById(R.id.mainstream_save_channels_info);
        mIFrameIntervalEditText = (EditText) findViewById(R.id.mainstream_iframeinterval_edit);
        mBitrateEditText = (EditText) findViewById(R.id.mainstream_bitrate_edit);
        mBitrateTextView = (TextView) findViewById(R.id.mainstream_bitrate_textview);

        mVideoQualityTableRow = (TableRow) findViewById(R.id.mainstream_video_quality_tablerow);
        mBitrateEditeTableRow = (TableRow) findViewById(R.id.mainstream_bitrate_edit_tablerow);
        mBitrateSpinnerTableRow = (TableRow) findViewById(R.id.mainstream_bitrate_spinner_tablerow);
        mVideoCodeTypeTableRow = (TableRow) findViewById(R.id.mainstream_video_type_tablerow);
        mVideoCodeLevelTableRow = (TableRow) findViewById(R.id.mainstream_video_level_tablerow);

        // video codec rows are only shown for device type 3
        if (mDevType == 3) {
            mVideoCodeTypeTableRow.setVisibility(View.VISIBLE);
            mVideoCodeLevelTableRow.setVisibility(View.VISIBLE);
        } else {
            mVideoCodeTypeTableRow.setVisibility(View.GONE);
            mVideoCodeLevelTableRow.setVisibility(View.GONE);
        }

        mResolutionAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mResolutionList);
        mResolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamResolutionSpinner.setAdapter(mResolutionAdapter);
        // A user change of resolution recomputes the frame-rate range and picks a default bitrate
        // for that resolution. The one callback caused by refreshDataInfo's own setSelection is
        // consumed through isInit, because that path already called autoRefreshFPSBitrate with the
        // stored values. Callbacks before any data has loaded are ignored.
        mStreamResolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (isInit) {
                    isInit = false;
                } else if (mConfStreamData != null) {
                    autoRefreshFPSBitrate(position, false);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mFpsAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mFpsList);
        mFpsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamFpsSpinner.setAdapter(mFpsAdapter);

        mBitrateAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mBitrateList);
        mBitrateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamBitrateSpinner.setAdapter(mBitrateAdapter);

        ArrayAdapter<String> bitrateModeSpinnerAdapter = new ArrayAdapter<String>(mContext,R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.mainstream_bitrate_mode_arr_sel));
        bitrateModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamBitrateModeSpinner.setAdapter(bitrateModeSpinnerAdapter);
        // Position 0 shows the spinner of preset bitrates; any other position shows the free-text
        // field. saveStreamDatas reads the value from whichever input matches the mode.
        mStreamBitrateModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 0) {// 位流
                    mBitrateSpinnerTableRow.setVisibility(View.VISIBLE);
                    mBitrateEditeTableRow.setVisibility(View.GONE);
                } else {
                    mBitrateSpinnerTableRow.setVisibility(View.GONE);
                    mBitrateEditeTableRow.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<String> rateControlSpinnerAdapter = new ArrayAdapter<String>(mContext,R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.mainstream_rate_control_arr_sel));
        rateControlSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamRateControlSpinner.setAdapter(rateControlSpinnerAdapter);
        // Position 0 hides the quality row; any other rate-control choice shows it.
        mStreamRateControlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 0) {
                    mVideoQualityTableRow.setVisibility(View.GONE);
                } else {
                    mVideoQualityTableRow.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ArrayAdapter<String> videoQualitySpinnerAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, getResources().getStringArray(R.array.mainstream_video_quality_arr_sel));
        videoQualitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamVideoQualitySpinner.setAdapter(videoQualitySpinnerAdapter);

        ArrayAdapter<String> audioSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.conf_use_arr_sel));
        audioSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamAudioSpinner.setAdapter(audioSpinnerAdapter);

        ArrayAdapter<String> videoTypeSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.mainstream_video_type_arr_sel));
        videoTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamVideoTypeSpinner.setAdapter(videoTypeSpinnerAdapter);
        // Position 1 offers every level in the resource array. Any other codec type offers only
        // entry 1 of that array, which is why saveStreamDatas stores level 1 for non-H264.
        mStreamVideoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                mVideoLevelList.clear();
                String[] arr = getResources().getStringArray(R.array.mainstream_video_level_arr_sel);
                if (position == 1) {// 1为H264
                    int len = arr.length;
                    for (int i = 0; i < len; ++i) {
                        mVideoLevelList.add(arr[i]);
                    }
                } else {
                    mVideoLevelList.add(arr[1]);
                }
                mVideoLevelSpinnerAdapter.notifyDataSetChanged();
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Backed by mVideoLevelList, which both the codec-type listener and refreshDataInfo
        // rebuild.
        mVideoLevelSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mVideoLevelList);
        mVideoLevelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamVideoLevelSpinner.setAdapter(mVideoLevelSpinnerAdapter);

        mStreamRefreshBtn.setOnClickListener(onClickListener);
        mStreamSaveBtn.setOnClickListener(onClickListener);

    }

    /**
     * Linear search in the filtered and sorted bitrate list; it returns 0 when nothing matches.
     * For example, with ["512","1024","2048"], "2048" gives 2, while the empty string from an
     * unmatched default gives 0, the lowest bitrate.
     */
    private int getBitrateIndex(String bitrate) {
        int index = 0;
        int size = mBitrateList.size();
        for (int i = 0; i < size; ++i) {
            if (bitrate.equals(mBitrateList.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same search over the full preset list; the index it returns is what ConfStreamData stores as
     * its bitrate. A value that is not found also maps to 0.
     */
    private int getBitrateValueIndex(String bitrate) {
        int index = 0;
        int size = mBitrateValueList.size();
        for (int i = 0; i < size; ++i) {
            if (bitrate.equals(mBitrateValueList.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    // returns 1 when the stream data was loaded, 0 otherwise
    private int initConfStreamData() {
        // Runs on the worker thread started by refreshView, which has already checked
        // mCurrEyeHomeDevice, so no null check is made here.
        int nRet = 0;
        if (mScDevice != null) {
            int ret = mScDevice.initStreamParameter(mStreamType, 1, mCurrEyeHomeDevice.getDvrId());// 0：主码流 1：子码流 2：手机码流
            // A negative result from the initialisation means failure. A result of 0 or more only
            // counts as success if a non-empty parameter list then comes back.
            if (ret >= 0) {
                ArrayList<ConfStreamData> mConfStreamDatas = mScDevice.getStreamParameter(1,mCurrEyeHomeDevice.getDvrId());
                if (mConfStreamDatas != null && mConfStreamDatas.size() != 0) {
                    mConfStreamData = mConfStreamDatas.get(0);
                    // The success message is posted here, while refreshView posts the failure
                    // message when this returns 0. In both cases the handler dismisses the wait
                    // dialog.
                    mHandler.sendEmptyMessage(Intents.ACTION_GET_CONF_MAINSTREAM_DATA);
                    nRet = 1;
                }
            }
        }

        return nRet;
    }

    /**
     * Runs on the handler thread after a successful fetch. It fills the checkbox, codec level
     * list, simple spinners, I-frame field and resolution list from mConfStreamData, then derives
     * the frame-rate and bitrate lists.
     */
    private void refreshDataInfo() {
        if (mConfStreamData != null) {
            mResolutionList.clear();
            mVideoLevelList.clear();

            if (mConfStreamData.getVideoSwitch() == 1) {
                mVideoSwitchCheckBox.setChecked(true);
            } else {
                mVideoSwitchCheckBox.setChecked(false);
            }

            // The level list is rebuilt before its selection is set so that the stored level index
            // refers to the new entries.
            String[] arr = getResources().getStringArray(R.array.mainstream_video_level_arr_sel);
            if (mConfStreamData.getVideoEncType() == 1) {// 1为H264
                int len = arr.length;
                for (int i = 0; i < len; ++i) {
                    mVideoLevelList.add(arr[i]);
                }
            } else {
                mVideoLevelList.add(arr[1]);
            }
            mVideoLevelSpinnerAdapter.notifyDataSetChanged();

            mStreamVideoLevelSpinner.setSelection(mConfStreamData.getProfileLevel());
            mStreamVideoTypeSpinner.setSelection(mConfStreamData.getVideoEncType());
            mStreamAudioSpinner.setSelection(mConfStreamData.getAudioSwitch());
            mStreamRateControlSpinner.setSelection(mConfStreamData.getBitrateType());
            mStreamVideoQualitySpinner.setSelection(mConfStreamData.getVideoQuality());

            mIFrameIntervalEditText.setText(String.valueOf(mConfStreamData.getiFrameInterval()));
            mStreamBitrateModeSpinner.setSelection(mConfStreamData.getBitRateMode());
            mStreamAudioSpinner.setSelection(mConfStreamData.getAudioSwitch());

            if (mConfStreamData != null && mConfStreamData.getRangeList() != null) {
                // Only the first getNum() entries of the range list become choices, so a
                // resolution spinner position is also the index autoRefreshFPSBitrate uses into
                // the range list.
                int size = mConfStreamData.getNum();// 分辩率总数不一样
                for (int i = 0; i < size; i++) {
                    ConfRateRangeData confIPCRateRangeData = mConfStreamData.getRangeList().get(i);
                    mResolutionList.add(confIPCRateRangeData.getResolutionWidth() + " x "+ confIPCRateRangeData.getResolutionHight());
                }

                mResolutionAdapter.notifyDataSetChanged();
                // Set only when the selection below changes, because only then does the resolution
                // spinner report it. The resolution listener clears it on that first callback.
                // onResume also resets it so a stale flag cannot swallow a real user change.
                isInit = mStreamResolutionSpinner.getSelectedItemPosition() != mConfStreamData.getResolutionsetIndex();
                mStreamResolutionSpinner.setSelection(mConfStreamData.getResolutionsetIndex());
                // Passing true makes the bitrate selection come from the device's stored bitrate
                // index rather than from the per-resolution defaults.
                autoRefreshFPSBitrate(mConfStreamData.getResolutionsetIndex(), true);
            }
        }
    }

    /**
     * Orders bitrate strings by numeric value, so "512" comes before "1024" even though plain
     * string order would put "1024" first. Any entry that is not a number throws
     * NumberFormatException.
     */
    Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return Integer.parseInt(lhs) - Integer.parseInt(rhs);
        }
    };

    /**
     * position indexes the range list of mConfStreamData. isInit chooses between restoring the
     * device's stored bitrate (true) and the per-resolution default used after a user picks a
     * resolution (false). Both the frame-rate and bitrate lists are rebuilt from scratch on every
     * call.
     */
    private void autoRefreshFPSBitrate(int position, boolean isInit) {
        mFpsList.clear();
        mBitrateList.clear();

        ConfRateRangeData confIPCRateRangeData = mConfStreamData.getRangeList().get(position);

        int selFps = 0;
        int index = 0;
        // Lists every frame rate from min to max inclusive and selects the device's current fps,
        // or the first entry if it is outside the range. For example, min 1, max 25 and fps 15
        // give "1" to "25" with position 14 selected.
        for (int i = confIPCRateRangeData.getFrameRateMin(); i <= confIPCRateRangeData.getFrameRateMax(); i++) {
            mFpsList.add(String.valueOf(i));
            if (mConfStreamData.getFps() == i) {
                selFps = index;
            }
            index++;
        }
        mFpsAdapter.notifyDataSetChanged();
        mStreamFpsSpinner.setSelection(selFps);

        // A range value of -1 allows every preset bitrate.
        if (confIPCRateRangeData.getBitrateRange() == -1) {
            mBitrateList.addAll(mBitrateValueList);
        } else {
            // each '1' digit, read from the end, enables the bitrate value at that position
            byte[] bitrates = AppUtil.int2Bytes(confIPCRateRangeData.getBitrateRange());
            int count = 0;
            // count advances on every digit, so the k-th digit from the end maps to preset k. For
            // example, digits ending in 0,1,1 add presets 0 and 1 and skip preset 2.
            for (int i = bitrates.length - 1; i >= 0; i--) {
                if (bitrates[i] == '1') {
                    mBitrateList.add(mBitrateValueList.get(count));
                }
                count++;
            }
        }

        // Sorting matters because saveStreamDatas treats the first and last entries as the allowed
        // minimum and maximum.
        Collections.sort(mBitrateList, comparator);
        mBitrateAdapter.notifyDataSetChanged();
        int iBitrateIndex = 0;
        if(isInit){
            // The stored bitrate is an index into the full preset list; it is turned into its
            // value and then into that value's position in the filtered list. For example, presets
            // ["256","512","1024"] and stored index 2 give "1024", which is then looked up in the
            // filtered list.
            iBitrateIndex = getBitrateIndex(mBitrateValueList.get(mConfStreamData.getBitrate()));
        }else{
            // Defaults depend on device type, stream type and resolution width; any combination
            // not listed leaves the empty string, which selects the lowest allowed bitrate.
            String bitrate = "";
            if (mDevType == 2) {
                if (mStreamType == 0) {// 主码流按分辩率取出码流值
                    if (confIPCRateRangeData.getResolutionWidth() == 640 || confIPCRateRangeData.getResolutionWidth() == 704) {
                        bitrate = String.valueOf(2048);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 1280) {
                        bitrate = String.valueOf(3072);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 1920) {
                        bitrate = String.valueOf(4096);
                    }
                } else if (mStreamType == 1) {// 子码流按分辩率取出码流值
                    if (confIPCRateRangeData.getResolutionWidth() == 320 || confIPCRateRangeData.getResolutionWidth() == 352) {
                        bitrate = String.valueOf(256);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 640) {
                        bitrate = String.valueOf(1024);
                    }
                } else if (mStreamType == 2) {// 移动设备码流
                    if (confIPCRateRangeData.getResolutionWidth() == 320) {
                        bitrate = String.valueOf(128);
                    }
                }
            } else if (mDevType == 3) {
                if (mStreamType == 0) {// 主码流按分辩率取出码流值
                    if (confIPCRateRangeData.getResolutionWidth() == 640 || confIPCRateRangeData.getResolutionWidth() == 704) {
                        bitrate = String.valueOf(2048);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 1280) {
                        bitrate = String.valueOf(3072);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 1920) {
                        bitrate = String.valueOf(4096);
                    }
                    // This check uses the codec type stored in mConfStreamData, not the current
                    // spinner choice. For example, device type 3 on stream 0 at width 1920 first
                    // gets 4096, then 8192 (1024 * 8) if the stored type is 1, otherwise 4096
                    // again; width 2048 gets a value only from this override.
                    if (mConfStreamData.getVideoEncType() == 1) {
                        if (confIPCRateRangeData.getResolutionWidth() == 1920 || confIPCRateRangeData.getResolutionWidth() == 2048) {
                            bitrate = String.valueOf(1024 * 8);
                        }
                    } else {
                        if (confIPCRateRangeData.getResolutionWidth() == 1920 || confIPCRateRangeData.getResolutionWidth() == 2048) {
                            bitrate = String.valueOf(4096);
                        }
                    }
                } else if (mStreamType == 1) {// 子码流按分辩率取出码流值
                    if (confIPCRateRangeData.getResolutionWidth() == 320 || confIPCRateRangeData.getResolutionWidth() == 352) {
                        bitrate = String.valueOf(256);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 640) {
                        bitrate = String.valueOf(1024);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 704) {
                        bitrate = String.valueOf(2048);
                    }
                } else if (mStreamType == 2) {// 移动设备码流
                    if (confIPCRateRangeData.getResolutionWidth() == 320) {
                        bitrate = String.valueOf(128);
                    }
                }
            } else if (mDevType == 4) {
                if (mStreamType == 0) {// 主码流按分辩率取出码流值
                    if (confIPCRateRangeData.getResolutionWidth() == 640 || confIPCRateRangeData.getResolutionWidth() == 704) {
                        bitrate = String.valueOf(2048);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 1280) {
                        bitrate = String.valueOf(3072);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 1920) {
                        bitrate = String.valueOf(4096);
                    }
                } else if (mStreamType == 1) {// 子码流按分辩率取出码流值
                    if (confIPCRateRangeData.getResolutionWidth() == 320 || confIPCRateRangeData.getResolutionWidth() == 352) {
                        bitrate = String.valueOf(256);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 640) {
                        bitrate = String.valueOf(1024);
                    } else if (confIPCRateRangeData.getResolutionWidth() == 704) {
                        bitrate = String.valueOf(2048);
                    }
                } else if (mStreamType == 2) {// 移动设备码流
                    if (confIPCRateRangeData.getResolutionWidth() == 320) {
                        bitrate = String.valueOf(128);
                    }
                }
            }
            iBitrateIndex = getBitrateIndex(bitrate);
        }
        // The text field mirrors the chosen preset, so switching to the custom-bitrate mode starts
        // from the current value.
        mBitrateEditText.setText(mBitrateList.get(iBitrateIndex));
        mStreamBitrateSpinner.setSelection(iBitrateIndex);
    }

    /**
     * Refuses to start when no device is selected or it is not logged in. Otherwise the fetch runs
     * off the calling thread, and all widget updates come back through mHandler.
     */
    private void refreshView() {
        if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
            showToast(mContext, R.string.connect_fail);
            return;
        }
        waitDialog.show();
        new Thread() {
            public void run() {
                int nRet = initConfStreamData();
                if (nRet == 0) {
                    Message msg = mHandler.obtainMessage(Intents.ACTION_SHOW_MSG_CONF_MAINSTREAM,
                            R.string.msg_refresh_failed, 0);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Synchronized on this layout, so two save calls cannot run their checks and updates to
     * mConfStreamData at the same time. Nothing is saved until a fetch has loaded data.
     */
    private synchronized void saveStreamDatas() {
        if (mConfStreamData == null) {
            return;
        }
        if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
            showToast(mContext, R.string.connect_fail);
            return;
        }

        int index = mStreamBitrateModeSpinner.getSelectedItemPosition();
        mConfStreamData.setBitRateMode(index);

        // The selected spinner entry is converted from its position in the filtered list back to
        // an index in the full preset list, because that index is what the device stores.
        index = mStreamBitrateSpinner.getSelectedItemPosition();
        index = getBitrateValueIndex(mBitrateList.get(index));
        mConfStreamData.setBitrate(index);
        String customBitrate = "";
        // In preset mode the value is the chosen preset. In custom mode it is the typed text,
        // which is checked below.
        if (mConfStreamData.getBitRateMode() == 0) {// 位流
            customBitrate = mBitrateValueList.get(index);
        } else {
            customBitrate = mBitrateEditText.getText().toString().trim();
        }

        try {
            Integer.parseInt(customBitrate);
        } catch (NumberFormatException e) {
            showToast(mContext,mContext.getString(R.string.save_mainstream_bitrate_size_err)+ mBitrateList.get(0)+"~"+mBitrateList.get(mBitrateList.size() - 1));
            return;
        }
        // The value must lie between the smallest and largest allowed bitrate, inclusive. For
        // example, with allowed values 256 to 2048, "3000" is rejected with a message ending
        // "256~2048".
        if ((Integer.parseInt(customBitrate) < Integer.parseInt(mBitrateList.get(0)))
                || Integer.parseInt(customBitrate) > Integer.parseInt(mBitrateList.get(mBitrateList.size() - 1))) {
            showToast(mContext,mContext.getString(R.string.save_mainstream_bitrate_size_err)+ mBitrateList.get(0)+"~"+mBitrateList.get(mBitrateList.size() - 1));
            return;
        }

        // The setters before the I-frame check have already changed the shared data, so a save
        // that fails there still leaves those changes in mConfStreamData until the next refresh
        // replaces it.
        mConfStreamData.setCustomBitrate(Integer.parseInt(customBitrate));
        mConfStreamData.setBitrateType(mStreamRateControlSpinner.getSelectedItemPosition());
        mConfStreamData.setVideoQuality(mStreamVideoQualitySpinner.getSelectedItemPosition());
        mConfStreamData.setAudioSwitch(mStreamAudioSpinner.getSelectedItemPosition());
        try {
            mConfStreamData.setiFrameInterval(Integer.valueOf(mIFrameIntervalEditText.getText().toString().trim()));
        } catch (NumberFormatException e) {
            showToast(mContext, R.string.msg_save_failed);
            return;
        }

        index = mStreamFpsSpinner.getSelectedItemPosition();

        // Frame rate is stored as a value read from the list text, while resolution, codec type
        // and the other choices are stored as spinner positions.
        mConfStreamData.setFps(Integer.parseInt(mFpsList.get(index)));
        mConfStreamData.setResolutionsetIndex(mStreamResolutionSpinner.getSelectedItemPosition());

        mConfStreamData.setVideoEncType(mStreamVideoTypeSpinner.getSelectedItemPosition());
        // Codec types other than 1 always store level 1, the array entry that the single-entry
        // level list shows.
        if (mConfStreamData.getVideoEncType() == 1) {// H264
            mConfStreamData.setProfileLevel(mStreamVideoLevelSpinner.getSelectedItemPosition());
        } else {
            mConfStreamData.setProfileLevel(1);
        }

        // The on/off switch is written only for stream type 2; for the other stream types the
        // fetched value is sent back unchanged.
        if (mStreamType == 2) {
            if (mVideoSwitchCheckBox.isChecked()) {// 手机实时码流
                mConfStreamData.setVideoSwitch(1);
            } else {
                mConfStreamData.setVideoSwitch(0);
            }
        }

        waitDialog.show();
        new Thread() {
            public void run() {
                ArrayList<ConfStreamData> list = new ArrayList<ConfStreamData>();
                list.add(mConfStreamData);
                int nRet = mScDevice.setStreamParameter(mStreamType, mCurrEyeHomeDevice.getDvrId(), list);
                // Unlike the fetch, where 0 is acceptable, a save succeeds only when the call
                // returns more than 0. Either outcome is reported as a toast whose string resource
                // id travels in arg1.
                if (nRet > 0) {
                    Message msg = mHandler.obtainMessage(Intents.ACTION_SHOW_MSG_CONF_MAINSTREAM,
                            R.string.msg_save_success, 0);
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(Intents.ACTION_SHOW_MSG_CONF_MAINSTREAM, R.string.msg_save_failed, 0);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Adds nothing to the superclass behaviour; the layout is not rebuilt when the configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 消息处理中心
     *
     */
    static class ProcessHandler extends Handler {
        /**
         * Holds the layout only weakly, so pending messages from the worker threads do not keep it
         * alive; if it has been collected, the messages are ignored.
         */
        WeakReference<ConfIPCStreamLayout> mWeakReference;

        public ProcessHandler(ConfIPCStreamLayout confMainStreamActivity) {
            mWeakReference = new WeakReference<ConfIPCStreamLayout>(confMainStreamActivity);
        }

        /**
         * Both message kinds dismiss the wait dialog. The data message fills the widgets from the
         * fetched data, while the status message shows the string resource id carried in arg1.
         */
        public void handleMessage(Message msg) {
            ConfIPCStreamLayout mConfMainStreamActivity = mWeakReference.get();
            if (mConfMainStreamActivity != null) {
                switch (msg.what) {
                    case Intents.ACTION_GET_CONF_MAINSTREAM_DATA: {
                        mConfMainStreamActivity.waitDialog.dismiss();
                        mConfMainStreamActivity.refreshDataInfo();
                    }
                        break;
                    case Intents.ACTION_SHOW_MSG_CONF_MAINSTREAM: {
                        mConfMainStreamActivity.waitDialog.dismiss();
                        mConfMainStreamActivity.showToast(mConfMainStreamActivity.mContext, msg.arg1);
                    }
                        break;
                }
            }
        }
    }

}
