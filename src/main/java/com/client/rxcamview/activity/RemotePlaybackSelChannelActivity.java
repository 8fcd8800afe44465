/*
 * Lets the user pick a device channel, or several channels when requestCode is 4, then a year,
 * month, day and alarm type, and hands the choice back to the calling activity through setResult
 * before finishing. onCreate reads the channels already playing and loads the devices, and
 * onResume builds the adapter, the ProcessHandler and the observer registration. A click on a
 * channel runs progressItemClick, then checkLoginStatus, then searchMonthByTime, which asks
 * SCDevice for the month's recording days under a fresh playFlay stamp. The reply comes back
 * through viewInfoUpdate and is posted to mHandler, and progressSearchDaysResult turns its day
 * bitmask into day buttons. Tapping a day opens the type panel, and confirm returns the bundle
 * through progressSelDevs or sendbackResult.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.ExpandableAdapter;
import com.client.rxcamview.customwidget.ButtonFloatTextLayout;
import com.client.rxcamview.customwidget.CustomMonthPicker;
import com.client.rxcamview.customwidget.CustomStreamTypePicker;
import com.client.rxcamview.customwidget.CustomTypePicker;
import com.client.rxcamview.customwidget.CustomYearPicker;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.DataObserver;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.client.rxcamview.viewdata.SearchDeviceDaysData;
import com.gc.materialdesign.views.ButtonFloatText;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements DataObserver so that month-search replies from SCDevice reach viewInfoUpdate while
 * the observer is registered, from onResume until onStop.
 */
public class RemotePlaybackSelChannelActivity extends AppBaseActivity implements DataObserver {
    private static final String TAG = RemotePlaybackSelChannelActivity.class.getSimpleName();
    /**
     * One GroupInfo per device, each holding one ChildInfo per channel. The same list object is
     * handed to ExpandableAdapter, so it is changed in place and the adapter is then notified.
     */
    private List<GroupInfo> mGroupList = new ArrayList<GroupInfo>();
    private ExpandableListView mExpandableListView = null;
    private ExpandableAdapter mExpandableAdapter = null;
    /**
     * Read from the extras and left at -1 when there are none. The value 4 switches to
     * multi-channel mode, with checkboxes, a channel mask built from every checked channel and a
     * sel_list result. Every setResult here also uses it as the result code.
     */
    private int requestCode = -1;
    private boolean isFavorite = false;

    private DevicesManager devManager = null;
    public SCDevice mScDevice;
    private DataUpdater mDataUpdater;
    /**
     * Snapshot of devManager.getAllDevices() taken in initDevice; getDeviceFromManager builds the
     * groups from it.
     */
    private EyeHomeDevice[] devices = null;

    private DBhelper mDBHelper = null;
    /**
     * Channels passed in through the dataList extra. checkChannleIsPlay consults it to mark those
     * channels as stopped and to ignore clicks on them.
     */
    private List<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

    /**
     * Channel that the current month search belongs to. It stays null until a child is clicked,
     * and search results are accepted only when they match it.
     */
    private ChildInfo mChildInfo;
    /**
     * Last accepted search result, which initView replays after a configuration change so the day
     * buttons are rebuilt in the new layout.
     */
    private SearchDeviceDaysData mSearchDeviceDaysData;

    private CustomYearPicker mYearPicker;
    private CustomMonthPicker mMonthPicker;
    private CustomTypePicker mTypePicker;
    private CustomStreamTypePicker mStreamTypePicker;
    private ButtonIconText mConfirmBtn, mCancelBtn;
    private LinearLayout mPlayTypeLinearLayout;
    private LinearLayout mPlaybackDaysLayout;
    /**
     * Day button tapped last. Its tag is the day number (1 to 31) that confirm sends as "day". It
     * is set only by onPlaybackDayClickListener.
     */
    private ButtonFloatText selButton;
    /**
     * Cache of (year, month, days mask, device name), holding at most one entry per device, year
     * and month; see saveSearchChannelData.
     */
    private List<SearchDeviceDaysData> searchChannelDataList = new ArrayList<SearchDeviceDaysData>();
    /**
     * Time stamp of the latest searchMonth request. It travels with the request and comes back as
     * the result flag, so replies to earlier searches fail the equality check and are dropped.
     */
    private long playFlay = 0;
    /**
     * Current date, used only to seed the year and month pickers.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private View mGoBackView;

    /**
     * A change to the year, month or stream picker clears the day buttons and the selected
     * channel's day text, then searches again for that channel. The type picker gets no listener,
     * so changing the alarm type does not start a new search.
     */
    NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener(){
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal){
            mPlaybackDaysLayout.removeAllViews();
            if(mChildInfo != null){
                mChildInfo.setDays("");
                mExpandableAdapter.notifyDataSetChanged();
                checkLoginStatus(mChildInfo);
            }
        }
    };




    /**
     * The dataList extra holds entries of the form "channel:deviceName:stop" joined by ';'. For
     * example, "2:dev1:true;0:dev2:false" yields two PlayVideoData. Each entry must carry all
     * three fields, and the first must be an integer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isOrientationLand()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.remoteplaybackselchannel);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            requestCode = bundle.getInt("requestCode");
            isFavorite = bundle.getBoolean("isFavorite");
            String data = bundle.getString("dataList");
            if (data != null && !data.equals("")) {
                String[] dataArray = data.split(";");

                if (dataArray.length > 0) {
                    int size = dataArray.length;
                    for (int i = 0; i < size; i++) {
                        String[] dataValues = dataArray[i].split(":");
                        PlayVideoData playVideoData = new PlayVideoData();
                        playVideoData.setChannel(Integer.valueOf(dataValues[0]));
                        playVideoData.setDeviceName(dataValues[1]);
                        playVideoData.setStop(Boolean.valueOf(dataValues[2]));
                        mPlayVideoDataList.add(playVideoData);
                    }

                }
            }

        }
        // initDevice has to come first, because initView(true) builds the groups from devices and
        // from the play list parsed above.
        initDevice();
        initView(true);
    }

    /**
     * Called with true from onCreate and with false from onConfigurationChanged after the layout
     * has been inflated again. Every view reference is looked up afresh, and false keeps the
     * current groups and adapter and reattaches them to the new views.
     */
    private void initView(boolean isGetData) {
        initHeadListener();
        mYearPicker = (CustomYearPicker) this.findViewById(R.id.playback_year_picker);
        mYearPicker.setOnValueChangedListener(onValueChangeListener);
        mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
        mMonthPicker = (CustomMonthPicker) this.findViewById(R.id.playback_month_picker);
        // Calendar.MONTH counts from zero, so 1 is added to give 1 to 12 (January is 0 and becomes
        // 1).
        mMonthPicker.setValue(mCalendar.get(Calendar.MONTH)+1);
        mMonthPicker.setOnValueChangedListener(onValueChangeListener);
        mTypePicker = (CustomTypePicker) this.findViewById(R.id.playback_type_picker);
        mStreamTypePicker = (CustomStreamTypePicker) this.findViewById(R.id.playback_streamtype_picker);
        mStreamTypePicker.setOnValueChangedListener(onValueChangeListener);
        mConfirmBtn = (ButtonIconText)findViewById(R.id.bt_playback_type_picker_confirm);
        // The panel holding this button is shown only by onPlaybackDayClickListener, which sets
        // selButton first. Mode 4 returns every checked channel, and any other mode returns the
        // single mChildInfo. The stream type sent is always 0.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(requestCode == 4){
					progressSelDevs((Integer)selButton.getTag());
				}else{
					int streamType = 0;
					sendbackResult(mChildInfo.getDvrId(), mChildInfo.getDeviceName(), mChildInfo.getChannel(), (Integer)selButton.getTag(), isFavorite, streamType);
				}
			}
		});

        mCancelBtn = (ButtonIconText)findViewById(R.id.bt_playback_type_picker_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only swaps the panels back. The chosen day stays highlighted and
                // selButton is kept.
                mPlayTypeLinearLayout.setVisibility(View.GONE);
                mExpandableListView.setVisibility(View.VISIBLE);
            }
        });

        mPlaybackDaysLayout = (LinearLayout)findViewById(R.id.playback_video_days);

        if (isOrientationLand()){
            mGoBackView = findViewById(R.id.goback_view);
            mGoBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        mExpandableListView = (ExpandableListView) findViewById(R.id.playbacklistview);
        if (null != mExpandableListView) {
            // Returning true consumes the click once progressItemClick has selected the channel.
            mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                    progressItemClick(groupPosition, childPosition);
                    return true;
                }
            });
        }

        // The group list is built only on first creation. A rebuild after rotation would throw
        // away selection state and day text.
        if(isGetData){
            getDeviceFromManager();
        }
        // On first creation the adapter is still null here, because onResume creates it. After a
        // rotation the existing adapter is attached to the newly inflated list view.
        if(null != mExpandableAdapter){
            mExpandableAdapter.setmHandler(mHandler);
            mExpandableListView.setAdapter(mExpandableAdapter);
            mExpandableAdapter.notifyDataSetChanged();
        }

        // Replays the last result into the new mPlaybackDaysLayout. It passes the filter again
        // because playFlay has not changed.
        if(mSearchDeviceDaysData != null){
            progressSearchDaysResult(mSearchDeviceDaysData);
        }

        mPlayTypeLinearLayout = (LinearLayout)findViewById(R.id.playback_type_picker_layout);
    }


    /**
     * Collects only those children that are checked inside checked groups. The argument is the day
     * number from the tapped button. With nothing checked it shows a toast and stays open.
     * Otherwise devicename "" and channel 0 are sent, and the real choice travels in sel_list. The
     * cast holds because mSelList is created as an ArrayList.
     */
    private void progressSelDevs(int day){
        List<ChildInfo> mSelList = new ArrayList<ChildInfo>();
        int size = mGroupList.size();
        for(int i=0;i<size;i++){
            GroupInfo groupInfo = mGroupList.get(i);
            if(groupInfo.isSelect()){
                List<ChildInfo> mChildInfos = groupInfo.getListChilds();
                int childSize = mChildInfos.size();
                for(int j = 0;j<childSize;j++){
                    ChildInfo childInfo = mChildInfos.get(j);
                    if(childInfo.isSelect()){
                        mSelList.add(childInfo);
                    }
                }
            }
        }
        if(mSelList.size()>0){
            if(null != mExpandableAdapter){
                mExpandableAdapter.notifyDataSetChanged();
            }

            Bundle bundle = new Bundle();
            bundle.putString("devicename", "");
            bundle.putInt("channel", 0);
            bundle.putParcelableArrayList("sel_list", (ArrayList<ChildInfo>) mSelList);

            // map the type picker position to the alarm type mask
            int type = 255;
            // Position 3, for example, gives type 4, and position 0 gives 255. A position outside
            // 0 to 4 keeps the default of 255.
            int position = mTypePicker.getValue();
            if(position == 0){
                type = 255;
            }else if(position == 1){
                type = 1;
            }else if(position == 2){
                type = 2;
            }else if(position == 3){
                type = 4;
            }else if(position == 4){
                type = 8;
            }
            bundle.putInt("alarm_type", type);
            bundle.putInt("year", mYearPicker.getValue());
            bundle.putInt("month", mMonthPicker.getValue());
            bundle.putInt("day", day);
            bundle.putBoolean("isFavorite", isFavorite);
            int streamType = 0;
            bundle.putInt("streamType", streamType);
            // requestCode is used as the result code, and the activity finishes at once.
            this.setResult(requestCode, new Intent().putExtras(bundle));
            RemotePlaybackSelChannelActivity.this.finish();
        }else{
            showToast(R.string.no_selected_devices);
        }

    }

    /**
     * Needs mChildInfo and returns without doing anything while it is null. A user whose rights
     * say UserPlayBack == 0 is stopped. A null rights object, returned when the rights query
     * fails, does not block the search. The request always passes 255 as the alarm type, whatever
     * the type picker shows.
     */
    private void searchMonthByTime() {
		if (mChildInfo == null) {
			return;
		}
		devManager.getEyeHomeDeviceByDevName(mChildInfo.getDeviceName());
		int year = mYearPicker.getValue();
		int month = mMonthPicker.getValue();
		mTypePicker.getValue();
		if (mChildInfo != null) {
			int dvrId = mChildInfo.getDvrId();
			UserRightParam usrRight = getUserRight(dvrId);
			if ((usrRight != null) && (usrRight.UserPlayBack == 0) && (mHandler != null)) {
				// no playback right for this user
				mHandler.sendEmptyMessage(107);
				return;
			}
			// Stamped before the request so that the reply carries this value back to
			// progressSearchDaysResult.
			playFlay = System.currentTimeMillis();
			// Single-channel mask: channel 3 gives 1 << 3 = 8. Channel 31 gives a negative int, so
			// the channels > 0 check below skips the search.
			int channels = 1 << mChildInfo.getChannel();
			if (requestCode == 4) {
				channels = getChannels();
			}
			// The mask is stored on mChildInfo because progressSearchDaysResult compares the
			// reply's channel field against it. A zero mask, as in mode 4 with nothing checked,
			// returns without searching.
			if (channels > 0) {
				mChildInfo.setChannels(channels);
			}else{
				return;
			}
			int streamType = 0;
			mScDevice.searchMonth(dvrId, channels, year, month, 255, playFlay, streamType);
		}
	}

    /**
     * ORs 1 << channel over the checked channels of checked groups, using the same selection rule
     * as progressSelDevs. Channels 0 and 2 give 1 | 4 = 5. Channels from different devices fold
     * into one mask that carries no device identity.
     */
    private int getChannels(){
        int channels = 0;
        int size = mGroupList.size();
        for(int i=0;i<size;i++){
            GroupInfo groupInfo = mGroupList.get(i);
            if(groupInfo.isSelect()){
                List<ChildInfo> mChildInfos = groupInfo.getListChilds();
                int childSize = mChildInfos.size();
                for(int j = 0;j<childSize;j++){
					ChildInfo childInfo = mChildInfos.get(j);
					if(childInfo.isSelect()){
					    channels = channels | (1 << childInfo.getChannel());
					}
				}
            }
        }
        return channels;
    }

    /**
     * Prefers the rights cached on the device. Otherwise it queries SCDevice into a new
     * UserRightParam; a return of 0 or more counts as success and the object is cached on the
     * device, while a negative return yields null.
     */
    private UserRightParam getUserRight(int dvrId) {

        int ret = -1;
        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
        UserRightParam userRight = null;
        if (eyeHomeDevice != null) {
            userRight = eyeHomeDevice.getUsrRight();
        }
        if (userRight == null) {
            userRight = new UserRightParam();
            ret = mScDevice.getUserRight(dvrId, userRight);
            if (ret >= 0) {
                eyeHomeDevice.setUsrRight(userRight);
                return userRight;
            } else {
                return null;
            }
        } else {
            return userRight;
        }

    }

    /**
     * Returns the index of the lowest set bit among bits 0 to 30, or -1 when the mask is not
     * positive. For example, 12 (binary 1100) gives 2.
     */
    private int getChannel(int channels){
        if(channels >0){
            for(int i=0;i<31;i++){
                if(((channels >> i) & 0x01) != 0){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Accepts the reply only if its dvrId matches mChildInfo, its channel equals the stored mask
     * and its flag equals playFlay. If the user clicks channel A and then channel B, the reply for
     * A carries the older flag and is ignored. Bit i of days means day i + 1, so days = 5 (binary
     * 101) gives buttons "1" and "3" and the text "1,3". A mask of zero or below, including one
     * with bit 31 set, shows the no-video toast instead.
     */
    private void progressSearchDaysResult(SearchDeviceDaysData searchDeviceDaysData) {
		if ((mChildInfo != null) && (searchDeviceDaysData.getDvrId() == mChildInfo.getDvrId())
				&& (searchDeviceDaysData.getChannel() == mChildInfo.getChannels()) && (playFlay == searchDeviceDaysData.getFlag())) {
			mSearchDeviceDaysData = searchDeviceDaysData;
			if (searchDeviceDaysData.getDays() <= 0) {
                showToast(R.string.msg_pb_video_nofound);
            }else{
                StringBuffer buffer = new StringBuffer();
                int index = 0;
                for(int i=0; i<31;i++){
                    if( ((searchDeviceDaysData.getDays() >> i) & 1) != 0){
                        // Each day gets its own layout. The button's tag stores the day number
                        // that confirm reads back from selButton.
                        ButtonFloatTextLayout layout = new ButtonFloatTextLayout(RemotePlaybackSelChannelActivity.this);
                        ButtonFloatText button = layout.getButtonFloatText();
                        if(index != 0){
                            buffer.append(",");
                        }
                        buffer.append(i+1);
                        index++;
                        button.getTextView().setText(String.valueOf(i+1));
                        button.getTextView().setTextColor(getResources().getColor(R.color.white));
                        button.setBackgroundResource(R.drawable.background_button_float_text);
                        button.setRippleColor(getResources().getColor(R.color.sel_day_btn));
                        button.setTag(i+1);
                        button.setOnClickListener(onPlaybackDayClickListener);
                        mPlaybackDaysLayout.addView(layout);
                    }
                }
                    int year = mYearPicker.getValue();
                    int month = mMonthPicker.getValue();
                    saveSearchChannelData(year, month, searchDeviceDaysData.getDays());
				// In mode 4 the mask covers several channels, so no single child's day text is
				// set.
				if (requestCode != 4) {
					mChildInfo.setDays(buffer.toString());
					mExpandableAdapter.notifyDataSetChanged();
				}
            }

        }
    }


    /**
     * Adds an entry only when none exists for the same device, year and month. The first days mask
     * is kept, and later results for that key do not update it. Both branches add an entry, and
     * the size check only skips the scan when the list is empty.
     */
    private void saveSearchChannelData(int year , int mon, int days){
        String deviceName = mChildInfo.getDeviceName();
        int size = searchChannelDataList.size();
        SearchDeviceDaysData searchChannelData = null;
        if( size > 0 ){
            if( checkSearchChannelDataExist(year,mon,deviceName) == false ){
                searchChannelData = new SearchDeviceDaysData(year, mon, days, deviceName);
                searchChannelDataList.add(searchChannelData);
            }
        }else{
            searchChannelData = new SearchDeviceDaysData(year, mon, days, deviceName);
            searchChannelDataList.add(searchChannelData);
        }
    }

    /**
     * Linear scan over the cache. Device names are compared with equals, so case and surrounding
     * spaces matter here, unlike in checkChannleIsPlay.
     */
    private boolean checkSearchChannelDataExist(int year,int mon,String deviceName){
        boolean isExit = false;
        int size = searchChannelDataList.size();
        if( size > 0 ){
            SearchDeviceDaysData searchChannelDataTemp = null;
            for(int i=0;i<size;i++){
                searchChannelDataTemp = searchChannelDataList.get(i);
                if( searchChannelDataTemp.getDeviceName().equals(deviceName) &&
                        searchChannelDataTemp.getYear() == year &&
                        searchChannelDataTemp.getMonth() == mon ){
                    isExit = true;
                    break;
                }
            }
        }
        return isExit;
    }


    /**
     * Created in onResume and set to null in onPause and onDestroy. viewInfoUpdate and the login
     * thread check it first, so results arriving while the activity is paused are not posted.
     */
    private Handler mHandler;

    /**
     * A new ProcessHandler is built on each resume and given to devManager so device connection
     * events arrive here. Observer registration here is paired with unRegisterObserver in onStop.
     * The adapter is created only once and gets the handler of that first resume.
     */
    @Override
    protected void onResume() {
        application.addActivity(this);
        initBroadcastReceiver();
        mHandler = new ProcessHandler(this);
        devManager.setAddDevHandler(mHandler);
        mDataUpdater.registerObserver(this);
        if (ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
            AppUtil.initDBPath(this);
        }
        boolean isShowCheckBox = false;
        // Mode 4 is the only case in which the list shows checkboxes.
        if (requestCode == 4) {
            isShowCheckBox = true;
        }
        if (null == mExpandableAdapter) {
            mExpandableAdapter = new ExpandableAdapter(this, mGroupList, false, isShowCheckBox, true, true);
            mExpandableAdapter.setmHandler(mHandler);
            mExpandableListView.setAdapter(mExpandableAdapter);
        }
        mExpandableAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        mHandler = null;
        mGroupList.clear();
        mExpandableAdapter = null;
        mExpandableListView = null;
        super.onDestroy();
    }

    /**
     * Static, holding only a WeakReference, so queued messages do not keep the activity alive.
     * Messages are dropped once the activity has been collected.
     */
    static class ProcessHandler extends Handler {
        WeakReference<RemotePlaybackSelChannelActivity> mWeakReference;

        public ProcessHandler(RemotePlaybackSelChannelActivity channelSetActivity) {
            mWeakReference = new WeakReference<RemotePlaybackSelChannelActivity>(channelSetActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            RemotePlaybackSelChannelActivity mChannelSetActivity = mWeakReference.get();
            if (null != mChannelSetActivity) {
                switch (msg.what) {
                    // In both click messages arg1 is the group position and arg2 the child
                    // position.
                    case Intents.ACTION_CLICK_CHILD_ITEM:
                        mChannelSetActivity.progressItemClick(msg.arg1, msg.arg2);
                        break;
                    case Intents.ACTION_CLICK_GROUP_ITEM:
                        mChannelSetActivity.progressItemClick(msg.arg1, msg.arg2);
                        break;
                    case Intents.ACTION_SEARCH_CHANNEL_DAY:
                        SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData) msg.obj;
                        if (searchDeviceDaysData != null) {
                            mChannelSetActivity.progressSearchDaysResult(searchDeviceDaysData);
                        }
                        break;
                    // Finishes straight away with a result built from the message's bundle, using
                    // arg1 as the result code, channel 0 and isFavorite false.
                    case Intents.ACTION_PROGRESS_SEL_DEVS:
                        Bundle dataBundle = msg.getData();
                        Bundle newBundle = new Bundle();
                        newBundle.putString("devicename", dataBundle.getString("devicename"));
                        newBundle.putInt("channel", 0);
                        newBundle.putBoolean("isFavorite", false);
                        newBundle.putParcelableArrayList("sel_list", dataBundle.getParcelableArrayList("sel_list"));
                        mChannelSetActivity.setResult(msg.arg1, new Intent().putExtras(newBundle));
                        mChannelSetActivity.finish();
                        break;
                    // Sent by the login thread in onActivityResult after a password change. It
                    // searches again for the current mChildInfo, which does nothing while that is
                    // null.
                    case Intents.UPDATE_PASSWORD_LOGINED:
                        mChannelSetActivity.searchMonthByTime();
                        break;
                    // arg2 carries the dvrId whose group is rebuilt. The list is redrawn whether
                    // the connection succeeded or failed.
                    case Intents.ADD_DEV_CON_SUCCESSFUL:
                    case Intents.ADD_DEV_CON_FAIL:
                        mChannelSetActivity.refreshDevicesData(msg.arg2);
                        if (null != mChannelSetActivity.mExpandableAdapter) {
                            mChannelSetActivity.mExpandableAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Each singleton is fetched only if the field is still null. mScDevice has to exist before the
     * DataUpdater is attached to it. devices is replaced whenever the manager returns a different
     * array object.
     */
    private void initDevice() {
        if (null == devManager) {
            devManager = DevicesManager.getInstance(this);
        }
        if (null == mScDevice) {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }
        if (null == mDataUpdater) {
            mDataUpdater = DataUpdater.getInstance();
            mScDevice.setDataUpdater(mDataUpdater);
        }
        if (null == mDBHelper) {
            mDBHelper = DBhelper.getInstance(this);
        }
        if (null == devices) {
            devices = devManager.getAllDevices();
        } else {
            if (devices != devManager.getAllDevices()) {
                devices = devManager.getAllDevices();
            }
        }
    }

    /**
     * Once the handler is null, viewInfoUpdate stops posting, even though the observer stays
     * registered until onStop.
     */
    @Override
    protected void onPause() {
        mHandler = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mDataUpdater.unRegisterObserver(this);
        super.onStop();
    }

    @Override
    public void viewUpdate(int dvrId, int channel, long flag) {

    }

    /**
     * Only the month-search-done notice is handled. Here data is the days bitmask and channel is
     * the echoed channel mask, matching the fields that progressSearchDaysResult checks. mHandler
     * is read once into a local so the null check and the use see the same object.
     */
    @Override
    public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
        Handler handler = mHandler;
        if (type == PlayInfo.NetMsgSearchMonthDone.getValue() && handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = Intents.ACTION_SEARCH_CHANNEL_DAY;
            int streamType = 0;
            SearchDeviceDaysData searchDeviceDaysData = new SearchDeviceDaysData(dvrId, channel, data, flag, streamType);
            msg.obj = searchDeviceDaysData;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void viewInfoUpdate(int serviceType, int reserve1, byte[] macAddr, byte[] id, byte[] devType, byte[] devVersion, byte[] ip, byte[] netmask, byte[] gateway, byte[] devicename) {
    }

    /**
     * The day buttons are cleared even when the click is then ignored. A channel that is already
     * playing cannot be chosen. A newly chosen channel loses its old day text, and the search runs
     * only if its device is logged in.
     */
    private void progressItemClick(int groupPosition, int childPosition) {
        if (mGroupList.size() > 0) {
            mPlaybackDaysLayout.removeAllViews();
            GroupInfo groupInfo = mGroupList.get(groupPosition);
            ChildInfo childInfo = groupInfo.getListChilds().get(childPosition);
            if (!checkChannleIsPlay(childInfo.getDeviceName(), childInfo.getChannel())) {
                mChildInfo = childInfo;
                mChildInfo.setDays("");
                mExpandableAdapter.notifyDataSetChanged();
                checkLoginStatus(childInfo);
            }
        }
    }

    private void checkLoginStatusInFavorite() {
        List<ChildInfo> childInfos = mDBHelper.loadFavoriteChannels(devices);
        if (childInfos != null) {
            int size = childInfos.size();
            if (size > 0) {
                StringBuffer msgBuffer = new StringBuffer();
                boolean isNoRight = false;
                List<Dialog> dialogs = new ArrayList<Dialog>();
                for (int i = 0; i < size; i++) {
                    ChildInfo childInfo = childInfos.get(i);
                    EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
                    if (dev == null) {
                        return;
                    }
                    if (dev.isLogined() == true) {
                        String pwd = dev.getUsrPassword();
                    }
                }
                if (isNoRight == true) {
                    msgBuffer.append("");
                    msgBuffer.append(getString(R.string.msg_change_default_pwd));
                    final Dialog dialog = new Dialog(this, getString(R.string.title_notice), msgBuffer.toString(), null, getString(R.string.confirm));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    dialog.show();
                }

            }
        }
    }


    /**
     * Searches only when the device is known to devManager and logged in. Otherwise the click has
     * no further effect.
     */
    private void checkLoginStatus(ChildInfo childInfo) {
        EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
        if (dev != null) {
            if (dev.isLogined() == true) {
                String pwd = dev.getUsrPassword();
                searchMonthByTime();
            }
        }
    }


    /**
     * The header's undo button takes the same path as the back key.
     */
    private void initHeadListener() {
        mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
        mHead.setTitle(R.string.undo, R.string.title_config_device, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Finishes without calling setResult, so the caller receives Android's default canceled
     * result.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Builds one non-favourite group per device and one child per channel. For a logged-in device
     * of type DEV_TYPE_MDVR, the login response's analog channel count is passed to
     * AppUtil.getChannelName; every other device passes 0. Channels listed in the play list are
     * marked as stopped.
     */
    private void getDeviceFromManager() {
        mGroupList.clear();
        if (devices != null) {
            int devicesCount = devices.length;
            for (int i = 0; i < devicesCount; i++) {
                EyeHomeDevice eyeHomeDevice = devices[i];
                GroupInfo groupInfo = new GroupInfo(eyeHomeDevice.getDeviceName());
                groupInfo.setDvrId(eyeHomeDevice.getDvrId());

                groupInfo.setFavorite(false);
                int size = eyeHomeDevice.getChannelNum();
				int AnalogChNum = 0;
				if (null != eyeHomeDevice.getLoginRsp()) {
					if (AppUtil.getDeviceType(eyeHomeDevice) == Intents.DEV_TYPE_MDVR) {
						AnalogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
					}
				}

                for (int j = 0; j < size; j++) {
                    String name_index = AppUtil.getChannelName(this, j, AnalogChNum);
                    ChildInfo childInfo = new ChildInfo(eyeHomeDevice.getDeviceName(), name_index, j, null);
                    childInfo.setDvrId(groupInfo.getDvrId());
                    childInfo.setStop(checkChannleIsPlay(eyeHomeDevice.getDeviceName(), j));
                    groupInfo.getListChilds().add(childInfo);
                }
                mGroupList.add(groupInfo);
            }
        }
    }

    /**
     * Touches only non-favourite groups whose dvrId and device name both match the device. While
     * the device is logged in, the children are rebuilt only if their count differs from the
     * device's channel count, so a matching count keeps existing selections. A device that is not
     * logged in loses all its children.
     */
    private void refreshDevicesData(int dvrID) {
        int size = mGroupList.size();
        for (int i = 0; i < size; i++) {
            GroupInfo groupInfo = mGroupList.get(i);
            if (groupInfo.isFavorite() == false && groupInfo.getDvrId() == dvrID) {
                EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrID);
                if ((eyeHomeDevice != null) && (groupInfo.getDeviceName().equals(eyeHomeDevice.getDeviceName()))) {
                    if (eyeHomeDevice.isLogined() == true) {
                        int length = eyeHomeDevice.getChannelNum();
                        if (groupInfo.getListChilds().size() != length) {
                            groupInfo.getListChilds().clear();
                            for (int j = 0; j < length; j++) {
                                int index = j + 1;
                                String indexStr = String.valueOf(index);
                                // Zero-pads to two digits: index 9 gives "09", and 12 stays "12".
                                if (index < 10) {
                                    indexStr = "0" + index;
                                }
                                String name_index = getResources().getString(R.string.channel) + " " + indexStr;
                                ChildInfo childInfo = new ChildInfo(eyeHomeDevice.getDeviceName(), name_index, j, null);
                                childInfo.setDvrId(dvrID);
                                childInfo.setStop(checkChannleIsPlay(eyeHomeDevice.getDeviceName(), j));
                                groupInfo.getListChilds().add(childInfo);
                            }
                        }
                    } else {
                        groupInfo.getListChilds().clear();
                    }
                }
            }
        }
    }

    /**
     * Result code 200 carries a new password. It is encoded and written to dvr_usr for that device
     * and set on the device object, and then a background thread logs the device in again. Nothing
     * happens if the device name is not found.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (200 == resultCode) {
            Bundle bundle = data.getExtras();
            final String passwd = bundle.getString("passwd");
            final String deviceName = bundle.getString("devicename");
            final int channel = bundle.getInt("channel");
            String escapePasswd = AppUtil.sqliteEscape(passwd);
            String escapeDeviceName = AppUtil.sqliteEscape(deviceName);
            final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
            if (dev != null) {
                mDBHelper.getSqlDB().execSQL("update dvr_usr set usrpwd='" + AppUtil.encodeDevPwd(escapePasswd) + "' where devicename='" + escapeDeviceName + "'");
                dev.setUsrPassword(passwd);
                new Thread() {

                    @Override
                    public void run() {
                        // stop any running login thread before logging in again
                        while (dev.isLoginThreadRunning()) {
                            // The stop flag is set again on each pass, and the loop polls once a
                            // second until the old login thread reports that it has ended. An
                            // interrupt is swallowed and the wait goes on.
                            dev.setLoginThreadStop(true);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }
                        // Runs on this background thread, and only after the earlier login thread
                        // has stopped.
                        devManager.deviceLogin(dev);
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = Intents.UPDATE_PASSWORD_LOGINED;
                            Bundle data1 = new Bundle();
                            data1.putString("deviceName", deviceName);
                            data1.putInt("channel", channel);
                            msg.setData(data1);
                            mHandler.sendMessage(msg);
                            // Two UPDATE_PASSWORD_LOGINED messages are sent, so searchMonthByTime
                            // runs twice. Each run sets a new playFlay, so only the reply to the
                            // second request passes the flag check.
                            mHandler.sendEmptyMessage(Intents.UPDATE_PASSWORD_LOGINED);
                        }
                    }
                }.start();

            }
        }

    }


    /**
     * Single-channel result. Unlike progressSelDevs it carries dvrId, the real device name and the
     * channel, and it maps the alarm type in the same way.
     */
    private void sendbackResult(int dvrId, String deviceName, int channel, int day, boolean isFavorite, int streamType) {
        if (null != mExpandableAdapter) {
            mExpandableAdapter.notifyDataSetChanged();
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", deviceName);
        bundle.putInt("dvrId", dvrId);
        bundle.putInt("channel", channel);


        // map the type picker position to the alarm type mask
        int type = 255;
        int position = mTypePicker.getValue();
        if (position == 0) {
            type = 255;
        } else if (position == 1) {
            type = 1;
        } else if (position == 2) {
            type = 2;
        } else if (position == 3) {
            type = 4;
        } else if (position == 4) {
            type = 8;
        }
        bundle.putInt("alarm_type", type);
        bundle.putInt("year", mYearPicker.getValue());
        bundle.putInt("month", mMonthPicker.getValue());
        bundle.putInt("day", day);
        bundle.putBoolean("isFavorite", isFavorite);
        bundle.putInt("streamType", streamType);
        this.setResult(requestCode, new Intent().putExtras(bundle));
        RemotePlaybackSelChannelActivity.this.finish();
    }

    /**
     * Matches on a trimmed, case-insensitive device name and an exact channel number, so " Cam1"
     * matches "cam1". An empty play list always gives false.
     */
    private boolean checkChannleIsPlay(String deviceName, int channel) {
        int sizeList = mPlayVideoDataList.size();
        PlayVideoData playVideoData = null;
        if (sizeList > 0) {
            for (int j = 0; j < sizeList; j++) {
                playVideoData = mPlayVideoDataList.get(j);
                if (deviceName.trim().equalsIgnoreCase(playVideoData.getDeviceName().trim())
                        && (channel == playVideoData.getChannel())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets every day button to the normal background, highlights the tapped one and keeps it in
     * selButton. It then swaps the channel list for the type panel that holds confirm and cancel.
     */
    View.OnClickListener onPlaybackDayClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            int count = mPlaybackDaysLayout.getChildCount();
            ButtonFloatTextLayout layout = null;
            ButtonFloatText button = null;
            for(int i=0 ; i<count ; i++){
                layout = (ButtonFloatTextLayout)mPlaybackDaysLayout.getChildAt(i);
                button = layout.getButtonFloatText();
                button.setBackgroundResource(R.drawable.background_button_float_text);
            }
            selButton = (ButtonFloatText) view;
            selButton.setBackgroundResource(R.drawable.background_button_float_text_press);
            mExpandableListView.setVisibility(View.GONE);
            mPlayTypeLinearLayout.setVisibility(View.VISIBLE);
        }
    };



    /**
     * Fullscreen is used only in landscape. The layout is inflated again and initView(false)
     * rebinds it, keeping the groups, the adapter and the last search result.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isOrientationPort()){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.remoteplaybackselchannel);
        initView(false);
        super.onConfigurationChanged(newConfig);
    }

    private boolean isOrientationPort(){
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private boolean isOrientationLand(){
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }


    /**
     * Tests bit 11 of the login response's page-control value: 0x0800 gives true and 0x07FF gives
     * false. It needs a non-null login response.
     */
    public boolean checkHasSubStreamType(EyeHomeDevice dev) {
        int PageControl = dev.getLoginRsp().getPageControl();
        return ((PageControl >> 11) & 0x01) == 1;
    }

}
