/*
 * Runs the live preview screen: a device tree, a paged grid of video windows, a PTZ panel, and two
 * toolbars (normal and full screen) that drive one shared PlayVideoViewerManager.
 * onActivityCreated fetches the singletons, binds views and wires listeners. onResume hands the
 * manager this fragment's handler, registers it with DataUpdater, rebuilds the device list and,
 * unless a notification opened the screen, restores the saved window layout after one second.
 * Network and manager events come back as Messages to ProcessHandler, which forwards them to the
 * manager or refreshes button icons. onStop saves the layout, stops playback and unregisters
 * through progressStop, which lets the next onResume run the full setup again.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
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
import com.client.rxcamview.hd.customwigdet.PTZToolLayout;
import com.client.rxcamview.hd.customwigdet.QPPopupDialog;
import com.client.rxcamview.hd.customwigdet.VideoViewerLayoutGroup;
import com.client.rxcamview.hd.mediamanager.PlayVideoViewerManager;
import com.client.rxcamview.mediamanager.DualTalkManager;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends Fragment {

	private static final String TAG = LiveFragment.class.getSimpleName();

	/**
	 * A ProcessHandler created in onActivityCreated on the UI thread. It is passed to the manager,
	 * the talk manager and both popup dialogs, so their events come back here on that thread.
	 */
	private Handler mHandler;

	/**
	 * Static, so it is shared by all instances. It is false from onResume until onStop sets it
	 * back to true.
	 */
	public static boolean isLiveToStop = true;

	/**
	 * Global sound state. initPlayTool resets it to false, and the sound buttons flip it; its
	 * value decides the mute type sent to liveMute.
	 */
	public static boolean isOpenAudio = false;

	/**
	 * Backing list of the device tree adapter. getAllDevices clears and refills this same object
	 * rather than replacing it, so the adapter keeps a valid reference and only needs
	 * notifyDataSetChanged.
	 */
	private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
	private DBhelper mDBhelper;

	private DragExpandableListView mDragExpandableListView = null;
	private ExpandableListAdapter mExpandableListAdapter = null;

	private BeepManager mBeepManager;

	private DevicesManager mDevicesManager;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;

	/**
	 * True from the setup in onResume until progressStop unregisters the manager. It stops
	 * onResume from registering twice and lets restoreLiveStatus ignore a delayed message that
	 * arrives after shutdown.
	 */
	private boolean isRegister = false;

	private VideoViewerLayoutGroup mLiveViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private PlayVideoViewerManager mLiveVideoViewerManager;
	private DualTalkManager mLiveDualTalkManager;

	// 设备列表图标
	private FrameLayout mDeviceListFrameLayout;
	// ptz 控制
	private PTZToolLayout mPtzToolLayout;
	// 隐藏设备列表
	private ButtonIcon mHideDeviceListBtn;
	// 显示ptz控制
	private ButtonIcon mHidePTZBtn;
	// 抓拍
	private ButtonIcon mCaptureBtn;
	// 录像
	private ButtonIcon mPlayRecord;
	// 码流
	private ButtonIcon mQualityBtn;
	// 单屏收藏
	private ButtonIcon mFavoriteBtn;
	// 单屏关闭窗口
	private ButtonIcon mStopOnePlayBtn;
	// 单屏停止播放
	private ButtonIcon mStopAllPlayBtn;
	// 全局声音开关
	private ButtonIcon mSoundBtn;
	// 单屏幕对讲
	private ButtonIcon mDualTalkBtn;
	// 全局码流
	private ButtonIcon mAllQualityBtn;
	private ButtonIcon mAllFullScreenQualityBtn;

	/**
	 * Set to 1 by the single-window quality buttons and to 2 by the all-windows quality buttons,
	 * each time just before the shared quality popup is toggled.
	 */
	public static int Allflag = 0;// 1 单屏码流，2 全局码流
	// 画布模式
	private ButtonIcon mPageModeBtn;
	// 上一页
	private ButtonIcon mPrePageBtn;
	private TextView mPageTextView;
	// 下一页
	private ButtonIcon mNextPageBtn;

	// 全屏
	private ButtonIcon mInFullPlayBtn;

	// 全屏下的控件
	private ButtonIcon mFullScreenCaptureBtn;
	private ButtonIcon mFullScreenPlayRecord;
	private ButtonIcon mFullScreenQualityBtn;
	private ButtonIcon mFullScreenFavoriteBtn;
	private ButtonIcon mFullScreenStopOnePlayBtn;
	private ButtonIcon mFullScreenStopAllPlayBtn;
	private ButtonIcon mFullScreenSoundBtn;
	private ButtonIcon mFullScreenDualTalkBtn;
	private ButtonIcon mFullScreenPageModeBtn;
	private ButtonIcon mFullScreenPrePageBtn;
	private TextView mFullScreenPageTextView;
	private ButtonIcon mFullScreenNextPageBtn;
	private ButtonIcon mOutFullPlayBtn;
	private LinearLayout mFullScreenLiveToolBar;
	private LinearLayout mLiveToolBar;
	private RelativeLayout mMenuLayout;

	private RelativeLayout mRxcamTitlebar;

	// 分辨率选择面板
	private QPPopupDialog mQualityPopupWindow;
	private QPPopupDialog mPageModePopupWindow;

	/**
	 * The list width is read again before each panel toggle while the list is still in its old
	 * state, because the value taken in initDragView can be 0 if layout has not happened yet.
	 */
	private int mDeviceListFrameLayoutWidth;

	/**
	 * Measured right after the PTZ panel is made visible. It is used only to work out the pager
	 * scroll distance.
	 */
	private int mPtzToolLayoutWidth;

	/**
	 * Set by playVideoByNotification. The next onResume consumes it: it skips the delayed
	 * ACTION_RESTORE_PLAY once and clears the flag.
	 */
	private boolean isPush = false;

	/**
	 * Upper bound on the number of adapter items that getRefreshBtnPos scans.
	 */
	private int allWindowCount = 72;

	/**
	 * Static and holding the fragment only weakly, so queued messages such as the one-second
	 * delayed restore do not keep a destroyed fragment alive. Each message is dropped once the
	 * fragment has been collected.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<LiveFragment> mWeakReference;

		public ProcessHandler(LiveFragment liveView) {
			mWeakReference = new WeakReference<LiveFragment>(liveView);
		}

		@Override
		public void handleMessage(Message msg) {
			// Read up front because only the relay-mode stop case uses the bundle, and it may be
			// absent.
			Bundle updataData = msg.getData();
			LiveFragment mLiveView = mWeakReference.get();
			if (mLiveView == null) {
				return;
			}
			// Stays false unless the message bundle supplies "isRelayMode".
			boolean isRelayMode = false;
			switch (msg.what) {
			case Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS:
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					// Looks up which window holds this stream by dvr id, channel and flag. A
					// negative result means no window holds it any more, for example because it
					// was closed while the stream was opening, so the success is ignored.
					int position = mLiveView.mLiveVideoViewerManager
							.getPlayVideoDataPos(playVideoData.getDvrId(),
									playVideoData.getChannel(),
									playVideoData.getFlag());
					if (position >= 0) {
						mLiveView.mLiveVideoViewerManager
								.processPlayVideoViewSuccessful(playVideoData);
						// Icons follow the currently selected window, not the one whose stream
						// just opened. refreshQualityPopupWindow changes nothing unless the opened
						// position is also the current one.
						mLiveView
								.refreshStopBtnIcon(mLiveView.mLiveVideoViewerManager
										.getCurrPosition());
						mLiveView.refreshStopAllBtnIcon();
						mLiveView.refreshQualityPopupWindow(position);
					}
				}
				break;
			case Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL:
				playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					mLiveView.mLiveVideoViewerManager
							.processPlayVideoViewFail(playVideoData, true);
				}
				break;
			case Intents.ACTION_USER_NO_RIGHT:
				mLiveView.showToast(R.string.msg_no_authority);
				break;
			case Intents.ACTION_USE_CHANNEL_NO_RIGHT:
				mLiveView.showToast(R.string.channel_authority_limited);
				break;
			case Intents.ACTION_STOP_RELAY_VIDEO:
				mLiveView.stopRelayVideoViews(msg.getData());
				break;
			case Intents.ACTION_REFRESH_VIDEO_VIEW:
				playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					mLiveView.mLiveVideoViewerManager
							.startRender(playVideoData);
				}
				break;
			case Intents.ACTION_STOPALL_PLAY_VIDEOS:
				// arg1 carries the device id; a negative value means no device, and nothing
				// happens.
				if (msg.arg1 > -1) {
					mLiveView.mLiveVideoViewerManager
							.stopAllPlayVideoViewsInDev(msg.arg1);
					// The device is logged out only after all of its windows have been stopped.
					mLiveView.mScDevice.logoutDevice(msg.arg1);
				}
				break;
			case Intents.ACTION_SNAPSHOT_TOAST:
				mLiveView.showToast(R.string.msg_screenshot_save_succeed);
				//将播放页面中的快照图片隐藏
				mLiveView.mLiveVideoViewerManager.hideImageAfterSnapshot(msg.getData().getInt("currPosition"));
				break;
			case Intents.ACTION_NO_SDCARD_TOAST:
				mLiveView.showToast(R.string.no_sdcard);
				break;
			case Intents.ACTION_REFRESH_DEV_LIST_ADD_FAVORITE:
				mLiveView.showToast(R.string.msg_favorite_add);
				mLiveView.refreshDeviceListView();
				break;
			case Intents.ACTION_STOP_RELAY_VIDEO_TOAST:
				mLiveView.showToast(R.string.msg_relay);
				break;
			case Intents.ACTION_STOP_ALL_VIDEOS:
				mLiveView.mLiveVideoViewerManager.stopAllPlayVideoViews();
				break;
			case Intents.ACTION_STOP_SEL_VIDEO:
				// -1 in arg1 means no window was selected.
				if (msg.arg1 != -1)
					mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, true, true,
							true);
				break;
			case Intents.ACTION_UPDATE_PASSWD_SUCCESSFUL:
				mLiveView
						.updatePasswdSuccessful(msg.getData());
				break;
			case Intents.ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE:
				mLiveView.mLiveVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(msg.arg1);
				break;
			case Intents.ACTION_SET_RECORD_BTN_IMAGE:
				mLiveView.setRecordBtnImage(msg.arg1);
				break;
			case Intents.ACTION_SELECT_PLAY_VIDEO_TYPE:
				mLiveView.mLiveVideoViewerManager.selectPlayVideoType(msg.arg1);
				break;
			case Intents.ACTION_SELECT_PAGE_MODE:
				int mode = msg.arg1;
				// The grid is rebuilt only when the requested mode differs from the current one.
				// Both page labels are refreshed either way.
				if (mLiveView.mLiveVideoViewerManager.getShowViews() != mode) {
					mLiveView.mLiveVideoViewerManager
							.selectedModeAndRefreshViews(mode, true, false,
									false);
				}
				mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
				mLiveView.mFullScreenPageTextView
						.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());

				break;
			case Intents.ACTION_SET_TOOL_BAR_STATE:
				mLiveView.setToolBarState();
				break;
			case Intents.ACTION_REFRESH_STOP_STOPALL_BTN:
				mLiveView.refreshStopBtnIcon(msg.arg1);
				mLiveView.refreshQualityPopupWindow(msg.arg1);
				break;
			case Intents.ACTION_REFRESH_STOPALL_BTN:
				// Both page labels are kept in step so switching between normal and full screen
				// shows the same page info.
				mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
				mLiveView.mFullScreenPageTextView
						.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
				mLiveView.refreshStopAllBtnIcon();
				break;
			case Intents.ACTION_REFRESH_PLAY_FAIL:
				mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, false, false,
						true);
				mLiveView.showToast(R.string.connect_fail);
				break;
			// The layout is restored first, and only then is the favorite state checked against
			// the restored windows.
			case Intents.ACTION_RESTORE_PLAY:
				mLiveView.restoreLiveStatus();
				mLiveView.mLiveVideoViewerManager.liveIsFavorite();
				break;
			case Intents.ACTION_REFRESH_DEV_LIST_DEL_FAVORITE:
				mLiveView.showToast(R.string.msg_favorite_del);
				mLiveView.refreshDeviceListView();
				break;
			case Intents.ACTION_REFRESH_PAGE_INFO_VIEW:
				mLiveView.mPageTextView.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
				mLiveView.mFullScreenPageTextView
						.setText(mLiveView.mLiveVideoViewerManager.getPageInfo());
				// The page-mode popup is created lazily on first click, so it may not exist yet.
				if (mLiveView.mPageModePopupWindow != null) {
					mLiveView.mPageModePopupWindow.setModeBtnIconByMode(msg.arg1);
				}
				break;
			case Intents.ACTION_SHOW_MODE_DIALOG:
				// arg1 == 1 selects the highlighted page-mode icon; any other value selects the
				// plain one.
				if (msg.arg1 == 1) {
					mLiveView.mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode_on);
				} else {
					mLiveView.mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
				}
				break;
			case Intents.ACTION_VIEWPAGE_SCROLL:
				// ACTION_VIEWPAGE_SCROLL passes true and ACTION_VIEWPAGE_NOT_SCROLL passes false
				// to the same manager call.
				mLiveView.mLiveVideoViewerManager.stopViewPagerScorll(true);
				break;
			case Intents.ACTION_VIEWPAGE_NOT_SCROLL:
				mLiveView.mLiveVideoViewerManager.stopViewPagerScorll(false);
				break;
			case Intents.ACTION_SET_SOUND_DUALTALK_BTN_IMAGE:
				// arg1 picks the talk icon (0 is plain), and arg2 == 1 shows the per-window talk
				// buttons while any other value hides them.
				mLiveView.setDualTalkBtnImage(msg.arg1);
				mLiveView.setVideoViewButtonFloat(msg.arg2);
				break;
			case Intents.ACTION_NOT_SUPPORT_DUALTALK:
				mLiveView.showToast(R.string.label_not_support_daul_talker);
				break;
			case Intents.ACTION_DUALTALK_FAIL_CONNECT:
				mLiveView.showToast(R.string.label_daul_busy);
				break;
			case Intents.ACTION_NOT_SUPPORT_IDS_STREAM:
				mLiveView.showToast(R.string.ids_stream_not_support);
				break;
			case Intents.ACTION_SET_FAVORITE_BTN_IMAGE:
				mLiveView.setFavoriteBtnImage(msg.arg1);
				break;
			case Intents.ACTION_SET_LIVEPAGE_SCROLL:
				// Scrolls again to the same page using the pager's current width. A panel toggle
				// posts this when the panel width was still 0 at click time, so the scroll runs
				// after the click has been handled.
				mLiveView.mLiveViewPager.setCurrentItem(mLiveView.mLiveViewPager.getCurrentItem(),
						mLiveView.mLiveViewPager.getWidth());
				break;
			case Intents.ACTION_RECORD_DONE:
				mLiveView.showToast(R.string.record_done);
				break;
			case Intents.ACTION_SELECT_ALL_PLAY_VIDEO_TYPE:
				mLiveView.mLiveVideoViewerManager
						.selectAllPlayVideoType(msg.arg1);
				break;
			case Intents.ACTION_STOP_SHANYUN_RELAYMODE_VIDEO:
				// If the bundle is missing, isRelayMode keeps its default of false.
				if (updataData != null) {
					isRelayMode = updataData.getBoolean("isRelayMode");
				}
				mLiveView.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, false, true, false,
						isRelayMode);
				break;
			// 单屏码流
			case Intents.ACTION_SHOW_PLAYTYPE_WINDOW:
				// msg.obj may be null; showQualityPopupWindow returns at once in that case.
				playVideoData = (PlayVideoData) msg.obj;
				mLiveView.showQualityPopupWindow(true, playVideoData, null);
				break;
			default:
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All view lookups in this class go through getActivity().findViewById, so they can run
		// only after this view is attached. That is why they are done from onActivityCreated and
		// not here.
		View view = inflater.inflate(R.layout.live_view, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handler and manager must exist before the init methods, which pass the manager to
		// the list view and PTZ panel. initPlayTool and initDragView must run before the two icon
		// setters, which read the buttons and panels they look up.
		mHandler = new ProcessHandler(this);
		mLiveVideoViewerManager = PlayVideoViewerManager.getInstance();

		mLiveDualTalkManager = DualTalkManager.getInstance();
		initDevice();
		initListView();
		initDragView();
		initPlayTool();
		setDevListBtnIcon();
		setPTZBtnIcon();

		super.onActivityCreated(savedInstanceState);
	}

	public void onResume() {
		// Cleared on every resume, whether or not the setup below runs.
		isLiveToStop = false;

		// While still registered, meaning progressStop has not run since the last setup, resume
		// skips re-initialisation entirely.
		if (isRegister) {

		} else {
			mLiveVideoViewerManager.init(mHandler, getActivity(), 0);
			mLiveVideoViewerManager.setSync(false);
			mLiveDualTalkManager.init(mHandler, getActivity(), mScDevice);

			// initPageView writes to the page text views, so it relies on initPlayTool having
			// bound them in onActivityCreated.
			initPageView();

			if (!isRegister) {
				// The manager receives DataUpdater updates from here until progressStop
				// unregisters it.
				mDataUpdater.registerObserver(mLiveVideoViewerManager);
				isRegister = true;
			}
			mBeepManager.updatePrefs();

			// The group list is rebuilt before the adapter is notified, so the tree shows the
			// current devices.
			getAllDevices();

			mExpandableListAdapter.notifyDataSetChanged();
			if (!isPush) {
				// The restore is delayed by 1000 ms through the handler, so it runs after this
				// resume finishes and only if isRegister is still true by then.
				mHandler.sendEmptyMessageDelayed(Intents.ACTION_RESTORE_PLAY, 1000L);
			} else {
				isPush = false;
			}
		}
		super.onResume();
	}

	/**
	 * Reads the "datalist" string from the "live" preferences, a ';'-separated list of saved
	 * windows that is handed to the manager. An empty value only selects window 0. A null activity
	 * after detach, or a cleared isRegister after stop, makes this do nothing.
	 */
	private void restoreLiveStatus() {
		if (getActivity() != null && isRegister) {
			SharedPreferences liveShared = getActivity().getSharedPreferences(
					"live", Context.MODE_PRIVATE);
			String data = liveShared.getString("datalist", "" ).trim();
			if( !"".equals(data) ){
				// Splitting a non-empty string gives at least one entry, for example "a;b" gives
				// two.
				String[] dataArray = data.split(";");
				if (dataArray != null && dataArray.length > 0) {
					mLiveVideoViewerManager.restoreLiveStatus(dataArray);
					mPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
					mFullScreenPageTextView
							.setText(mLiveVideoViewerManager.getPageInfo());
					// Clicking the current position again makes the restored selection take
					// effect.
					mLiveVideoViewerManager.itemPositionClick(mLiveVideoViewerManager.getCurrPosition());
				}
			}else{
				mLiveVideoViewerManager.itemPositionClick(0);
			}
		}
	}

	public void onStop() {
		isLiveToStop = true;
		super.onStop();

		// The status is saved before any window is stopped; progressStop saves once more itself.
		saveLiveStatus();

		setVideoViewButtonFloat(0);
		mLiveDualTalkManager.resetDualTalker();

		// Uses the non-exit stop and unregisters the observer, which makes the next onResume run
		// the full setup.
		progressStop(false);
		// initPageView clears and rebuilds the pager on the next resume.
		mLiveViewPager.removeAllViews();
		dismissPopupWindows();
	}

	public void onDestroy() {
		// The null check covers a destroy that happens before initDragView bound the toolbar.
		if (mFullScreenLiveToolBar != null) {
			mLiveVideoViewerManager.showFullToolBar(false);
			mFullScreenLiveToolBar.setVisibility(View.GONE);
		}
		mLiveVideoViewerManager.cleanViewPagers();
		super.onDestroy();
	}

	/**
	 * Public entry point to shut playback down. isExit chooses exitStopAllPlayVideoViews over
	 * stopAllPlayVideoViews; either way relay timers are cleared and the manager is unregistered
	 * if it was registered.
	 */
	public void progressStop(boolean isExit) {
		saveLiveStatus();

		if (isExit) {
			mLiveVideoViewerManager.exitStopAllPlayVideoViews();
		} else {
			mLiveVideoViewerManager.stopAllPlayVideoViews();
		}
		mLiveVideoViewerManager.clearRelayPlayTimerTaskList();
		if (isRegister) {
			mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
			isRegister = false;
		}
	}

	/**
	 * Each singleton is fetched only when the field is still null. DataUpdater is attached to
	 * SCDevice only on that first fetch, so it happens once per fragment instance.
	 */
	private void initDevice() {
		if (mBeepManager == null) {
			mBeepManager = new BeepManager(getActivity(), true);
		}
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}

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

	private void initListView() {
		mDragExpandableListView = (DragExpandableListView) getActivity()
				.findViewById(R.id.device_list_expandble);
		mDragExpandableListView
				.setLiveVideoViewerManager(mLiveVideoViewerManager);
		// The adapter wraps mListGroups by reference; see getAllDevices.
		mExpandableListAdapter = new ExpandableListAdapter(getActivity(),
				mListGroups);
		mExpandableListAdapter.setFlagLiveOrPlayback(true);
		mDragExpandableListView.setAdapter(mExpandableListAdapter);
		mLiveVideoViewerManager
				.setExpandableListAdapter(mExpandableListAdapter);
	}

	private void initDragView() {
		mRxcamTitlebar = (RelativeLayout) getActivity().findViewById(
				R.id.rxcam_titlebar);
		mMenuLayout = (RelativeLayout) getActivity().findViewById(
				R.id.menu_layout);
		mDeviceListFrameLayout = (FrameLayout) getActivity().findViewById(
				R.id.live_devicelist_layout);
		// May be 0 if the layout has not been measured yet; the panel toggles read it again.
		mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();

		mPtzToolLayout = (PTZToolLayout) getActivity().findViewById(
				R.id.live_ptz_layout);
		mPtzToolLayout.setLiveVideoViewerManager(mLiveVideoViewerManager);

		mFullScreenLiveToolBar = (LinearLayout) getActivity().findViewById(
				R.id.full_screen_live_tool_bar);
		mLiveToolBar = (LinearLayout) getActivity().findViewById(
				R.id.live_tool_bar);
	}

	private void setDevListBtnIcon() {
		// The icon shows the closed state when the list is GONE and the open state otherwise.
		if (mDeviceListFrameLayout.getVisibility() == View.GONE) {
			mHideDeviceListBtn.getIcon().setImageResource(
					R.drawable.live_dev_list_close);
		} else {
			mHideDeviceListBtn.getIcon().setImageResource(
					R.drawable.live_dev_list_open);
		}
	}

	private void setPTZBtnIcon() {
		// The highlighted PTZ icon shows while the panel is not GONE.
		if (mPtzToolLayout.getVisibility() == View.GONE) {
			mHidePTZBtn.getIcon().setImageResource(R.drawable.live_ptz);
		} else {
			mHidePTZBtn.getIcon().setImageResource(R.drawable.live_ptz_on);
		}
	}

	private void initPlayTool() {
		mHideDeviceListBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_hide_devicelist_btn);
		// Every toolbar button shares onClickListener, which dispatches by view id.
		mHideDeviceListBtn.setOnClickListener(onClickListener);

		mCaptureBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_capture_btn);
		mCaptureBtn.setOnClickListener(onClickListener);
		mPlayRecord = (ButtonIcon) getActivity().findViewById(
				R.id.live_record_btn);
		mPlayRecord.setOnClickListener(onClickListener);
		mQualityBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_quality_btn);
		mQualityBtn.setOnClickListener(onClickListener);
		mFavoriteBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_favorite_btn);
		mFavoriteBtn.setOnClickListener(onClickListener);
		mStopOnePlayBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_stop_one_btn);
		mStopOnePlayBtn.setOnClickListener(onClickListener);
		mStopAllPlayBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_stop_all_btn);
		mStopAllPlayBtn.setOnClickListener(onClickListener);
		mSoundBtn = (ButtonIcon) getActivity().findViewById(R.id.live_sound_btn);
		mSoundBtn.setOnClickListener(onClickListener);
		mPageModeBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_page_mode_btn);
		mPageModeBtn.setOnClickListener(onClickListener);

		mPrePageBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_pre_page_btn);
		mPrePageBtn.setOnClickListener(onClickListener);
		mPageTextView = (TextView) getActivity().findViewById(
				R.id.live_page_textview);
		mNextPageBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_next_page_btn);
		mNextPageBtn.setOnClickListener(onClickListener);
		mInFullPlayBtn = (ButtonIcon) getActivity().findViewById(
				R.id.in_fullplay_screen_btn);
		mInFullPlayBtn.setOnClickListener(onClickListener);

		mHidePTZBtn = (ButtonIcon) getActivity().findViewById(
				R.id.live_show_ptz_btn);
		mHidePTZBtn.setOnClickListener(onClickListener);

		mDualTalkBtn = (ButtonIcon) getActivity().findViewById(
				R.id.dual_talker_btn);
		mDualTalkBtn.setOnClickListener(onClickListener);

		// 全屏下的工具栏
		mFullScreenCaptureBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_capture_btn);
		mFullScreenCaptureBtn.setOnClickListener(onClickListener);
		mFullScreenPlayRecord = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_record_btn);
		mFullScreenPlayRecord.setOnClickListener(onClickListener);
		mFullScreenQualityBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_quality_btn);
		mFullScreenQualityBtn.setOnClickListener(onClickListener);
		mFullScreenFavoriteBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_favorite_btn);
		mFullScreenFavoriteBtn.setOnClickListener(onClickListener);

		mFullScreenStopOnePlayBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_stop_one_btn);
		mFullScreenStopOnePlayBtn.setOnClickListener(onClickListener);

		mFullScreenStopAllPlayBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_stop_all_btn);
		mFullScreenStopAllPlayBtn.setOnClickListener(onClickListener);

		mFullScreenSoundBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_sound_btn);
		mFullScreenSoundBtn.setOnClickListener(onClickListener);

		mFullScreenPageModeBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_page_mode_btn);
		mFullScreenPageModeBtn.setOnClickListener(onClickListener);
		mFullScreenPrePageBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_pre_page_btn);
		mFullScreenPrePageBtn.setOnClickListener(onClickListener);
		mFullScreenPageTextView = (TextView) getActivity().findViewById(
				R.id.fullscreen_live_page_textview);
		mFullScreenNextPageBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_live_next_page_btn);
		mFullScreenNextPageBtn.setOnClickListener(onClickListener);
		mOutFullPlayBtn = (ButtonIcon) getActivity().findViewById(
				R.id.out_fullplay_screen_btn);
		mOutFullPlayBtn.setOnClickListener(onClickListener);
		mFullScreenDualTalkBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_dual_talker_btn);
		mFullScreenDualTalkBtn.setOnClickListener(onClickListener);
		// The single-window stop buttons start hidden.
		mStopOnePlayBtn.setVisibility(View.GONE);
		mFullScreenStopOnePlayBtn.setVisibility(View.GONE);
		// Sound is reset to off each time the views are bound, so both sound icons start in the
		// off state.
		isOpenAudio = false;
		mSoundBtn.setVisibility(View.VISIBLE);
		mFullScreenSoundBtn.setVisibility(View.VISIBLE);
		if (!isOpenAudio) {
			mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
			mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		} else {
			mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
			mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
		}
	}

	/**
	 * Returns at once when there is no used window data. Otherwise it creates the dialog lazily
	 * and, only if it is not already open, closes the page-mode popup so one popup shows at a
	 * time. It anchors to the normal or full-screen quality button according to isFullScreen, uses
	 * the auto-hide variant when isAuto is set, and marks the window's current stream type.
	 */
	private void showQualityPopupWindow(boolean isAuto, PlayVideoData data,
			View v) {
		if (data == null || !data.isUsed())
			return;
		if (mQualityPopupWindow == null) {
			mQualityPopupWindow = new QPPopupDialog(getActivity(), mHandler,
					R.layout.quality_dialog);
		}
		if (!mQualityPopupWindow.isShowing()) {
			if (mPageModePopupWindow != null) {
				mPageModePopupWindow.dismiss();
			}

			if (data == null) {
				int position = mLiveVideoViewerManager.getCurrPosition();
				data = mLiveVideoViewerManager.getPlayVideoData(position);
			}
			ButtonIcon btn;
			if (!isFullScreen) {
				btn = mQualityBtn;
			} else {
				btn = mFullScreenQualityBtn;
			}
			EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(data
					.getDvrId());
			if (dev != null) {
				if (dev.getDeviceType() != 2) {

				}
			}
			if (isAuto) {
				mQualityPopupWindow.showAutoHideWindow(btn, true);
			} else {
				mQualityPopupWindow.showWindow(btn, true);
			}
			mQualityPopupWindow.setBtnTextColorByStreamType(data.getStreamType());
		}
	}

	private void initPageView() {
		mLiveViewPager = (VideoViewerLayoutGroup) getActivity().findViewById(
				R.id.pager);

		mLiveViewPager.removeAllViews();

		// A new adapter is made on each setup, carrying the touch and click listeners for the
		// refresh buttons of the grid windows.
		mDragGridViewAdapter = new DragGridViewAdapter(getActivity(),
				onLiveRefreshBtnTouchListener, onLiveRefreshBtnClickListener);

		mLiveVideoViewerManager.initViewPager(mLiveViewPager,
				mDragGridViewAdapter);

		mPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
		mFullScreenPageTextView.setText(mLiveVideoViewerManager.getPageInfo());

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The full-screen page width is the display width in pixels, and the full-screen toggle
		// scrolls by it.
		mLiveViewPager.setmFullViewPageWidth(metric.widthPixels);
	}

	/**
	 * Updates the popup only when it is open and position is the selected window. For example, a
	 * stream opening at position 3 while window 1 is selected changes nothing.
	 */
	private void refreshQualityPopupWindow(int position) {
		if (position == mLiveVideoViewerManager.getCurrPosition()
				&& mQualityPopupWindow != null
				&& mQualityPopupWindow.isShowing()) {

			PlayVideoData playVideoData = mLiveVideoViewerManager
					.getPlayVideoData(position);
		    mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData
                                .getStreamType());
		}
	}

	private void refreshStopAllBtnIcon() {
		// The replay icon shows when any window on the current page is paused, and the plain
		// stop-all icon shows otherwise.
		if (mLiveVideoViewerManager.isExistPauseVideoViewInCurrPage()) {
			mStopAllPlayBtn.getIcon().setImageResource(
					R.drawable.live_stop_all_replay);
			mFullScreenStopAllPlayBtn.getIcon().setImageResource(
					R.drawable.live_stop_all_replay);
		} else {
			mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_stop_all);
			mFullScreenStopAllPlayBtn.getIcon().setImageResource(
					R.drawable.live_stop_all);
		}
	}

	/**
	 * Both single-stop icons follow the pause state of the window at position.
	 */
	private void refreshStopBtnIcon(int position) {
		PlayVideoData playVideoData = mLiveVideoViewerManager
				.getPlayVideoData(position);
		if (playVideoData.isPause()) {
			mStopOnePlayBtn.getIcon().setImageResource(
					R.drawable.live_stop_single_replay);
			mFullScreenStopOnePlayBtn.getIcon().setImageResource(
					R.drawable.live_stop_single_replay);
		} else {
			mStopOnePlayBtn.getIcon().setImageResource(
					R.drawable.live_stop_single);
			mFullScreenStopOnePlayBtn.getIcon().setImageResource(
					R.drawable.live_stop_single);
		}
	}

	private void setRecordBtnImage(int flag) {
		// flag 0 selects the plain record icon; any other value selects the recording icon. Normal
		// and full-screen buttons are kept in step.
		if (flag == 0) {
			mPlayRecord.getIcon().setImageResource(R.drawable.record);
			mFullScreenPlayRecord.getIcon().setImageResource(R.drawable.record);
		} else {
			mPlayRecord.getIcon().setImageResource(R.drawable.record_on);
			mFullScreenPlayRecord.getIcon()
					.setImageResource(R.drawable.record_on);
		}
	}

	private void setFavoriteBtnImage(int flag) {
		// Same flag rule as setRecordBtnImage: 0 is the plain icon, anything else the highlighted
		// one.
		if (flag == 0) {
			mFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite);
			mFullScreenFavoriteBtn.getIcon().setImageResource(
					R.drawable.live_favorite);
		} else {
			mFavoriteBtn.getIcon().setImageResource(
					R.drawable.live_favorite_on);
			mFullScreenFavoriteBtn.getIcon().setImageResource(
					R.drawable.live_favorite_on);
		}
	}

	private void showToast(int resId) {
		CustomToast.makeText(getActivity(), resId, 2000, 0).show();
	}

	private void stopRelayVideoViews(Bundle data) {
		// The relay stop is keyed by the "ddnsid" string from the message bundle.
		String ddnsid = data
				.getString("ddnsid");
		mLiveVideoViewerManager.stopRelayPlayVideoInTask(ddnsid);
	}
	
	private void updatePasswdSuccessful(Bundle data) {
		showToast(R.string.msg_change_password_success);
		
		// The bundle keys used are "passwd", "deviceName", "channel", "count", "position" and
		// "isNotOnlyShowTime".
		String passwd = data.getString("passwd");
		String deviceName = data.getString("deviceName");
		int channel = data.getInt("channel");
		int count = data.getInt("count");
		int position = data.getInt("position");
		boolean isNotOnlyShowTime = data.getBoolean("isNotOnlyShowTime");
		// Open windows of that device get the new password before the channel details are passed
		// on to onViewStopDrag.
		mLiveVideoViewerManager.updatePasswdByDeviceName(deviceName, passwd);
		mLiveVideoViewerManager.onViewStopDrag(deviceName, channel, count,
				position, -1, isNotOnlyShowTime);
		
	}

	private void refreshDeviceListView() {
		getAllDevices();
		mExpandableListAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the manager's cached devices first, and falls back to the database, copying its result
	 * into the manager. A favorites group comes first only when there are favorite channels,
	 * followed by one group per device even when it has no channels. For example, 2 devices and 3
	 * favorites give 3 groups with favorites at index 0.
	 */
	private void getAllDevices() {
		mListGroups.clear();
		EyeHomeDevice[] eyeHomeDevices = mDevicesManager.getAllDevices();
		if (eyeHomeDevices == null) {
			eyeHomeDevices = mDBhelper.getAllDevices();
			mDevicesManager.insertDevices(eyeHomeDevices);
		}
		if (eyeHomeDevices != null) {
			List<ChildInfo> listChilds = mDBhelper
					.loadFavoriteChannels(eyeHomeDevices);
			if (listChilds != null && listChilds.size() > 0) {
				GroupInfo listGroup = new GroupInfo(
						getString(R.string.title_favorites));
				listGroup.getListChilds().addAll(listChilds);
				listGroup.setFavorite(true);
				mListGroups.add(listGroup);
			}
		}
		if (eyeHomeDevices != null) {
			for (int i = 0, size = eyeHomeDevices.length; i < size; i++) {
				String deviceName = eyeHomeDevices[i].getDeviceName();
				int channels = eyeHomeDevices[i].getChannelNum();
				GroupInfo listGroup = new GroupInfo(deviceName);
				List<ChildInfo> childInfos = mDBhelper.loadChannelInfo(
						deviceName, channels);
				if (childInfos != null && childInfos.size() > 0) {
					listGroup.getListChilds().addAll(childInfos);
				}
				mListGroups.add(listGroup);
			}
		}
	}

	/**
	 * 记录目前已在列表的项
	 */
	public void saveLiveStatus() {
		mLiveVideoViewerManager.saveLiveStatus();
	}

	/**
	 * 显示上下工具栏
	 */
	private void setToolBarState() {
		if (mFullScreenLiveToolBar.isShown()) {
			mFullScreenLiveToolBar.setVisibility(View.GONE);
		} else {
			mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the tree, then collapses the group of a device whose status is anything but login
	 * success. The manager's device index is shifted by one when a favorites group sits at index
	 * 0. For example, with favorites present, device index 1 finds a non-favorite group and a
	 * favorite group 0, so group 2 is collapsed. Device index 0 finds the favorites group itself
	 * and becomes 1.
	 */
	public void progressReceive(Intent intent) {
		getAllDevices();
		Bundle data = intent.getExtras();
		int dvrId = data.getInt("dvrId");
		int status = data.getInt("status");

		if (status != PlayInfo.NetMsgLoginSuccess.getValue()) {
			int groupPos = -1;
			// Only positive dvr ids are looked up; otherwise groupPos stays -1 and nothing is
			// collapsed.
			if (dvrId > 0) {
				groupPos = mDevicesManager.getEyeHomeDeviceInPos(dvrId);
			}

			if (groupPos > -1) {
				if (mListGroups != null && groupPos < mListGroups.size()) {
					GroupInfo list = mListGroups.get(groupPos);
					if (list.isFavorite()) {
						groupPos++;
					} else if (groupPos > 0) {
						list = mListGroups.get(0);
						if (list.isFavorite()) {
							groupPos++;
						}
					}
				}
				mDragExpandableListView.collapseGroup(groupPos);
			}
		}
		mExpandableListAdapter.notifyDataSetChanged();
	}

	/**
	 * 通知栏点击进入
	 * 
	 * @param deviceName
	 *            设备名称
	 * @param channel
	 *            指定通道
	 * @param pushType
	 *            点击类型
	 */
	public void playVideoByNotification(String deviceName, String channel,
			boolean isPush, int pushType) {
		// The flag is stored before delegating so the following onResume skips the saved-layout
		// restore.
		this.isPush = isPush;
		mLiveVideoViewerManager.playVideoByNotification(deviceName, channel, pushType);
	}

	private void dismissPopupWindows() {
		if (mPageModePopupWindow != null) {
			mPageModePopupWindow.dismiss();
		}
		if (mQualityPopupWindow != null) {
			mQualityPopupWindow.dismiss();
		}
	}

	private void setDualTalkBtnImage(int flag) {
		if (flag == 0) {
			mDualTalkBtn.getIcon().setImageResource(R.drawable.live_dual_talker);
			mFullScreenDualTalkBtn.getIcon().setImageResource(
					R.drawable.live_dual_talker);
		} else {
			mDualTalkBtn.getIcon().setImageResource(
					R.drawable.live_dual_talk_on);
			mFullScreenDualTalkBtn.getIcon().setImageResource(
					R.drawable.live_dual_talk_on);
		}
	}

	/**
	 * 单屏幕对讲的隐藏和显示
	 * 
	 * @param flag
	 *            当flag = 1 则显示，否则，则隐藏
	 */
	private void setVideoViewButtonFloat(int flag) {
		// flag 1 shows the talk button on each window, among the first used-count positions, that
		// has data. Any other flag hides it on all of those positions.
		if (flag == 1) {
			int count = mLiveVideoViewerManager.getAllVideoViewUsedCount();
			for (int i = 0; i < count; i++) {
				PlayVideoData data = mLiveVideoViewerManager
						.getPlayVideoData(i);
				if (data != null) {
					VideoViewerLayout videoViewer = mLiveVideoViewerManager
							.getVideoViewerLayout(i);
					videoViewer.showDualTalkBtn();
				}
			}
		} else {
			int count = mLiveVideoViewerManager.getAllVideoViewUsedCount();
			for (int i = 0; i < count; i++) {
				VideoViewerLayout videoViewer = mLiveVideoViewerManager
						.getVideoViewerLayout(i);
				videoViewer.hideDualTalkBtn();
			}
		}
	}

	/**
	 * Linear search over adapter items 0 to allWindowCount - 1 for the window whose refresh button
	 * tag equals tag. Returns -1 when none matches.
	 */
	public int getRefreshBtnPos(int tag) {
		for (int i = 0; i < allWindowCount; i++) {
			VideoViewerLayout videoViewer = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(i);
			if (tag == (Integer) videoViewer.getVideoViewer()
					.getmLiveRefreshBtn().getTag()) {
				return i;
			}
		}
		return -1;
	}

	// gridview刷新按钮点击监听
	View.OnClickListener onLiveRefreshBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag identifies the button's window, which is mapped to its position in the grid
			// before the relay video is refreshed.
			int tag = (Integer) v.getTag();

			int pos = getRefreshBtnPos(tag);
			mLiveVideoViewerManager.refreshRelayModeVideo(pos);
		}

	};

	// gridview触发事件
	View.OnTouchListener onLiveRefreshBtnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press, the window that owns the button becomes the selected window. Returning
			// false leaves the event unconsumed, so the click listener still fires.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int tag = (Integer) v.getTag();
				int pos = getRefreshBtnPos(tag);
				mLiveVideoViewerManager.onDragMultiViewListener
						.itemPositionClick(pos);
			}
			return false;
		}
	};

	/**
	 * Decides which quality button anchors the quality popup.
	 */
	private boolean isFullScreen = false;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 抓拍
			case R.id.live_capture_btn:
			case R.id.fullscreen_live_capture_btn:

				mLiveVideoViewerManager.doSnapCapture(mBeepManager);
				break;
			// 录像
			case R.id.live_record_btn:
			case R.id.fullscreen_live_record_btn:
				mLiveVideoViewerManager.doRecord();
				break;
			// 码流
			case R.id.live_quality_btn:
			case R.id.fullscreen_live_quality_btn:
				Allflag = 1;
				// Acts as a toggle. An open popup is closed and its icon reset. Otherwise the
				// popup opens for the selected window, and the icons change only when that window
				// is used, the same check showQualityPopupWindow applies. The page-mode icon is
				// reset because opening the quality popup closes that popup.
				if (mQualityPopupWindow != null && mQualityPopupWindow.isShowing()) {
					mQualityPopupWindow.dismiss();
					mQualityBtn.getIcon().setImageResource(
							R.drawable.live_stream_turn);
				} else {
					int position = mLiveVideoViewerManager.getCurrPosition();
					PlayVideoData data = mLiveVideoViewerManager
							.getPlayVideoData(position);
					showQualityPopupWindow(false, data, v);
					if (data != null && data.isUsed()) {
						mQualityBtn.getIcon().setImageResource(
								R.drawable.live_stream_turn_on);
						mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
					}
				}
				break;
			// 全局码流
			case R.id.live_allquality_btn:
			case R.id.fullscreen_live_allquality_btn:
				Allflag = 2;
				if (mQualityPopupWindow != null && mQualityPopupWindow.isShowing()) {
					mQualityPopupWindow.dismiss();
					mAllQualityBtn.getIcon().setImageResource(
							R.drawable.live_stream_all_turn);
					mQualityBtn.getIcon().setImageResource(
							R.drawable.live_stream_turn);
				}else{
					int position = mLiveVideoViewerManager.getCurrPosition();
					PlayVideoData data = mLiveVideoViewerManager
							.getPlayVideoData(position);
					showQualityPopupWindow(false, data, v);
					if (data != null && data.isUsed()) {
						mAllQualityBtn.getIcon().setImageResource(
								R.drawable.live_stream_all_turn_on);
						mQualityBtn.getIcon().setImageResource(
								R.drawable.live_stream_turn);
						mPageModeBtn.getIcon()
						.setImageResource(R.drawable.live_page_mode);
					}
				}
				break;
			// 收藏
			case R.id.live_favorite_btn:
			case R.id.fullscreen_live_favorite_btn:
				// The tree is notified because adding a favorite can change the favorites group.
				mLiveVideoViewerManager.addViewToFavorite();
				mExpandableListAdapter.notifyDataSetChanged();
				break;
			// 断开
			case R.id.live_stop_one_btn:
			case R.id.fullscreen_live_stop_one_btn:
				// Only a window that has been played can be toggled. stopOrPlayOne returning true
				// means it is now stopped, which shows the replay icon.
				if (mLiveVideoViewerManager.isPlayedCurrVideoView()) {
					if (mLiveVideoViewerManager.stopOrPlayOne()) {
						mStopOnePlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_single_replay);
						mFullScreenStopOnePlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_single_replay);
					} else {
						mStopOnePlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_single);
						mFullScreenStopOnePlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_single);
					}
					refreshStopAllBtnIcon();
				}
				break;
			// 断开所有
			case R.id.live_stop_all_btn:
			case R.id.fullscreen_live_stop_all_btn:
				// Runs only when no relayed window on the page is paused and at least one is
				// played. Afterwards the single-stop icons are synced to the selected window,
				// since stopping all also changes it.
				if (!mLiveVideoViewerManager
						.isExistPauseRelayedVideoViewInCurrPage()
						&& mLiveVideoViewerManager
								.isExistPlayedVideoViewInCurrPage()) {
					if (mLiveVideoViewerManager.stopOrPlayAll()) {
						mStopAllPlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_all_replay);
						mFullScreenStopAllPlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_all_replay);
					} else {
						mStopAllPlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_all);
						mFullScreenStopAllPlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_all);
					}

					int position = mLiveVideoViewerManager.getCurrPosition();
					PlayVideoData playVideoData = mLiveVideoViewerManager
							.getPlayVideoData(position);
					if (playVideoData.isPause()) {
						mStopOnePlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_single_replay);
						mFullScreenStopOnePlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_single_replay);
					} else {
						mStopOnePlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_single);
						mFullScreenStopOnePlayBtn.getIcon().setImageResource(
								R.drawable.live_stop_single);
					}
				}
				break;
			// 画面模式
			case R.id.live_page_mode_btn:
			case R.id.fullscreen_live_page_mode_btn:
				// A toggle as well. Opening closes the quality popup, resets its icon and marks
				// the button of the current mode.
				if (mPageModePopupWindow == null) {
					mPageModePopupWindow = new QPPopupDialog(getActivity(),
							mHandler, R.layout.page_mode_dialog);
				}
				if (!mPageModePopupWindow.isShowing()) {
					if (mQualityPopupWindow != null) {
						mQualityPopupWindow.dismiss();
					}
					mPageModeBtn.getIcon().setImageResource(
							R.drawable.live_page_mode_on);
					mQualityBtn.getIcon().setImageResource(
							R.drawable.live_stream_turn);
					mPageModePopupWindow.showWindow(v, true);
					mPageModePopupWindow
							.setModeBtnIconByMode(mLiveVideoViewerManager
									.getShowViews());
				} else {
					mPageModePopupWindow.dismiss();
					mPageModeBtn.getIcon()
							.setImageResource(R.drawable.live_page_mode);
				}
				break;
			// 上一页
			case R.id.live_pre_page_btn:
			case R.id.fullscreen_live_pre_page_btn:
				mLiveVideoViewerManager.gotoPrePage();
				break;
			// 下一页
			case R.id.live_next_page_btn:
			case R.id.fullscreen_live_next_page_btn:
				mLiveVideoViewerManager.gotoNextPage();
				break;
			// 声音开关
			case R.id.live_sound_btn:
			case R.id.fullscreen_live_sound_btn:
				// Flips the global sound state, then mutes or unmutes only the selected window if
				// it is in use: type 0 when sound turns on, -1 when it turns off.
				if (isOpenAudio) {
					mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
					mFullScreenSoundBtn.getIcon().setImageResource(
							R.drawable.sound_off);
					isOpenAudio = false;
				} else {
					mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
					mFullScreenSoundBtn.getIcon().setImageResource(
							R.drawable.sound_on);
					isOpenAudio = true;
				}
				PlayVideoData playVideoData = mLiveVideoViewerManager
						.getPlayVideoData(mLiveVideoViewerManager
								.getCurrPosition());
				if (playVideoData != null && playVideoData.isUsed()) {
					int type = 0;
					if (!isOpenAudio) {
						type = -1;
					}

					mScDevice.liveMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), type);
				}
				break;
			// 隐藏或者显示设备列表
			case R.id.live_hide_devicelist_btn:
				// The width is re-read while the list is still in its current state. Hiding sets
				// show type 2 and scrolls by the normal page width plus the list width, for
				// example 1000 + 300 = 1300. Showing also hides the PTZ panel, sets type 0, and
				// defers the scroll to the handler when the list still has width 0.
				mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
				dismissPopupWindows();
				if (mDeviceListFrameLayout.isShown()) {
					mDeviceListFrameLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(2);
					int scrollDistanceX = mLiveViewPager
							.getmNormalViewPageWidth()
							+ mDeviceListFrameLayoutWidth;
					mLiveViewPager.setCurrentItem(
							mLiveViewPager.getCurrentItem(), scrollDistanceX);
				} else {
					mDeviceListFrameLayout.setVisibility(View.VISIBLE);
					mPtzToolLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(0);
					int scrollDistanceX = mLiveViewPager
							.getmNormalViewPageWidth();
					if (mDeviceListFrameLayout.getWidth() != 0) {
						mLiveViewPager.setCurrentItem(
								mLiveViewPager.getCurrentItem(),
								scrollDistanceX);
					} else {
						if (mHandler != null) {
							// 布局宽度未确定，交给handler稍后滚动
							mHandler.sendEmptyMessage(Intents.ACTION_SET_LIVEPAGE_SCROLL);
						}
					}
				}
				setDevListBtnIcon();
				setPTZBtnIcon();
				break;
			// ptz控制界面的显示和隐藏
			case R.id.live_show_ptz_btn:
				mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
				dismissPopupWindows();
				// Hiding PTZ brings the list back with show type 0. Showing PTZ hides the list,
				// sets type 1, and scrolls by the normal width minus the extra width of PTZ over
				// the list, for example 1000 - (400 - 300) = 900. The scroll is deferred if PTZ
				// still has width 0.
				if (mPtzToolLayout.isShown()) {
					mPtzToolLayout.setVisibility(View.GONE);
					mDeviceListFrameLayout.setVisibility(View.VISIBLE);
					mLiveVideoViewerManager.setShowType(0);

					int scrollDistanceX = mLiveViewPager
							.getmNormalViewPageWidth();
					mLiveViewPager.setCurrentItem(
							mLiveViewPager.getCurrentItem(), scrollDistanceX);
				} else {
					mPtzToolLayout.setVisibility(View.VISIBLE);
					mPtzToolLayoutWidth = mPtzToolLayout.getWidth();
					mDeviceListFrameLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(1);
					int scrollDistanceX = mLiveViewPager
							.getmNormalViewPageWidth()
							- (mPtzToolLayoutWidth - mDeviceListFrameLayoutWidth);
					if (mPtzToolLayout.getWidth() != 0) {
						mLiveViewPager.setCurrentItem(
								mLiveViewPager.getCurrentItem(),
								scrollDistanceX);
					} else {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(Intents.ACTION_SET_LIVEPAGE_SCROLL);
						}
					}
				}
				setDevListBtnIcon();
				setPTZBtnIcon();
				break;
			// 进入全屏
			case R.id.in_fullplay_screen_btn:
				// Hides the list, PTZ, title bar, menu and normal toolbar, shows the full-screen
				// toolbar, and scrolls by the full page width measured in initPageView.
				isFullScreen = true;
				dismissPopupWindows();
				mLiveVideoViewerManager.showFullToolBar(true);
				mDeviceListFrameLayout.setVisibility(View.GONE);
				mPtzToolLayout.setVisibility(View.GONE);
				mRxcamTitlebar.setVisibility(View.GONE);
				mMenuLayout.setVisibility(View.GONE);
				mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
				mLiveToolBar.setVisibility(View.GONE);
				setDevListBtnIcon();
				setPTZBtnIcon();
				mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
						mLiveViewPager.getmFullViewPageWidth());
				break;
			// 退出全屏
			case R.id.out_fullplay_screen_btn:
				// Restores the list, title bar, menu and normal toolbar. The PTZ panel stays
				// hidden because entering full screen hid it.
				isFullScreen = false;
				dismissPopupWindows();
				mLiveVideoViewerManager.showFullToolBar(false);
				mDeviceListFrameLayout.setVisibility(View.VISIBLE);
				mRxcamTitlebar.setVisibility(View.VISIBLE);
				mMenuLayout.setVisibility(View.VISIBLE);
				mFullScreenLiveToolBar.setVisibility(View.GONE);
				mLiveToolBar.setVisibility(View.VISIBLE);
				setDevListBtnIcon();
				mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(),
						mLiveViewPager.getmNormalViewPageWidth());
				break;
			// 对讲
			case R.id.dual_talker_btn:
			case R.id.fullscreen_dual_talker_btn:

				// Tag 0 in the login response posts the not-supported toast through the handler,
				// and tag 1 starts talk on the selected window's device. Any other tag, or a
				// missing device or login response, does nothing.
				playVideoData = mLiveVideoViewerManager
						.getPlayVideoData(mLiveVideoViewerManager
								.getCurrPosition());
				EyeHomeDevice dev = mDevicesManager
						.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				if (dev != null && dev.getLoginRsp() != null) {
					int ret = dev.getLoginRsp().getDualtalkShowTag();
					if (ret == 0) {
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = Intents.ACTION_NOT_SUPPORT_DUALTALK;
							mHandler.sendMessage(msg);
						}
					} else if (ret == 1) {
						mLiveDualTalkManager.doDualtalk(playVideoData.getDvrId());
					}
				}
				break;
			}
		}
	};
}
