/*
 * Drives the playback screen: a device and channel list, a calendar, per-window time bars, a pager
 * of playback windows, and two copies of the playback tool bar, one for the normal layout and one
 * for full screen. onActivityCreated looks up views in the activity and wires listeners. onResume
 * initialises the shared PlayVideoViewerManager with mHandler, rebuilds the window pager,
 * registers the manager with the DataUpdater and loads devices, and onStop undoes this through
 * progressStop. Clicks go through onClickListener to the manager, while results from the manager,
 * time bars and devices come back as messages that ProcessHandler dispatches into this fragment on
 * the main thread. isRegister ties the lifecycle together: a full onResume sets it, progressStop
 * clears it, a repeated onResume skips setup while it is set, and resource-id toasts are
 * suppressed while it is clear.
 */
package com.client.rxcamview.hd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.calview.CalendarLayout;
import com.client.rxcamview.calview.CalendarView;
import com.client.rxcamview.calview.Cell;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.BeepManager;
import com.client.rxcamview.hd.customadapter.ExpandableListAdapter;
import com.client.rxcamview.hd.customwigdet.DragExpandableListView;
import com.client.rxcamview.hd.customwigdet.VideoViewerLayoutGroup;
import com.client.rxcamview.hd.mediamanager.PlayVideoViewerManager;
import com.client.rxcamview.hd.timebar.TimeBarsLayout;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.client.rxcamview.viewdata.SearchDeviceDaysData;
import com.gc.materialdesign.views.ButtonIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackFragment extends Fragment {
    private static final String TAG = PlaybackFragment.class.getSimpleName();
    private CalendarLayout mCalendarLayout = null;
    private CalendarView mCalendarView = null;
    private TextView mCalendarTextView = null;
    private CheckBox mPlaybackSyncCheckBox = null;
    private TimeBarsLayout mTimeBarsLayout = null;
    /**
     * Never reassigned; getAllDevices clears and refills this same list in place, and
     * notifyDataSetChanged is called afterwards so the expandable list redraws from it.
     */
    private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
    private RelativeLayout mRxcamTitlebar;
    private RelativeLayout mMenuLayout;

    private LinearLayout mPlaybackViewScreen = null;
    private RelativeLayout mTimeBarRelativeLayout = null;
    private LinearLayout mListLinearLayout = null;
    private LinearLayout mChannelInfoLayout = null;
    private DragExpandableListView mDragExpandableListView = null;
    private ExpandableListAdapter mExpandableListAdapter = null;
    /**
     * Created in onActivityCreated and handed to the manager and the time bars so their results
     * come back here; the search timer also posts to it from its own thread.
     */
    private Handler mHandler = null;
    private BeepManager mBeepManager = null;
    private DBhelper mDBhelper = null;
    private SCDevice mScDevice = null;
    private DevicesManager mDevicesManager = null;
    private DataUpdater mDataUpdater = null;

    private PlayVideoViewerManager mPlaybackVideoViewerManager = null;

    /**
     * False until the first global layout pass has measured the time bar width; progressStop
     * resets it, so the next layout after a restart measures again and rebuilds the bars.
     */
    private boolean isSetTimeBarWidth = false;
    /**
     * Written as 0 when the device list shows in the normal layout, 1 when the list is hidden, and
     * 2 in full screen.
     */
    private int mScreenType = 0;
    /**
     * True from a full onResume until progressStop. While it is true, onResume returns early
     * without rebuilding anything. While it is false, showToast(int) stays silent.
     */
    private boolean isRegister = false;

    private ButtonIcon mFullScreenHideTimeBarBtn;
    private ButtonIcon mInFullPlayBtn, mOutFullPlayBtn;
    private ButtonIcon mFullScreenPlaybackStartBtn, mFullScreenPlaybackPauseBtn, mFullScreenPlaybackStopBtn,
            mFullScreenPlaybackCaptureBtn, mFullScreenPlaybackRecordBtn, mFullScreenPlaybackFlowBtn,
            mFullScreenPlaybackFastBtn, mFullScreenPlaybackNextFrameBtn, mFullScreenPlaybackPlayAllBtn,
            mFullScreenPlaybackStopAllBtn, mFullScreenPlaybackSoundBtn;

    private LinearLayout mFullScreenPlaybackToolBar, mPlaybackToolBar;

    private ButtonIcon mHideDeviceListBtn, mPlaybackStartBtn, mPlaybackPauseBtn, mPlaybackStopBtn, mPlaybackCaptureBtn,
            mPlaybackRecordBtn, mPlaybackFlowBtn, mPlaybackFastBtn, mPlaybackNextFrameBtn, mPlaybackPlayAllBtn,
            mPlaybackStopAllBtn, mPlaybackSoundBtn, mScaleBtn, mHideTimeBarBtn, mReduceBtn;
    private TextView mPlaybackSpeedTextView, mFullScreenPlaybackSpeedTextView;

    private View mPlaybackTimeVerticalLine;

    private ButtonIcon mPlaySearchChannelsTimeBtn;

    /**
     * Set on entering or leaving full screen; the next global layout pass re-measures the time bar
     * width, scrolls all bars to fit it, then clears the flag.
     */
    private boolean isChangeScreenSize = false;
    private DragGridViewAdapter mDragGridViewAdapter = null;

    /**
     * Lock for the search-channels-time button so only one search runs at a time; cleared by
     * ACTION_SEARCH_CHANNEL_PLAYTIME_DONE or by the periodic ACTION_DELAY_SEARCH_TIME message.
     */
    private boolean isSearchingTime = false;
    private VideoViewerLayoutGroup mPlaybackViewPager;
    /**
     * Created by startSearchTimeTask at the end of a full onResume and cancelled in onStop.
     * Because onStop also clears isRegister, the next onResume takes the full path and creates a
     * fresh timer.
     */
    private Timer mSearchTimer;

    /**
     * Passed unchanged as the type argument of every month search started by ACTION_SEARCH_DAYS;
     * nothing in this class assigns it.
     */
    private int mRecordType = 255;
    private Spinner mStreamTypeSpinner = null;
    private ArrayAdapter<String> mStreamTypeSpinnerAdapter = null;
    /**
     * Position of the selected stream-type spinner entry, 0 until the user picks one; it is read
     * when a search starts, so changing it does not affect a search already running.
     */
    private int mStreamType = 0;
    /**
     * Upper bound of the window positions that getRefreshBtnPos scans, positions 0 to 71.
     */
    private int allWindowCount = 72;
    /**
     * Measured width of the time bar layout in pixels; it is 0 until the first layout pass and is
     * re-measured on screen-size changes and on zoom clicks.
     */
    private int mNormalScreenWidth;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playback_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The handler and manager must exist before initListView, which passes both to the list
        // view and the time bars. initPlayTool must run before setDevListBtnIcon, which reads
        // mHideDeviceListBtn.
        mHandler = new ProcessHandler(this);
        mPlaybackVideoViewerManager = PlayVideoViewerManager.getInstance();
        initDevice();
        initListView();
        initDragView();
        initPlayTool();
        setDevListBtnIcon();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // A second onResume without an intervening onStop keeps the current windows, observer and
        // timer as they are.
        if (isRegister) {
            super.onResume();
            return;
        }
        // Resets sync mode before the manager is re-initialised. The checked-change listener fires
        // only if the box was checked, and then stops all windows and turns sync off.
        mPlaybackSyncCheckBox.setChecked(false);
        mPlaybackVideoViewerManager.init(mHandler, getActivity(), 1);
        initPageView();
        if (!isRegister) {
            mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
            // On the very first resume the width may still be 0 here; the global layout listener
            // rebuilds the bars once the real width is measured.
            mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
            isRegister = true;
        }
        mBeepManager.updatePrefs();

        // Reloads the device groups, redraws the list, and selects window 0 so the tool bar state
        // follows the first window.
        getAllDevices();
        mExpandableListAdapter.notifyDataSetChanged();
        mPlaybackVideoViewerManager.itemPositionClick(0);
        // Index 4 is the same index shown after a stop, a stop-all, or when the selected window is
        // idle.
        String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
        setSpeedText(strSpeed);

        startSearchTimeTask();
        super.onResume();
    }

    @Override
    public void onStop() {
        // 清理所有
        mSearchTimer.cancel();
        // false keeps the plain stop path; only a full exit passes true.
        progressStop(false);
        mPlaybackSyncCheckBox.setSelected(false);
        // initPageView refills the pager on the next full onResume, so the windows are rebuilt
        // from scratch.
        mPlaybackViewPager.removeAllViews();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Makes sure the full-screen tool bar is not left showing, both in the manager's state and
        // on screen, once the fragment is destroyed.
        if (mFullScreenPlaybackToolBar != null) {
            mPlaybackVideoViewerManager.showFullToolBar(false);
            mFullScreenPlaybackToolBar.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    /**
     * Tears down a playback session. The manager is first unregistered from the DataUpdater, and
     * only then are its windows stopped, its relay timer tasks cleared and its list destroyed.
     * Clearing isSetTimeBarWidth makes the next layout pass re-measure the bars. Calling it twice
     * is harmless for the observer part, because isRegister gates the unregister.
     */
    public void progressStop(boolean isExit) {
        isSetTimeBarWidth = false;
        if (isRegister) {
            mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
            isRegister = false;
        }
        if (isExit)// 程序完全退出需要将录像相关一并清除
            mPlaybackVideoViewerManager.exitStopAllPlayVideoViews();
        else
            mPlaybackVideoViewerManager.stopAllPlayVideoViews();
        mPlaybackVideoViewerManager.clearRelayPlayTimerTaskList();
        mPlaybackVideoViewerManager.destroyList();// destroy list
    }

    /**
     * Fetches each singleton only while its field is still null, so repeated calls keep the
     * existing instances. The DataUpdater is attached to the SCDevice only on the call that first
     * obtains it.
     */
    private void initDevice() {
        if (mBeepManager == null) {
            mBeepManager = new BeepManager(getActivity(), true);
        }
        if (mDevicesManager == null)
            mDevicesManager = DevicesManager.getInstance(getActivity());
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            mScDevice.setDataUpdater(mDataUpdater);
        }

        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }
    }

    /**
     * Looks up the calendar, sync box, device list, time bars and stream-type spinner in the
     * activity's view tree, and connects them to the manager and to this fragment's listeners.
     */
    private void initListView() {
        mCalendarLayout = (CalendarLayout)getActivity().findViewById(R.id.mycalendar);
        mCalendarView = mCalendarLayout.getMainView();
        mCalendarView.setMonthChangeListener(onMonthChangeListener);
        mCalendarLayout.setDayClickListener(OnDayClickListener);
        mCalendarTextView = (TextView)getActivity().findViewById(R.id.month);
        // Header text is the calendar's year, the localised year label, the month, then the
        // localised month label, all joined with no separators.
        mCalendarTextView.setText(mCalendarView.getYear() + getString(R.string.year) + mCalendarView.getMonth()
                + getString(R.string.month));

        mPlaybackSyncCheckBox = (CheckBox)getActivity().findViewById(R.id.playback_sync_checkbox);
        mPlaybackSyncCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);

        mPlaySearchChannelsTimeBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_search_channels_time);
        mPlaySearchChannelsTimeBtn.setOnClickListener(onClickListener);

        mPlaybackViewScreen = (LinearLayout)getActivity().findViewById(R.id.playback_view_screen);
        mListLinearLayout = (LinearLayout)getActivity().findViewById(R.id.list_linearlayout);
        mDragExpandableListView = (DragExpandableListView)getActivity().findViewById(R.id.playback_devicelist_expandble);
        // The list view is given the manager so that dragging a channel out of the list can start
        // playback in a window.
        mDragExpandableListView.setLiveVideoViewerManager(mPlaybackVideoViewerManager);
        mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mListGroups);
        mExpandableListAdapter.setFlagLiveOrPlayback(false);
        mDragExpandableListView.setAdapter(mExpandableListAdapter);
        mPlaybackVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);

        mTimeBarsLayout = (TimeBarsLayout)getActivity().findViewById(R.id.playback_progressbar);
        mTimeBarRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.playback_progressbar_layout);
        // The time bars post their messages to mHandler, which is why ProcessHandler handles
        // time-bar events such as MSG_DRAG_STOP.
        mTimeBarsLayout.initTimeBarsLayout(mHandler, mPlaybackVideoViewerManager);

        ViewTreeObserver vto = mTimeBarsLayout.getViewTreeObserver();
        // The listener stays attached and runs on every layout pass, but it only acts on the first
        // pass after setup and on the pass right after a full-screen switch.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isSetTimeBarWidth) {
                    mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
                    isSetTimeBarWidth = true;
                    mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
                } else if (isChangeScreenSize) {
                    mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
                    // After a size change the existing bars are scrolled to the new width instead
                    // of being rebuilt.
                    mTimeBarsLayout.scrollAllTimeBar(mNormalScreenWidth, true);
                    isChangeScreenSize = false;
                }
            }
        });

        mPlaybackVideoViewerManager.setmTimeBarsLayout(mTimeBarsLayout);

        mStreamTypeSpinner = (Spinner)getActivity().findViewById(R.id.streamtype_spinner);
        mStreamTypeSpinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.playback_streamType));
        mStreamTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStreamTypeSpinner.setAdapter(mStreamTypeSpinnerAdapter);

        mStreamTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Only stores the position; searchPlayTimeByChannel, ACTION_SEARCH_DAYS and the
                // play-time detail search read it later.
                mStreamType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mChannelInfoLayout = (LinearLayout)getActivity().findViewById(R.id.channel_info_layout);
        mPlaybackTimeVerticalLine = getActivity().findViewById(R.id.playback_verticalline);
    }

    /**
     * Chooses the closed icon when the device list is GONE and the open icon otherwise; called
     * after every change to the list's visibility.
     */
    private void setDevListBtnIcon() {
        if (mListLinearLayout.getVisibility() == View.GONE)
            mHideDeviceListBtn.getIcon().setImageResource(R.drawable.live_dev_list_close);
        else
            mHideDeviceListBtn.getIcon().setImageResource(R.drawable.live_dev_list_open);
    }

    /**
     * Searches the recorded days of the month the calendar currently shows, not the month of any
     * playing window.
     */
    private void searchDays(String deviceName, int channel, int type, int streamType) {
        mPlaybackVideoViewerManager.searchDays(deviceName, channel, mCalendarView.getYear(), mCalendarView.getMonth(),
                type, streamType);
    }

    /**
     * All windows are stopped first so that sync mode never changes while they are playing. When
     * sync is turned on, the count of played windows is taken before setSync(true), so the sync
     * group matches what was playing. Playback of all windows resumes only if every window counts
     * as played.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            stopPlayVideo(true);
            if (isChecked) {
                mPlaybackVideoViewerManager.setCountSyncPlay(mPlaybackVideoViewerManager.getAllVideoViewPlayedCount());
                mPlaybackVideoViewerManager.setSync(true);
            } else {
                mPlaybackVideoViewerManager.setSync(false);
            }
            if (mPlaybackVideoViewerManager.checkAllVideoViewIsPlayed()) {
                remusePlayVideo(true, false);
            }
            mDragExpandableListView.setSync(isChecked);
        }
    };

    /**
     * Clears the recorded-day marks of the newly shown month until an
     * ACTION_SEARCH_DEVICE_DAYS_IN_MONTH message fills them again, then updates the header text.
     */
    CalendarView.OnMonthChangeListener onMonthChangeListener = new CalendarView.OnMonthChangeListener() {

        @Override
        public void onMonthChanged() {
            int searchYear = mCalendarView.getYear();
            int searchMonth = mCalendarView.getMonth();
            mCalendarView.setMonthData(0);
            mCalendarTextView.setText(searchYear + getString(R.string.year) + searchMonth + getString(R.string.month));
        }
    };

    /**
     * A picked day is not acted on here; searchPlayTimeByChannel reads it later through the
     * calendar's touched cell.
     */
    CalendarLayout.OnDayClickListener OnDayClickListener = new CalendarLayout.OnDayClickListener() {
        @Override
        public void onDayClick() {
        }
    };

    /**
     * Caches the title bar, the menu, and both tool bars, which the full-screen switches show and
     * hide as a set.
     */
    private void initDragView() {
        mRxcamTitlebar = (RelativeLayout)getActivity().findViewById(R.id.rxcam_titlebar);
        mMenuLayout = (RelativeLayout)getActivity().findViewById(R.id.menu_layout);
        mFullScreenPlaybackToolBar = (LinearLayout)getActivity().findViewById(R.id.full_screen_playback_tool_bar);
        mPlaybackToolBar = (LinearLayout)getActivity().findViewById(R.id.playback_tool_bar);
    }

    /**
     * Rebuilds the window pager on every full onResume. The pager shows 4 windows, and a new
     * adapter carries the refresh-button listeners. The full-screen page width is the display
     * width in pixels.
     */
    private void initPageView() {
        mPlaybackViewPager = (VideoViewerLayoutGroup)getActivity().findViewById(R.id.pager);
        mPlaybackViewPager.removeAllViews();
        mPlaybackViewPager.setmShowViews(4);

        mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), onLiveRefreshBtnTouchListener,
                onLiveRefreshBtnClickListener);
        mPlaybackVideoViewerManager.initViewPager(mPlaybackViewPager, mDragGridViewAdapter);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mPlaybackViewPager.setmFullViewPageWidth(metric.widthPixels);
    }

    /**
     * Every tool button on both tool bars shares onClickListener, which dispatches by view id, so
     * each normal button and its full-screen twin trigger the same action.
     */
    private void initPlayTool() {
        mHideDeviceListBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_hide_devicelist_btn);
        mHideDeviceListBtn.setOnClickListener(onClickListener);

        mPlaybackStartBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_start_btn);
        mPlaybackStartBtn.setOnClickListener(onClickListener);
        mPlaybackPauseBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_pause_btn);
        mPlaybackPauseBtn.setOnClickListener(onClickListener);
        mPlaybackStopBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_stop_btn);
        mPlaybackStopBtn.setOnClickListener(onClickListener);
        mPlaybackCaptureBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_capture_btn);
        mPlaybackCaptureBtn.setOnClickListener(onClickListener);
        mPlaybackRecordBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_record_btn);
        mPlaybackRecordBtn.setOnClickListener(onClickListener);
        mPlaybackFlowBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_flow_btn);
        mPlaybackFlowBtn.setOnClickListener(onClickListener);
        mPlaybackFastBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_fast_btn);
        mPlaybackFastBtn.setOnClickListener(onClickListener);
        mPlaybackNextFrameBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_next_frame_btn);
        mPlaybackNextFrameBtn.setOnClickListener(onClickListener);
        mPlaybackPlayAllBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_playall_btn);
        mPlaybackPlayAllBtn.setOnClickListener(onClickListener);
        mPlaybackStopAllBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_stopall_btn);
        mPlaybackStopAllBtn.setOnClickListener(onClickListener);
        mInFullPlayBtn = (ButtonIcon)getActivity().findViewById(R.id.in_fullplay_screen_btn);
        mInFullPlayBtn.setOnClickListener(onClickListener);
        mPlaybackSoundBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_sound_btn);
        mPlaybackSoundBtn.setOnClickListener(onClickListener);
        mScaleBtn = (ButtonIcon)getActivity().findViewById(R.id.scale_button);
        mScaleBtn.setOnClickListener(onClickListener);
        mReduceBtn = (ButtonIcon)getActivity().findViewById(R.id.reduce_button);
        mReduceBtn.setOnClickListener(onClickListener);

        mPlaybackSpeedTextView = (TextView)getActivity().findViewById(R.id.playback_speed_text);
        // Both speed labels start empty; onResume then sets them from the manager.
        mPlaybackSpeedTextView.setText("");

        mHideTimeBarBtn = (ButtonIcon)getActivity().findViewById(R.id.playback_hide_timebar_btn);
        mHideTimeBarBtn.setOnClickListener(onClickListener);

        mFullScreenPlaybackStartBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_start_btn);
        mFullScreenPlaybackStartBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackPauseBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_pause_btn);
        mFullScreenPlaybackPauseBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackStopBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_stop_btn);
        mFullScreenPlaybackStopBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackCaptureBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_capture_btn);
        mFullScreenPlaybackCaptureBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackRecordBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_record_btn);
        mFullScreenPlaybackRecordBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackFlowBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_flow_btn);
        mFullScreenPlaybackFlowBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackFastBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_fast_btn);
        mFullScreenPlaybackFastBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackNextFrameBtn = (ButtonIcon)getActivity().findViewById(
                R.id.fullscreen_playback_next_frame_btn);
        mFullScreenPlaybackNextFrameBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackPlayAllBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_playall_btn);
        mFullScreenPlaybackPlayAllBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackStopAllBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_stopall_btn);
        mFullScreenPlaybackStopAllBtn.setOnClickListener(onClickListener);
        mOutFullPlayBtn = (ButtonIcon)getActivity().findViewById(R.id.out_fullplay_screen_btn);
        mOutFullPlayBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackSoundBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_sound_btn);
        mFullScreenPlaybackSoundBtn.setOnClickListener(onClickListener);
        mFullScreenPlaybackSpeedTextView = (TextView)getActivity().findViewById(R.id.fullscreen_playback_speed_text);
        mFullScreenPlaybackSpeedTextView.setText("");

        mFullScreenHideTimeBarBtn = (ButtonIcon)getActivity().findViewById(R.id.fullscreen_playback_hide_timebar_btn);
        mFullScreenHideTimeBarBtn.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Actions that change a button icon or the speed text update the normal and
            // full-screen copies together so the two tool bars never disagree.
            int id = v.getId();
            if (id == R.id.playback_hide_devicelist_btn) {
                if (mListLinearLayout.isShown()) {
                    mListLinearLayout.setVisibility(View.GONE);
                    // The show type is set to 0 in both branches; only mScreenType and the list's
                    // visibility differ.
                    mPlaybackVideoViewerManager.setShowType(0);
                    mScreenType = 1;
                } else {
                    mListLinearLayout.setVisibility(View.VISIBLE);
                    mPlaybackVideoViewerManager.setShowType(0);
                    mScreenType = 0;
                }
                setDevListBtnIcon();
            } else if (id == R.id.playback_start_btn || id == R.id.fullscreen_playback_start_btn) {
                // Resumes only the selected window; the second argument does not change what
                // remusePlayVideo does.
                remusePlayVideo(false, true);
            } else if (id == R.id.playback_pause_btn || id == R.id.fullscreen_playback_pause_btn) {
                pausePlayVideo(false);
            } else if (id == R.id.playback_stop_btn || id == R.id.fullscreen_playback_stop_btn) {
                stopPlayVideo(false);
            } else if (id == R.id.playback_capture_btn || id == R.id.fullscreen_playback_capture_btn) {
                mPlaybackVideoViewerManager.doSnapCapture(mBeepManager);
            } else if (id == R.id.playback_record_btn || id == R.id.fullscreen_playback_record_btn) {
                mPlaybackVideoViewerManager.doRecord();
            } else if (id == R.id.playback_flow_btn || id == R.id.fullscreen_playback_flow_btn) {
                // videoPlayFF(false) slows down and videoPlayFF(true) speeds up; each returns the
                // label for the new speed, which both speed texts then show.
                String strSpeed = mPlaybackVideoViewerManager.videoPlayFF(false);
                setSpeedText(strSpeed);
            } else if (id == R.id.playback_fast_btn || id == R.id.fullscreen_playback_fast_btn) {
                String strSpeed = mPlaybackVideoViewerManager.videoPlayFF(true);
                setSpeedText(strSpeed);
            } else if (id == R.id.playback_next_frame_btn || id == R.id.fullscreen_playback_next_frame_btn) {
                // A result of 1 means a single frame was stepped; any other result leaves the
                // speed text unchanged.
                int res = mPlaybackVideoViewerManager.playSingleFrame();
                if (res == 1) {
                    mFullScreenPlaybackSpeedTextView.setText(R.string.msg_sing_fram);
                    mPlaybackSpeedTextView.setText(R.string.msg_sing_fram);
                }
            } else if (id == R.id.playback_playall_btn || id == R.id.fullscreen_playback_playall_btn) {
                // Does nothing while the current page holds a paused relayed window, so that
                // window is not restarted by play-all.
                if (mPlaybackVideoViewerManager.isExistPauseRelayedVideoViewInCurrPage()) {
                    return;
                }
                mPlaybackVideoViewerManager.rePlayAllVideo();
                mPlaybackPlayAllBtn.getIcon().setImageResource(R.drawable.live_stop_all_replay);
                mFullScreenPlaybackPlayAllBtn.getIcon().setImageResource(R.drawable.live_stop_all_replay);
            } else if (id == R.id.playback_stopall_btn || id == R.id.fullscreen_playback_stopall_btn) {
                PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(mPlaybackVideoViewerManager
                        .getCurrPosition());
                // The speed text is reset before the stop, and only if the selected window was
                // actually playing.
                if (playVideoData.isPlayed() && playVideoData.isUsed()) {
                    String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
                    setSpeedText(strSpeed);
                }
                // Stops every window but keeps its play data.
                mPlaybackVideoViewerManager.stopAllVideosNotResetData();
            } else if (id == R.id.in_fullplay_screen_btn) {
                // Switches to full screen by hiding the list, title bar, menu, normal tool bar and
                // time bars. Setting isChangeScreenSize makes the next layout pass rescale the
                // time bars. The current page is then re-laid out with the full-screen page width.
                mPlaybackVideoViewerManager.showFullToolBar(true);
                mListLinearLayout.setVisibility(View.GONE);
                mRxcamTitlebar.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.GONE);
                mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
                mPlaybackToolBar.setVisibility(View.GONE);
                mTimeBarRelativeLayout.setVisibility(View.GONE);
                mScreenType = 2;
                isChangeScreenSize = true;
                setDevListBtnIcon();
                mPlaybackViewPager.setCurrentItem(mPlaybackViewPager.getCurrentItem(),
                        mPlaybackViewPager.getmFullViewPageWidth());
            } else if (id == R.id.out_fullplay_screen_btn) {
                // Mirror of the full-screen branch: restores every hidden part and re-lays out the
                // current page with the normal page width.
                mPlaybackVideoViewerManager.showFullToolBar(false);
                mListLinearLayout.setVisibility(View.VISIBLE);
                mRxcamTitlebar.setVisibility(View.VISIBLE);
                mMenuLayout.setVisibility(View.VISIBLE);
                mFullScreenPlaybackToolBar.setVisibility(View.GONE);
                mPlaybackToolBar.setVisibility(View.VISIBLE);
                mTimeBarRelativeLayout.setVisibility(View.VISIBLE);
                mScreenType = 0;
                isChangeScreenSize = true;
                setDevListBtnIcon();
                mPlaybackViewPager.setCurrentItem(mPlaybackViewPager.getCurrentItem(),
                        mPlaybackViewPager.getmNormalViewPageWidth());
            } else if (id == R.id.playback_hide_timebar_btn || id == R.id.fullscreen_playback_hide_timebar_btn) {
                // The arrow points up while the time bars are hidden and down while they are
                // shown, on both tool bars.
                if (mTimeBarRelativeLayout.isShown()) {
                    mTimeBarRelativeLayout.setVisibility(View.GONE);
                    mHideTimeBarBtn.getIcon().setImageResource(R.drawable.device_arrow_up);
                    mFullScreenHideTimeBarBtn.getIcon().setImageResource(R.drawable.device_arrow_up);
                } else {
                    mTimeBarRelativeLayout.setVisibility(View.VISIBLE);
                    mHideTimeBarBtn.getIcon().setImageResource(R.drawable.device_arrow_down);
                    mFullScreenHideTimeBarBtn.getIcon().setImageResource(R.drawable.device_arrow_down);
                }
            } else if (id == R.id.reduce_button) {
                // Both zoom buttons re-measure the width first, because the bars may have been
                // resized since the last layout pass; the third argument is true for reduce and
                // false for scale.
                mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
                mTimeBarsLayout.resetUserType(mNormalScreenWidth, true, true);
            } else if (id == R.id.scale_button) {
                mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
                mTimeBarsLayout.resetUserType(mNormalScreenWidth, true, false);
            } else if (id == R.id.playback_sound_btn || id == R.id.fullscreen_playback_sound_btn) {
                mPlaybackVideoViewerManager.setSound();
            } else if (id == R.id.playback_search_channels_time) {
                // Presses made while a search is pending are ignored until the lock is released.
                if (!isSearchingTime) {
                    mPlaybackVideoViewerManager.searchSelectChannelTime();
                    isSearchingTime = true;
                }
            }
        }
    };

    View.OnClickListener onLiveRefreshBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Maps the button's tag to its window position; a tag with no match gives -1, which is
            // passed on unchanged.
            int tag = (Integer)view.getTag();
            int pos = getRefreshBtnPos(tag);
            mPlaybackVideoViewerManager.refreshRelayModeVideo(pos);
        }
    };

    View.OnTouchListener onLiveRefreshBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Selects the touched window on ACTION_DOWN and returns false so the touch is not
            // consumed, letting the click listener still fire on release.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                int tag = (Integer)view.getTag();
                int pos = getRefreshBtnPos(tag);
                mPlaybackVideoViewerManager.onDragMultiViewListener.itemPositionClick(pos);
            }
            return false;
        }
    };

    /**
     * Linear scan over adapter positions 0 to allWindowCount - 1, comparing each window's
     * refresh-button tag with the given one. For example, a tag held by the window at position 5
     * returns 5, and a tag found in none of the 72 positions returns -1. Each tag compared must be
     * an Integer.
     */
    public int getRefreshBtnPos(int tag) {
        int i;
        for (i = 0; i < allWindowCount; i++) {
            VideoViewerLayout videoViewLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
            if ((Integer)videoViewLayout.getVideoViewer().getmLiveRefreshBtn().getTag() == tag) {
                break;
            }
        }

        if (i >= allWindowCount)
            return -1;

        return i;
    }

    long lastClick;

    /**
     * Handles a mutex-playback message. If every window of that DVR is played, it looks up the
     * window for the DVR, channel and flag and, when one exists, stops all windows of that device
     * and shows the mutex toast. The speed text is reset first only if that window is the selected
     * one and is playing. A negative position leaves everything as it was.
     */
    public void progressManyOpteration(PlayVideoData object) {
        if (mPlaybackVideoViewerManager.checkAllVideoViewIsPlayedByDvrId(object.getDvrId())) {
            int pos = mPlaybackVideoViewerManager.getPlayVideoDataPos(object.getDvrId(), object.getChannel(),
                    object.getFlag());
            if (pos >= 0) {
                PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(pos);
                if (pos == mPlaybackVideoViewerManager.getCurrPosition() && playVideoData.isPlayed()
                        && playVideoData.isUsed()) {
                    String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
                    setSpeedText(strSpeed);
                }
                mPlaybackVideoViewerManager.stopAllPlayVideoViewsInDev(playVideoData.getDvrId());
                if (pos == mPlaybackVideoViewerManager.getCurrPosition()) {
                }
                showToast(R.string.msg_mutex_playback);
            }
        }
    }

    /**
     * Resumes playback through the manager, then refreshes both speed labels with the label for
     * index 4.
     */
    private void remusePlayVideo(boolean isPlayAll, boolean isClickPlayBtn) {
        mPlaybackVideoViewerManager.resumePlayVideo(isPlayAll);
        String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
        setSpeedText(strSpeed);
    }

    private void pausePlayVideo(boolean isPlayAll) {
        // A result of 1 means the pause took effect and the pause text is shown; the pause icons
        // are set either way.
        if (mPlaybackVideoViewerManager.pausePlayVideo(isPlayAll) == 1) {
            String strSpeed = getString(R.string.msg_pause);
            setSpeedText(strSpeed);
        }
        mPlaybackPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
        mFullScreenPlaybackPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
    }

    private void stopPlayVideo(boolean isStopAll) {
        // The speed text is reset only when the manager reports that something was stopped.
        if (mPlaybackVideoViewerManager.stopPlayVideo(isStopAll)) {
            String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
            setSpeedText(strSpeed);
        }
    }

    /**
     * Called after a stream opens. The speed text changes only when the opened stream belongs to
     * the selected window, matched by DVR id and channel, and that window is not paused. A null
     * current window leaves the text as it was.
     */
    private void setPauseBtnIconPause(int dvrId, int channel) {
        PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(mPlaybackVideoViewerManager
                .getCurrPosition());
        if (playVideoData != null && playVideoData.getDvrId() == dvrId && playVideoData.getChannel() == channel
                && !playVideoData.isPause()) {
            String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
            setSpeedText(strSpeed);
        }
    }

    private void setSpeedText(String speed) {
        mFullScreenPlaybackSpeedTextView.setText(speed);
        mPlaybackSpeedTextView.setText(speed);
    }

    /**
     * Sets the tool bar for the window at this position. A played and paused window in use shows
     * the single-frame text or the pause text at speed index 4, and its speed label at any other
     * index. Stopped windows and windows not in use show their speed label. Played windows also
     * set the sound icon from the manager's audio state. A null or unplayed window shows sound off
     * and the index-4 label.
     */
    private void setPlayBackSelView(int position) {
        PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
        if (playVideoData != null && playVideoData.isPlayed()) {
            String strSpeed;
            if (playVideoData.isPause() || playVideoData.isStop()) {
                if (playVideoData.isUsed() && playVideoData.isPause()) {
                    if (playVideoData.getPlaySpeedIndex() == 4) {
                        if (playVideoData.isSingleFrame())
                            strSpeed = getString(R.string.msg_sing_fram);
                        else
                            strSpeed = getString(R.string.msg_pause);
                    } else {
                        strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
                    }
                    setSpeedText(strSpeed);
                } else {
                    strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
                }
                setSpeedText(strSpeed);
            } else {
                strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
                setSpeedText(strSpeed);
            }
            if (mPlaybackVideoViewerManager.isOpenAudio()) {
                setSound(0);
            } else {
                setSound(1);
            }
        } else {
            setSound(1);
            String strSpeed = mPlaybackVideoViewerManager.getSpeedInfo(4);
            setSpeedText(strSpeed);
        }
    }

    // type 0 shows the sound as on, anything else as off
    private void setSound(int type) {
        if (type == 0) {
            mPlaybackSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
            mFullScreenPlaybackSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
        } else {
            mPlaybackSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
            mFullScreenPlaybackSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
        }
    }

    /**
     * Starts the day search for one window. Asking for stream type 1 on a device without a
     * sub-stream shows a toast instead. With no day picked, the shared counter is decremented and
     * the toast appears only when it reaches 0, so several windows checked together give one
     * toast: 3 windows count 3, 2, 1, 0 and only the third shows it. In both failure cases the
     * window is stopped only if it is not merely showing time.
     */
    private void searchPlayTimeByChannel(int position, int streamType) {
        PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
        if (playVideoData != null) {
            EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            if (streamType == 1 && !mPlaybackVideoViewerManager.checkHasSubStreamType(dev)) {
                showToast(R.string.playback_no_substream_record);
                if (playVideoData != null && playVideoData.isNotOnlyShowTime()) {
                    mPlaybackVideoViewerManager.stopPlayVideoView(position, false, true, true);
                }
            } else {
                Cell mCurrDayCell = mCalendarView.getmTouchedCell();
                if (mCurrDayCell == null) {
                    mPlaybackVideoViewerManager.mSelVideosNumForCheckDate--;
                    if (mPlaybackVideoViewerManager.mSelVideosNumForCheckDate == 0)
                        showToast(R.string.not_select_date);
                    if (playVideoData != null && playVideoData.isNotOnlyShowTime()) {
                        mPlaybackVideoViewerManager.stopPlayVideoView(position, false, true, true);
                    }
                } else {
                    // The previous date is saved before the picked day overwrites it, so the
                    // window keeps both dates.
                    playVideoData.setOldYear(playVideoData.getYear());
                    playVideoData.setOldMonth(playVideoData.getMonth());
                    playVideoData.setOldDay(playVideoData.getDay());
                    playVideoData.setYear(mCurrDayCell.getYear());
                    playVideoData.setMonth(mCurrDayCell.getMonth());
                    playVideoData.setDay(mCurrDayCell.getDayOfMonth());
                    // 清除buf中对应通道记录日期信息
                    mPlaybackVideoViewerManager.delSelectVideoOneDayInfo(playVideoData.getChannel());
                    // The check above uses the streamType argument but the search uses
                    // mStreamType; the handler passes mStreamType for both, so they agree on that
                    // path.
                    mPlaybackVideoViewerManager.searchDay(position, mCurrDayCell.getYear(), mCurrDayCell.getMonth(),
                            mCurrDayCell.getDayOfMonth(), mStreamType);
                }
            }
        }
    }

    /**
     * Flag 0 shows the idle record icon; any other value shows the recording icon, on both tool
     * bars.
     */
    private void setRecordBtnImage(int flag) {
        if (flag == 0) {
            mPlaybackRecordBtn.getIcon().setImageResource(R.drawable.record);
            mFullScreenPlaybackRecordBtn.getIcon().setImageResource(R.drawable.record);
        } else {
            mPlaybackRecordBtn.getIcon().setImageResource(R.drawable.record_on);
            mFullScreenPlaybackRecordBtn.getIcon().setImageResource(R.drawable.record_on);
        }
    }

    /**
     * Toggles the full-screen tool bar, for example when a window is tapped in full screen.
     */
    private void setToolBarState() {
        if (mFullScreenPlaybackToolBar.isShown())
            mFullScreenPlaybackToolBar.setVisibility(View.GONE);
        else
            mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
    }

    /**
     * Silent while isRegister is false, so results that arrive after progressStop do not pop up.
     * The String overload below has no such gate.
     */
    private void showToast(int resId) {
        if (isRegister) {
            CustomToast.makeText(getActivity(), resId, 2000, 0).show();
        }
    }

    private void showToast(String res) {
        CustomToast.makeText(getActivity(), res, 2000, 0).show();
    }

    private void stopRelayVideoViews(Bundle data) {
        // The bundle carries the device id under the key "ddnsid"; the manager stops the relayed
        // playback tasks for that id.
        String ddnsid = data.getString("ddnsid");
        mPlaybackVideoViewerManager.stopRelayPlayVideoInTask(ddnsid);
    }

    /**
     * After a password change succeeds, the new password is stored for the device and the original
     * drop is replayed with the bundle's channel, count, position and show-time flag. The type
     * argument is -1.
     */
    private void updatePasswdSuccessful(Bundle data) {
        showToast(R.string.msg_change_password_success);
        String passwd = data.getString("passwd");
        String deviceName = data.getString("deviceName");
        int channel = data.getInt("channel");
        int count = data.getInt("count");
        int position = data.getInt("position");
        boolean isNotOnlyShowTime = data.getBoolean("isNotOnlyShowTime");
        mPlaybackVideoViewerManager.updatePasswdByDeviceName(deviceName, passwd);
        mPlaybackVideoViewerManager.onViewStopDrag(deviceName, channel, count, position, -1, isNotOnlyShowTime);
    }

    /**
     * Reads devices from the in-memory manager first and, only if it returns null, loads them from
     * the database and caches them. Each device becomes one group named after it, with its channel
     * rows loaded from the database; a null or empty channel list gives a group with no children.
     * If both sources return null, the list stays empty.
     */
    private void getAllDevices() {
        String deviceName = null;
        int channels = 0;
        mListGroups.clear();
        EyeHomeDevice[] eyeHomeDevices = mDevicesManager.getAllDevices();
        if (eyeHomeDevices == null) {
            eyeHomeDevices = mDBhelper.getAllDevices();
            mDevicesManager.insertDevices(eyeHomeDevices);
        }
        if (eyeHomeDevices != null) {
            for (int i = 0, size = eyeHomeDevices.length; i < size; i++) {
                deviceName = eyeHomeDevices[i].getDeviceName();
                channels = eyeHomeDevices[i].getChannelNum();
                GroupInfo listGroup = new GroupInfo(deviceName);
                List<ChildInfo> childInfos = mDBhelper.loadChannelInfo(deviceName, channels);
                if (childInfos != null && childInfos.size() > 0) {
                    listGroup.getListChilds().addAll(childInfos);
                }
                mListGroups.add(listGroup);
            }
        }
    }

    /**
     * Rebuilds the device list on every status intent. On a connect or login failure, the failed
     * device's group is collapsed, but only when dvrId is positive and the device is found. The
     * adapter is notified in every case.
     */
    public void progressReceive(Intent intent) {
        getAllDevices();
        Bundle data = intent.getExtras();
        int dvrId = data.getInt("dvrId");
        int status = data.getInt("status");
        if (status == PlayInfo.NetMsgConnectFail.getValue() || status == PlayInfo.NetMsgLoginFail.getValue()) {
            int groupPos = -1;
            if (dvrId > 0) {
                groupPos = mDevicesManager.getEyeHomeDeviceInPos(dvrId);
            }
            if (groupPos > -1)
                mDragExpandableListView.collapseGroup(groupPos);
        }
        mExpandableListAdapter.notifyDataSetChanged();
    }

    public void playVideoByNotification(String deviceName, String channel, long playTime, int type) {
        // The channel arrives as text and is parsed with Integer.parseInt, which throws
        // NumberFormatException for non-numeric input.
        int channelNum = Integer.parseInt(channel);
        mPlaybackVideoViewerManager.setPushPlayTime(playTime);
        // The calendar's touched cell is set from the push time, so the day search started for
        // this window uses that day.
        mCalendarView.setmTouchedCell(playTime);
        playWindowInit();
        // Opens one window at position 0 with the notification's type; the final true marks it as
        // a real playback rather than a time-only view.
        mPlaybackVideoViewerManager.onViewStopDrag(deviceName, channelNum, 1, 0, type, true);
    }

    /**
     * Enters full screen much like the in-full-play button. Unlike it, this does not set
     * isChangeScreenSize.
     */
    private void playWindowInit() {
        mPlaybackVideoViewerManager.showFullToolBar(true);
        // Show type 3 is used only here; the list toggle uses 0.
        mPlaybackVideoViewerManager.setShowType(3);
        mListLinearLayout.setVisibility(View.GONE);
        mRxcamTitlebar.setVisibility(View.GONE);
        mMenuLayout.setVisibility(View.GONE);
        mPlaybackVideoViewerManager.showFullToolBar(true);
        mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
        mPlaybackToolBar.setVisibility(View.GONE);
        mScreenType = 2;
        mTimeBarRelativeLayout.setVisibility(View.GONE);
        mHideTimeBarBtn.getIcon().setImageResource(R.drawable.device_arrow_down);
        mFullScreenHideTimeBarBtn.getIcon().setImageResource(R.drawable.device_arrow_down);
        // Switches the pager to the mode given by the first argument before the notification's
        // window is opened.
        mPlaybackVideoViewerManager.selectedModeAndRefreshViews(1, false, false, false);
        setDevListBtnIcon();
    }

    /**
     * Each call creates a new Timer whose task starts at once and repeats every 5000 ms. The task
     * runs on the timer's thread, so it clears the lock by posting a message to the main-thread
     * handler instead of touching the view state itself. For example, a search started right after
     * a tick is released within at most 5 seconds.
     */
    private void startSearchTimeTask() {
        mSearchTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isSearchingTime) {
                    // releases the search lock every few seconds in case a search never answers
                    mHandler.sendEmptyMessage(Intents.ACTION_DELAY_SEARCH_TIME);
                }

            }
        };
        mSearchTimer.schedule(task, 0, 5000);
    }

    /**
     * Static and holding the fragment only weakly, so queued messages do not keep a destroyed
     * fragment in memory; messages that arrive after the fragment is collected are dropped. It is
     * built with the no-argument Handler constructor in onActivityCreated, so it runs on that
     * thread's looper, the main thread.
     */
    static class ProcessHandler extends Handler {
        WeakReference<PlaybackFragment> mWeakReference;

        public ProcessHandler(PlaybackFragment playbackView) {
            mWeakReference = new WeakReference<PlaybackFragment>(playbackView);
        }

        @Override
        public void handleMessage(Message msg) {
            final Bundle updataData = msg.getData();
            final PlaybackFragment mPlaybackView = mWeakReference.get();
            if (mPlaybackView == null) {
                return;
            }
            switch (msg.what) {
            case Intents.ACTION_UPDATE_PASSWD_SUCCESSFUL:
                mPlaybackView.updatePasswdSuccessful(msg.getData());
                break;
            case Intents.ACTION_USER_NO_RIGHT:
                mPlaybackView.showToast(R.string.msg_no_authority);
                break;
            case Intents.ACTION_USE_CHANNEL_NO_RIGHT:
                mPlaybackView.showToast(R.string.channel_authority_limited);
                break;
            case Intents.ACTION_VIEWPAGE_NOT_SCROLL:
                mPlaybackView.mPlaybackVideoViewerManager.stopViewPagerScorll(false);
                break;
            case Intents.ACTION_VIEWPAGE_SCROLL:
                mPlaybackView.mPlaybackVideoViewerManager.stopViewPagerScorll(true);
                break;
            // The manager marks the window as opened first, and only then is the speed text
            // refreshed for it.
            case Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS:
                PlayVideoData playVideoData = (PlayVideoData)msg.obj;
                if (playVideoData != null) {
                    mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewSuccessful(playVideoData);
                    mPlaybackView.setPauseBtnIconPause(playVideoData.getDvrId(), playVideoData.getChannel());
                }
                break;
            case Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL:
                playVideoData = (PlayVideoData)msg.obj;
                if (playVideoData != null)
                    mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewFail(playVideoData, true);
                break;
            // Another playback of the same device conflicts with this one.
            case Intents.NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK:
                playVideoData = (PlayVideoData)msg.obj;
                if (playVideoData != null)
                    mPlaybackView.progressManyOpteration(playVideoData);
                break;
            case Intents.ACTION_REFRESH_VIDEO_VIEW:
                playVideoData = (PlayVideoData)msg.obj;
                if (playVideoData != null)
                    mPlaybackView.mPlaybackVideoViewerManager.startRender(playVideoData);
                break;
            case Intents.ACTION_SNAPSHOT_TOAST:
                mPlaybackView.showToast(R.string.msg_screenshot_save_succeed);
                mPlaybackView.mPlaybackVideoViewerManager.hideImageAfterSnapshot(msg.getData().getInt("currPosition"));
                break;
            case Intents.ACTION_RECORD_DONE:
                mPlaybackView.showToast(R.string.record_done);
                break;
            case Intents.ACTION_NO_SDCARD_TOAST:
                mPlaybackView.showToast(R.string.no_sdcard);
                break;
            case Intents.ACTION_STOP_RELAY_VIDEO_TOAST:
                mPlaybackView.showToast(R.string.msg_relay);
                break;
            case Intents.ACTION_STOP_ALL_VIDEOS:
                mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViews();
                break;
            case TimeBarHorizontalScrollView.MSG_DRAG_STOP:
                final int pos = msg.arg1;
                // dragStopToPlay runs on a new background thread, so reopening the stream at the
                // dragged position does not block the main thread; arg1 is copied into a final
                // local for the thread.
                new Thread() {
                    @Override
                    public void run() {
                        mPlaybackView.mPlaybackVideoViewerManager.dragStopToPlay(pos);
                    }
                }.start();
                break;
            case Intents.ACTION_STOP_RELAY_VIDEO:
                mPlaybackView.stopRelayVideoViews(msg.getData());
                break;
            case Intents.ACTION_REFRESH_TIME_BAR:
                // arg1 selects the bar and the bundle's "timestamp" gives the time to move it to.
                long timestamp = updataData.getLong("timestamp");
                mPlaybackView.mTimeBarsLayout.refreshTimeBarForEachSec(timestamp, msg.arg1);
                break;
            case Intents.ACTION_REFRESH_PLAYBACKTIME_BARS:
                mPlaybackView.mPlaybackVideoViewerManager.refreshTimeBarsTimeForEachSec(msg.arg1);
                break;
            case Intents.ACTION_RESET_PROGRESSDRAG:
                mPlaybackView.mPlaybackVideoViewerManager.resetProgreeDrag(msg.arg1);
                break;
            case Intents.ACTION_REFRESH_TIME_BAR_BY_TIME:
                mPlaybackView.mTimeBarsLayout.buildTimeBarByTime(msg.arg1);
                // If the rebuilt bar belongs to the selected window, that window is selected again
                // so the tool bar picks up its new state.
                if (msg.arg1 == mPlaybackView.mPlaybackVideoViewerManager.getCurrPosition()) {
                    mPlaybackView.mPlaybackVideoViewerManager.itemPositionClick(msg.arg1);
                }
                break;
            case Intents.ACTION_STOPALL_PLAY_VIDEOS:
                // arg1 here is a DVR id; -1 is skipped, and otherwise every window of that device
                // is stopped before the device is logged out.
                if (msg.arg1 > -1) {
                    mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViewsInDev(msg.arg1);
                    mPlaybackView.mScDevice.logoutDevice(msg.arg1);
                }
                break;
            case Intents.ACTION_STOP_SEL_VIDEO:
                // arg1 is a window position; -1 is ignored. Afterwards the selected window's
                // default time bar is rebuilt.
                if (msg.arg1 != -1) {
                    mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(msg.arg1, true, true, true);
                    mPlaybackView.mTimeBarsLayout.buildDefaultTimeBarbyPos(mPlaybackView.mPlaybackVideoViewerManager
                            .getCurrPosition());
                }
                break;
            case Intents.ACTION_SET_SOUND:
                mPlaybackView.setSound(msg.arg1);
                break;
            case Intents.ACTION_STOP_SHANYUN_RELAYMODE_VIDEO:
                boolean isRelayMode = false;
                if (updataData != null) {
                    // Defaults to false when the key is missing.
                    isRelayMode = updataData.getBoolean("isRelayMode");
                }
                mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideo(false, msg.arg1, isRelayMode);
                break;
            case Intents.ACTION_SET_PLAYBACK_SEL_VIEW:
                mPlaybackView.setPlayBackSelView(msg.arg1);
                break;
            case Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_DONE:
                // The search lock is released before the detail search starts, which uses the
                // current stream type.
                mPlaybackView.isSearchingTime = false;
                playVideoData = (PlayVideoData)msg.obj;
                if (playVideoData != null)
                    mPlaybackView.mPlaybackVideoViewerManager.searchDayDetail(playVideoData, mPlaybackView.mStreamType);
                break;
            case Intents.ACTION_DELAY_SEARCH_TIME:
                // Sent by the search timer; releases the lock even if no answer ever came.
                mPlaybackView.isSearchingTime = false;
                break;
            case Intents.ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE:
                mPlaybackView.showToast(R.string.msg_pb_video_nofound);
                break;
            case Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH:
                SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData)msg.obj;
                if (searchDeviceDaysData != null) {
                    // Zero or negative day data clears the calendar marks by passing 0.
                    if (searchDeviceDaysData.getDays() <= 0) {
                        mPlaybackView.mCalendarView.setMonthData(0);
                    } else {
                        mPlaybackView.mCalendarView.setMonthData(searchDeviceDaysData.getDays());
                    }
                }
                break;
            case Intents.ACTION_SEARCH_DAYS:
                // Device name and channel come from the bundle; the record type and current stream
                // type come from this fragment.
                mPlaybackView.searchDays(updataData.getString("devicename"), updataData.getInt("channel"),
                        mPlaybackView.mRecordType, mPlaybackView.mStreamType);
                break;
            case Intents.ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE:
                mPlaybackView.mPlaybackVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(msg.arg1);
                break;
            case Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST:
                // arg1 is the window position whose play time is searched.
                mPlaybackView.searchPlayTimeByChannel(msg.arg1,mPlaybackView.mStreamType);
                break;
            case Intents.ACTION_SET_RECORD_BTN_IMAGE:
                mPlaybackView.setRecordBtnImage(msg.arg1);
                break;
            case Intents.ACTION_SET_TOOL_BAR_STATE:
                mPlaybackView.setToolBarState();
                break;
            case Intents.ACTION_INVALIDATE_TIME_BAR_BY_POS:
                mPlaybackView.mTimeBarsLayout.invalidateTimeBarByPos(msg.arg1);
                break;
            case Intents.ACTION_PLAYBACK_VIDEO_NO_SUBSTREAMTYPE:
                mPlaybackView.showToast(R.string.playback_no_substream_record);
                break;
            case Intents.ACTION_REFRESH_PLAY_FAIL:
                // Stops the window whose refresh failed, then shows the connect-failure toast.
                mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(msg.arg1, false, false, true);
                mPlaybackView.showToast(R.string.connect_fail);
                break;
            default:
                break;
            }
        }
    }

}
