package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.CustomCountDownTimer;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.MultiViewLayout;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.customwidget.StreamChangeButton;
import com.client.rxcamview.customwidget.VideoViewPager;
import com.client.rxcamview.customwidget.VideoViewer;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.mediamanager.DualTalkManager;
import com.client.rxcamview.mediamanager.LiveVideoViewerManager;
import com.client.rxcamview.network.PTZController;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The phone live section: pages of video windows (MultiViewLayout in a VideoViewPager) over the 72
 * shared windows of VideoViewerModule. Per-window state lives in mPlayVideoDataList, indexed like
 * the adapter. Each live request carries its own flag, and the preview callbacks (through
 * LiveVideoViewerManager) are matched to a window by (dvrId, channel, flag), so the callbacks of an
 * older request on the same window are ignored. Only the windows of the shown page stream; the
 * others keep their device and channel and start again when their page is shown.
 */
public class LiveActivity extends AppBaseFragment {
	private final static String TAG = LiveActivity.class.getSimpleName();

	/** Read by MultiViewLayout: a used window shows its PTZ arrows when it goes full screen. */
	public static boolean isShowPTZTool = false;

	/** The windows VideoViewerModule holds. */
	private static final int ALL_WINDOW_COUNT = 72;
	/** Speed of the PTZ arrows (PTZController takes 1 to 8). */
	private static final int PTZ_SPEED = 5;
	/** Request codes of ChannelSetActivity: one channel for the selected window, or a list. */
	private static final int REQUEST_ONE_CHANNEL = 2;
	private static final int REQUEST_CHANNEL_LIST = 4;
	/** 10 tries of 500 ms for the device to log in before a start is given up. */
	private static final int LOGIN_WAIT_TRIES = 10;

	private View parentView;
	private Handler mLiveHandler = null;
	private SCDevice mScDevice = null;
	private DevicesManager mDevManager;
	private DBhelper mDBhelper;
	private DataUpdater mDataUpdater;
	private LiveVideoViewerManager mLiveVideoViewerManager;
	private PTZController mPtzController;
	private DualTalkManager mDualTalkManager;
	private ResideMenu resideMenu;

	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
	private DragGridViewAdapter mDragGridViewAdapter;
	private VideoViewPager mLiveViewPager;
	private PagerAdapter mPagerAdapter;
	private List<MultiViewLayout> mPageViews = new ArrayList<MultiViewLayout>();

	private TextView showChannelInfoText;
	private TextView mPageTextView;
	private LinearLayout mLiveMenuLayout;
	private View mPageModeBar;
	private View mQualityBar;
	private ButtonIcon mPageModeBtn, mSoundBtn, mQualityBtn, mPTZBtn, mTalkBtn;
	private StreamChangeButton mClearButton, mBalanceButton, mFluentButton;
	private ButtonIcon[] mModeBtns = new ButtonIcon[6];
	/** Window layouts a MultiViewLayout page can lay out, with their buttons and icons. */
	private static final int[] MODES = { 1, 4, 6, 8, 9, 16 };
	private static final int[] MODE_BTN_IDS = { R.id.live_mode1_button, R.id.live_mode4_button,
			R.id.live_mode6_button, R.id.live_mode8_button, R.id.live_mode9_button, R.id.live_mode16_button };
	private static final int[] MODE_ICONS = { R.drawable.mode_1, R.drawable.mode_4, R.drawable.mode_6,
			R.drawable.mode_8, R.drawable.mode_9, R.drawable.mode_16 };
	private static final int[] MODE_ICONS_ON = { R.drawable.mode_1_on, R.drawable.mode_4_on, R.drawable.mode_6_on,
			R.drawable.mode_8_on, R.drawable.mode_9_on, R.drawable.mode_16_on };

	private int showViews = 4; // windows per page
	private int mPages = ALL_WINDOW_COUNT / 4;
	private int mCurrPage = 0;
	private int mCurrPageIndex = 0; // first window of the shown page
	private int mCurrPosition = 0;
	private int mOldCurrPosition = 0;
	/** 0 the windows show their snapshot button, 1 their record button, -1 neither. */
	private int isShowBarType = -1;
	private boolean isOpenAudio = false;
	private boolean isRegister = false;
	/** Cleared while ChannelSetActivity is open, so that onStop leaves the windows playing. */
	private boolean isLiveToStop = true;
	private int mTalkDvrId = -1;
	private Bundle playVideoBundle;
	private float mRawX;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.live, container, false);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		for (int i = 0; i < ALL_WINDOW_COUNT; i++) {
			mPlayVideoDataList.add(new PlayVideoData());
		}
		// The handler must exist before the adapter and the pages, which are given it.
		mLiveHandler = new ProcessHandler(this);
		initDevice();
		initHeadListener();
		initPlayTool();
		initPageView();
		setMenuByOrientation();
	}

	private void initDevice() {
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(getActivity());
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);
		mPtzController = new PTZController(mScDevice);
		mDualTalkManager = DualTalkManager.getInstance();
	}

	private void initHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.live_head);
		mHead.setTitle(R.string.home, R.string.title_menu_live, 0, R.drawable.titlebar_select_dev);
		mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoChannelSetActivity(REQUEST_CHANNEL_LIST);
			}
		});
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resideMenu == null) resideMenu = ((MainActivity) getActivity()).getResideMenu();
				resideMenu.openMenu(R.drawable.menu_live);
			}
		});
	}

	private void initPlayTool() {
		showChannelInfoText = (TextView) parentView.findViewById(R.id.live_channelinfo_text);
		mPageTextView = (TextView) parentView.findViewById(R.id.live_page_textview);
		mLiveMenuLayout = (LinearLayout) parentView.findViewById(R.id.live_menu_layout);
		mPageModeBar = parentView.findViewById(R.id.live_page_mode_bar);
		mQualityBar = parentView.findViewById(R.id.live_quality_bar);
		mPageModeBtn = findButton(R.id.live_page_mode_btn);
		findButton(R.id.live_capture_btn);
		findButton(R.id.live_record_btn);
		mSoundBtn = findButton(R.id.live_sound_btn);
		mQualityBtn = findButton(R.id.live_quality_btn);
		mPTZBtn = findButton(R.id.live_show_ptz_btn);
		mTalkBtn = findButton(R.id.live_talk_btn);
		for (int i = 0; i < MODES.length; i++) {
			mModeBtns[i] = findButton(MODE_BTN_IDS[i]);
		}
		// The row of the tablet layout has a 36-window button; a MultiViewLayout page lays out 16
		// windows at most.
		parentView.findViewById(R.id.live_mode36_button).setVisibility(View.GONE);
		mClearButton = (StreamChangeButton) parentView.findViewById(R.id.live_clear_button);
		mBalanceButton = (StreamChangeButton) parentView.findViewById(R.id.live_balance_button);
		mFluentButton = (StreamChangeButton) parentView.findViewById(R.id.live_fluent_button);
		mClearButton.setTitleText(R.string.quality_clear_title);
		mBalanceButton.setTitleText(R.string.quality_balance_title);
		mFluentButton.setTitleText(R.string.quality_fluent_title);
		mClearButton.setContentText(R.string.bt_mainstream);
		mBalanceButton.setContentText(R.string.bt_substream);
		mFluentButton.setContentText(R.string.bt_mobilestream);
		mClearButton.setOnClickListener(onClickListener);
		mBalanceButton.setOnClickListener(onClickListener);
		mFluentButton.setOnClickListener(onClickListener);
		isOpenAudio = false;
		mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		mPTZBtn.getIcon().setImageResource(isShowPTZTool ? R.drawable.live_ptz_on : R.drawable.live_ptz);
	}

	private ButtonIcon findButton(int id) {
		ButtonIcon button = (ButtonIcon) parentView.findViewById(id);
		button.setOnClickListener(onClickListener);
		return button;
	}

	private void initPageView() {
		mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), onLivePlusImageBtnTouchListener,
				onLivePlusImageBtnClickListener, onLivePlusImageBtnTouchListener, onLiveRefreshBtnClickListener,
				mLiveHandler);
		mLiveViewPager = (VideoViewPager) parentView.findViewById(R.id.pager);
		mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mPageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// The pages are rebuilt on every layout change, so no old page is kept.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				MultiViewLayout page = mPageViews.get(position);
				container.addView(page);
				// Puts this page's windows into it.
				page.setAdapter(mDragGridViewAdapter);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		};
		mLiveViewPager.setAdapter(mPagerAdapter);
		mLiveViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				gotoPage(position);
			}
		});
		selectedModeAndRefreshViews(4, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		isLiveToStop = true;
		mDevManager.setPlayHandler(mLiveHandler);
		mDualTalkManager.init(mLiveHandler, getActivity(), mScDevice);
		boolean isStarted = !isRegister;
		if (!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		if (playVideoBundle != null) {
			if (playVideoBundle.getBoolean("push", false)) {
				playVideoByNotification();
			} else {
				playVideoForDeviceLogined();
			}
		} else if (isStarted && mLiveHandler != null) {
			// The windows left when the section was last stopped come back a moment later, once the
			// devices had a chance to log in.
			mLiveHandler.sendEmptyMessageDelayed(Intents.ACTION_RESTORE_DATA, 1000);
		}
	}

	@Override
	public void onStop() {
		if (isLiveToStop) {
			if (mLiveHandler != null) {
				mLiveHandler.removeMessages(Intents.ACTION_RESTORE_DATA);
			}
			saveLiveStatus();
			mDualTalkManager.resetDualTalker();
			isShowBarType = -1;
			stopAllLiveVideoViews(true);
			if (isRegister) {
				mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
				isRegister = false;
			}
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		isShowPTZTool = false;
		mLiveHandler = null;
		resideMenu = null;
		// The windows are shared by the screens, so they are taken out of these pages.
		removeAllViewsInPages();
		if (mLiveViewPager != null) {
			mLiveViewPager.removeAllViews();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setMenuByOrientation();
	}

	/** Landscape shows the windows alone; a tap brings the tool bar back (setTouchUp). */
	private void setMenuByOrientation() {
		if (isOrientationPort()) {
			mHead.setVisibility(View.VISIBLE);
			mLiveMenuLayout.setVisibility(View.VISIBLE);
		} else {
			mHead.setVisibility(View.GONE);
			mLiveMenuLayout.setVisibility(View.GONE);
		}
	}

	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/* MainActivity passes the landscape touches of the window. */
	public void setTouchDown(float x) {
		mRawX = x;
	}

	/**
	 * A tap (less than 5 px across) in landscape shows the hidden tool bar, or hides it when it
	 * falls outside the tool bar.
	 */
	public void setTouchUp(float pointX, float pointY) {
		if (Math.abs(pointX - mRawX) < 5 && isOrientationLand() && mLiveMenuLayout != null) {
			if (mLiveMenuLayout.isShown()) {
				Rect frame = new Rect();
				mLiveMenuLayout.getGlobalVisibleRect(frame);
				if (!frame.contains((int) pointX, (int) pointY)) {
					mLiveMenuLayout.setVisibility(View.GONE);
				}
			} else {
				mLiveMenuLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * MainActivity hands over the bundle of a device that has logged in ("name", as DeviceAddActivity
	 * sends it) or of an alarm ("push" true, "devicename", "channel", "pushType"). It is played at once by the calls
	 * below, or in onResume when the section is shown for it.
	 */
	public void setPlayVideoBundle(Bundle playVideoBundle) {
		this.playVideoBundle = playVideoBundle;
	}

	/** Plays every channel of the device that has just logged in. */
	public void playVideoForDeviceLogined() {
		if (playVideoBundle == null || mLiveHandler == null) {
			return;
		}
		Bundle bundle = playVideoBundle;
		playVideoBundle = null;
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(bundle.getString("name"));
		if (dev != null) {
			ArrayList<Integer> channels = new ArrayList<Integer>();
			for (int i = 0; i < dev.getChannelNum(); i++) {
				channels.add(i);
			}
			playChannels(dev.getDeviceName(), channels);
		}
	}

	/**
	 * Plays the channels of an alarm: with pushType 1 "channel" holds 32-channel masks separated by
	 * "-" (the first for channels 0-31); otherwise it is one channel number; without it, every
	 * channel of the device.
	 */
	public void playVideoByNotification() {
		if (playVideoBundle == null || mLiveHandler == null) {
			return;
		}
		Bundle bundle = playVideoBundle;
		playVideoBundle = null;
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(bundle.getString("devicename"));
		if (dev == null) {
			return;
		}
		String channelStr = bundle.getString("channel");
		ArrayList<Integer> channels = new ArrayList<Integer>();
		try {
			if (channelStr == null || channelStr.trim().equals("")) {
				for (int i = 0; i < dev.getChannelNum(); i++) {
					channels.add(i);
				}
			} else if (bundle.getInt("pushType") == 1) {
				String[] masks = AppUtil.String2StringsArr(channelStr, "-");
				for (int m = 0; m < masks.length; m++) {
					int mask = Integer.parseInt(masks[m]);
					for (int bit = 0; bit < 32; bit++) {
						if (((mask >>> bit) & 1) == 1) {
							channels.add(m * 32 + bit);
						}
					}
				}
			} else {
				channels.add(Integer.parseInt(channelStr.trim()));
			}
		} catch (NumberFormatException e) {
			return;
		}
		playChannels(dev.getDeviceName(), channels);
	}

	/**
	 * Everything shown is stopped, the layout is fitted to the channels and they fill the windows
	 * from the first one; those beyond the first page start when their page is shown.
	 */
	private void playChannels(String deviceName, List<Integer> channels) {
		int count = Math.min(channels.size(), ALL_WINDOW_COUNT);
		if (count <= 0) {
			return;
		}
		// A saved layout still to come back would replace these channels.
		mLiveHandler.removeMessages(Intents.ACTION_RESTORE_DATA);
		stopAllLiveVideoViews(true);
		for (int i = 0; i < count; i++) {
			setPlayedVideoData(i, deviceName, channels.get(i), -1);
		}
		selectedModeAndRefreshViews(AppUtil.getShowViews(count), 0);
	}

	/** Marks a window as played but stopped, to be started when its page is shown. */
	private void setPlayedVideoData(int pos, String deviceName, int channel, int streamType) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		playVideoData.setDeviceName(deviceName);
		playVideoData.setChannel(channel);
		playVideoData.setStreamType(streamType);
		playVideoData.setPlayed(true);
		playVideoData.setStop(true);
		playVideoData.setRelayModeStop(false);
	}

	// ------------------------------------------------------------------ pages and layouts

	/**
	 * Rebuilds the pages for this many windows per page (72 / showViews pages, rounded up; the last
	 * one holds the windows left) and shows the given page.
	 */
	private void selectedModeAndRefreshViews(int views, int page) {
		removeAllViewsInPages();
		showViews = views;
		mPages = (ALL_WINDOW_COUNT + views - 1) / views;
		mPageViews.clear();
		for (int i = 0; i < mPages; i++) {
			MultiViewLayout multiViewLayout = new MultiViewLayout(getActivity(), i, views, mPlayVideoDataList);
			multiViewLayout.setShowViews(Math.min(views, ALL_WINDOW_COUNT - i * views));
			multiViewLayout.init(mLiveHandler, mPlayVideoDataList, mDragGridViewAdapter);
			multiViewLayout.setOnDragMultiViewListener(onDragMultiViewListener);
			multiViewLayout.setLiveActivity(true);
			mPageViews.add(multiViewLayout);
		}
		mLiveViewPager.initVideoPageView(mPageViews);
		mPagerAdapter.notifyDataSetChanged();
		for (int i = 0; i < MODES.length; i++) {
			mModeBtns[i].getIcon().setImageResource(MODES[i] == views ? MODE_ICONS_ON[i] : MODE_ICONS[i]);
		}
		gotoPage(page < mPages ? page : 0);
	}

	/**
	 * Shows a page: its played windows start, the windows of the other pages stop but keep their
	 * channel. The selection stays if it is on the page, else moves to its first window.
	 */
	private void gotoPage(int page) {
		mCurrPage = page;
		mCurrPageIndex = page * showViews;
		if (mLiveViewPager.getCurrentItem() != page) {
			mLiveViewPager.setCurrentItem(page);
		}
		for (int i = 0; i < ALL_WINDOW_COUNT; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (isInCurrPage(i)) {
				if (playVideoData.isPlayed() && !playVideoData.isUsed() && !playVideoData.isLoading()
						&& !playVideoData.isRelayModeStop()) {
					startLive(i, playVideoData.getDeviceName(), playVideoData.getChannel(),
							playVideoData.getStreamType());
				}
			} else if (playVideoData.isUsed() || playVideoData.isLoading()) {
				stopLivePlay(i, false, false);
			}
		}
		mPageTextView.setText((mCurrPage + 1) + "/" + mPages);
		onDragMultiViewListener.itemPositionClick(isInCurrPage(mCurrPosition) ? mCurrPosition : mCurrPageIndex);
		showOperationBtnInWindow();
	}

	private boolean isInCurrPage(int pos) {
		return pos >= mCurrPageIndex && pos < mCurrPageIndex + showViews;
	}

	/** Takes the shared windows out of the pages, including a page's full-screen pager. */
	private void removeAllViewsInPages() {
		for (MultiViewLayout page : mPageViews) {
			page.getViewPager().removeAllViews();
			page.removeAllViews();
		}
	}

	private MultiViewLayout getCurrPageView() {
		return mCurrPage < mPageViews.size() ? mPageViews.get(mCurrPage) : null;
	}

	private MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener = new MultiViewLayout.OnDragMultiViewListener() {
		@Override
		public void itemPositionClick(int position) {
			mOldCurrPosition = mCurrPosition;
			mCurrPosition = position;
			setSelectedVideoViewsBGColor();
			PlayVideoData playVideoData;
			// Only the selected window is heard.
			if (mOldCurrPosition != mCurrPosition) {
				playVideoData = mPlayVideoDataList.get(mOldCurrPosition);
				if (playVideoData.isUsed()) {
					mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
				}
				getVideoViewerLayout(mOldCurrPosition).hidePTZArrowTool();
			}
			playVideoData = mPlayVideoDataList.get(mCurrPosition);
			if (playVideoData.isUsed() && playVideoData.isPlaySuccessful()) {
				mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), isOpenAudio ? 0 : -1);
			}
			setChannelMsg();
			refreshQualityBar();
			showPTZArrowInWindow();
		}

		@Override
		public void itemsCountChange(int count) {
			mCurrPosition = count;
		}
	};

	private void setSelectedVideoViewsBGColor() {
		getVideoViewerLayout(mOldCurrPosition).setBgColor(true);
		getVideoViewerLayout(mCurrPosition).setBgColor(false);
	}

	/** The selected window's device and channel, with the tunnel of a P2P device. */
	private void setChannelMsg() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		StringBuffer currPlayText = new StringBuffer();
		if (dev != null && playVideoData.isUsed()) {
			int AnalogChNum = 0;
			if (dev.getLoginRsp() != null && AppUtil.getDeviceType(dev) == Intents.DEV_TYPE_MDVR) {
				AnalogChNum = dev.getLoginRsp().getAnalogChNum();
			}
			currPlayText.append(playVideoData.getDeviceName() + "-");
			currPlayText.append(AppUtil.getChannelName(getActivity(), playVideoData.getChannel(), dev, AnalogChNum));
			if (dev.getP2pType() != 0 && dev.isUseDDNSid()) {
				if (dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
					currPlayText.append(" [RELAY]");
				} else {
					currPlayText.append(" [P2P]");
				}
			}
		}
		showChannelInfoText.setText(currPlayText);
	}

	private VideoViewerLayout getVideoViewerLayout(int pos) {
		return (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
	}

	private PlayVideoData getPlayVideoData(int pos) {
		if (pos >= 0 && pos < mPlayVideoDataList.size()) {
			return mPlayVideoDataList.get(pos);
		}
		return null;
	}

	/** The window of a callback, or -1 when its request has been replaced. */
	private int getPlayVideoDataPos(int dvrId, int channel, long flag) {
		for (int i = 0, size = mPlayVideoDataList.size(); i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (dvrId == playVideoData.getDvrId() && channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ start and stop

	/**
	 * Starts a channel in a window: the same channel in another window is closed, the window's
	 * old stream is stopped and a new flag is set. A thread waits for the device to log in, checks
	 * the user's preview rights and the channel, and calls liveStart; failures come back as 147
	 * (no login or offline channel), 106 (no preview right) or 107 (no right on the channel).
	 * streamType -1 takes the device's default stream.
	 */
	private void startLive(final int pos, String deviceName, final int channel, final int streamType) {
		final EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(deviceName);
		if (dev == null || pos < 0 || pos >= ALL_WINDOW_COUNT) {
			return;
		}
		for (int i = 0; i < ALL_WINDOW_COUNT; i++) {
			PlayVideoData other = mPlayVideoDataList.get(i);
			if (i != pos && channel == other.getChannel() && deviceName.equalsIgnoreCase(other.getDeviceName())) {
				stopLivePlay(i, true, false);
			}
		}
		final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		if (playVideoData.isUsed() || playVideoData.isLoading()) {
			stopLivePlay(pos, false, false);
		}
		final long flag = System.currentTimeMillis();
		setPlayedVideoData(pos, dev.getDeviceName(), channel, streamType);
		playVideoData.setDvrId(dev.getDvrId());
		playVideoData.setFlag(flag);
		playVideoData.setUsed(true);
		playVideoData.setLoading(true);
		playVideoData.setPlaySuccessful(false);
		playVideoData.setRelayMode(false);
		getVideoViewerLayout(pos).getVideoViewer().loadingRefresh(-1, -1, "");
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < LOGIN_WAIT_TRIES && !dev.isLogined(); i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (playVideoData.getFlag() != flag) {
						return;
					}
				}
				int dvrId = dev.getDvrId();
				if (!dev.isLogined() || !mDevManager.checkChannleIsOnline(dvrId, channel)) {
					sendStartFail(Intents.ACTION_REFRESH_PLAY_FAIL, pos, flag);
					return;
				}
				UserRightParam right = getUserRight(dvrId);
				if (right != null) {
					dev.setUsrRight(right);
					if (right.UserPreview == 0) {
						sendStartFail(Intents.ACTION_USER_NO_RIGHT, pos, flag);
						return;
					}
					if (!AppUtil.checkChannelRight(right, channel, 0)) {
						sendStartFail(Intents.ACTION_USE_CHANNEL_NO_RIGHT, pos, flag);
						return;
					}
				}
				synchronized (playVideoData) {
					// The window may have been given another start, or stopped with its page, meanwhile.
					if (playVideoData.getFlag() != flag || !playVideoData.isUsed()) {
						return;
					}
					int type = streamType == -1 ? getDefaultSupportStream(dev, channel) : streamType;
					playVideoData.setDvrId(dvrId);
					playVideoData.setStreamType(type);
					mScDevice.liveStart(dvrId, channel, type, flag);
				}
			}
		}.start();
	}

	private void sendStartFail(int what, int pos, long flag) {
		Handler handler = mLiveHandler;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, pos, 0, Long.valueOf(flag)));
		}
	}

	private UserRightParam getUserRight(int dvrId) {
		UserRightParam right = new UserRightParam();
		return mScDevice.getUserRight(dvrId, right) >= 0 ? right : null;
	}

	/**
	 * The stream a window starts with: main for a DVR, the lightest the channel has for an NVR or
	 * hybrid device, mobile otherwise.
	 */
	private int getDefaultSupportStream(EyeHomeDevice dev, int channel) {
		int streamType = 2;
		if (dev.getLoginRsp() == null) {
			return streamType;
		}
		int deviceType = AppUtil.getDeviceType(dev);
		if (deviceType == Intents.DEV_TYPE_DVR) {
			streamType = 1;
		} else if (deviceType == Intents.DEV_TYPE_MDVR || deviceType == Intents.DEV_TYPE_NVR) {
			for (int type = 2; type >= 0; type--) {
				if (mDevManager.checkSupportStreamType(dev.getDvrId(), channel, type)) {
					return type;
				}
			}
		}
		return streamType;
	}

	/**
	 * Stops a window: its recording, sound and countdown end and the stream is stopped. isReset
	 * also empties it; otherwise it keeps its device and channel to be started again. isRelayMode
	 * shows the refresh button in place of the plus button.
	 */
	private void stopLivePlay(int pos, boolean isReset, boolean isRelayMode) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		VideoViewerLayout videoViewerLayout = getVideoViewerLayout(pos);
		cancelTimer(pos);
		synchronized (playVideoData) {
			if (playVideoData.isUsed() || playVideoData.isLoading()) {
				if (playVideoData.isRecording()) {
					changeRecordState(pos, false);
				}
				if (pos == mCurrPosition) {
					mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
				}
				mScDevice.liveStop(playVideoData.getDvrId(), playVideoData.getChannel());
			}
			playVideoData.setUsed(false);
		}
		videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel(), isRelayMode);
		videoViewerLayout.hidePTZArrowTool();
		videoViewerLayout.getmOperationBtn().setVisibility(View.GONE);
		videoViewerLayout.hideDualTalkBtn();
		playVideoData.setUsed(false);
		playVideoData.setLoading(false);
		playVideoData.setPlaySuccessful(false);
		playVideoData.setRecording(false);
		playVideoData.setStop(true);
		if (isReset) {
			playVideoData.setDeviceName("");
			playVideoData.setDvrId(-1);
			playVideoData.setChannel(-1);
			playVideoData.setFlag(0);
			playVideoData.setPlayed(false);
			playVideoData.setStreamType(-1);
			playVideoData.setRelayMode(false);
			playVideoData.setRelayModeStop(false);
		}
		if (pos == mCurrPosition) {
			setChannelMsg();
		}
	}

	private void stopAllLiveVideoViews(boolean isReset) {
		for (int i = 0; i < ALL_WINDOW_COUNT; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				stopLivePlay(i, isReset, false);
			}
		}
	}

	/** Closes the windows of a device whose login was refused, and logs it out. */
	private void stopAllLiveVideoViewsInDev(int dvrId) {
		for (int i = 0; i < ALL_WINDOW_COUNT; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getDvrId() == dvrId && (playVideoData.isUsed() || playVideoData.isLoading()
					|| playVideoData.isPlayed())) {
				stopLivePlay(i, true, false);
			}
		}
		mScDevice.logoutDevice(dvrId);
	}

	/** 15: the first success of a request shows its window, with its sound and relay countdown. */
	private void progressPlaySuccessful(PlayVideoData object) {
		int pos = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if (pos == -1) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		if (!playVideoData.isUsed() || playVideoData.isPlaySuccessful()) {
			return;
		}
		playVideoData.setPlaySuccessful(true);
		playVideoData.setLoading(false);
		playVideoData.setStop(false);
		VideoViewer videoViewer = getVideoViewerLayout(pos).getVideoViewer();
		videoViewer.playRefresh(object.getDvrId(), object.getChannel(), "");
		if (pos == mCurrPosition) {
			mScDevice.liveMute(object.getDvrId(), object.getChannel(), isOpenAudio ? 0 : -1);
			setChannelMsg();
			refreshQualityBar();
		}
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(object.getDvrId());
		if (dev != null) {
			startCountDownTimer(dev, playVideoData, videoViewer, pos);
			if (dev.getDvrId() == mTalkDvrId) {
				getVideoViewerLayout(pos).showDualTalkBtn();
			}
		}
		showOperationBtnInWindow(pos);
	}

	/** 16: the window waits again, without stopping, for the stream to come back. */
	private void progressPlayFail(PlayVideoData object) {
		int pos = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if (pos == -1) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		if (!playVideoData.isUsed()) {
			return;
		}
		if (playVideoData.isRecording()) {
			changeRecordState(pos, false);
		}
		cancelTimer(pos);
		playVideoData.setPlaySuccessful(false);
		playVideoData.setLoading(true);
		getVideoViewerLayout(pos).getVideoViewer().loadingRefresh(object.getDvrId(), object.getChannel(), "");
	}

	/** 109: a frame is drawn in its window when that window is on the shown page. */
	private void startRender(PlayVideoData object) {
		int pos = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if (pos == -1 || !isInCurrPage(pos)) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		if (playVideoData.isUsed() && playVideoData.isPlaySuccessful()) {
			getVideoViewerLayout(pos).videoViewerDraw();
		}
	}

	// ------------------------------------------------------------------ relay countdown

	/** A window playing over a P2P relay counts down; at the end 227 stops it (CustomCountDownTimer). */
	private void startCountDownTimer(EyeHomeDevice dev, PlayVideoData playVideoData, VideoViewer videoViewer, int pos) {
		if (dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
			playVideoData.setRelayModeStop(false);
			playVideoData.setRelayMode(true);
			playVideoData.setStop(false);
			CustomCountDownTimer countDownTimer = (CustomCountDownTimer) videoViewer.getmCountDownTimer();
			countDownTimer.setmHandler(mLiveHandler);
			countDownTimer.setPosition(pos);
			countDownTimer.setDevice(dev);
			countDownTimer.setPlayVideoData(playVideoData);
			if (countDownTimer.isFinish() || countDownTimer.ismCancelled()) {
				countDownTimer.start();
				showToast(R.string.msg_relay);
			}
		}
	}

	private void cancelTimer(int pos) {
		((CustomCountDownTimer) getVideoViewerLayout(pos).getVideoViewer().getmCountDownTimer()).cancel();
	}

	/** The refresh button of a window stopped by its relay countdown starts it again. */
	private void refreshRelayModeVideo(int pos) {
		PlayVideoData playVideoData = getPlayVideoData(pos);
		if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isUsed() && isInCurrPage(pos)) {
			startLive(pos, playVideoData.getDeviceName(), playVideoData.getChannel(), playVideoData.getStreamType());
		}
	}

	// ------------------------------------------------------------------ window buttons

	/**
	 * Maps the tag of a window's plus or refresh button (VideoViewerModule gives both the same tag)
	 * to the window.
	 */
	private int getOperationPos(int tag) {
		for (int i = 0; i < ALL_WINDOW_COUNT; i++) {
			if (((Integer) getVideoViewerLayout(i).getVideoViewer().getmLivePlusImageBtn().getTag()).intValue() == tag) {
				return i;
			}
		}
		return -1;
	}

	View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoChannelSetActivity(REQUEST_ONE_CHANNEL);
		}
	};

	/**
	 * Touch-down on a window's plus or refresh button selects the window; the click then goes on
	 * to the click listener.
	 */
	View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int pos = getOperationPos((Integer) v.getTag());
				if (pos != -1) {
					onDragMultiViewListener.itemPositionClick(pos);
				}
			}
			return false;
		}
	};

	View.OnClickListener onLiveRefreshBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refreshRelayModeVideo(getOperationPos((Integer) v.getTag()));
		}
	};

	/** The used windows of the page show the snapshot or record button of isShowBarType. */
	private void showOperationBtnInWindow() {
		for (int i = mCurrPageIndex; i < Math.min(mCurrPageIndex + showViews, ALL_WINDOW_COUNT); i++) {
			showOperationBtnInWindow(i);
		}
	}

	private void showOperationBtnInWindow(int pos) {
		ButtonIcon buttonIcon = getVideoViewerLayout(pos).getmOperationBtn();
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		if (playVideoData.isUsed() && (isShowBarType == 0 || isShowBarType == 1)) {
			buttonIcon.setVisibility(View.VISIBLE);
			if (isShowBarType == 0) {
				buttonIcon.getIcon().setImageResource(R.drawable.snapshot_btn_selector);
			} else if (playVideoData.isRecording()) {
				buttonIcon.getIcon().setImageResource(R.drawable.record_btn_pre_selector);
			} else {
				buttonIcon.getIcon().setImageResource(R.drawable.record_btn_selector);
			}
		} else {
			buttonIcon.setVisibility(View.GONE);
		}
	}

	private boolean isStorageReady() {
		if (!AppUtil.existSDCard()) {
			showToast(R.string.nostorage);
			return false;
		}
		return true;
	}

	/** A picture of a window is saved in the snapshot folder and listed in the database (501). */
	private void saveSnapshot(int pos) {
		final PlayVideoData playVideoData = getPlayVideoData(pos);
		if (playVideoData == null || !playVideoData.isUsed() || !isStorageReady()) {
			return;
		}
		final String deviceName = playVideoData.getDeviceName();
		final int dvrId = playVideoData.getDvrId();
		final int channel = playVideoData.getChannel();
		final String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
		new Thread() {
			@Override
			public void run() {
				if (SCDevice.snapshot(dvrId, channel, ApplicationAttr.getSnapshotImageDir() + imageName, 0) > 0) {
					mDBhelper.savePicture(deviceName, channel, imageName,
							String.valueOf(Calendar.getInstance().getTimeInMillis()));
					Handler handler = mLiveHandler;
					if (handler != null) {
						handler.sendEmptyMessage(Intents.ACTION_SNAPSHOT_ALL_FINISH);
					}
				}
			}
		}.start();
	}

	/**
	 * Starts or stops the recording of a window. A start also takes a picture as the record's
	 * thumbnail and lists the record in the database.
	 */
	private void changeRecordState(int pos, boolean isShowMsg) {
		PlayVideoData playVideoData = getPlayVideoData(pos);
		if (playVideoData == null || !playVideoData.isUsed()) {
			return;
		}
		final int dvrId = playVideoData.getDvrId();
		final int channel = playVideoData.getChannel();
		if (!playVideoData.isRecording()) {
			if (!isStorageReady()) {
				return;
			}
			playVideoData.setRecording(true);
			String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
			final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageName;
			String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel + 1));
			final String videopath = ApplicationAttr.getRecordVideoDir() + videoName;
			new Thread() {
				@Override
				public void run() {
					SCDevice.snapshot(dvrId, channel, imagepath, 0);
					mScDevice.liveStartRecord(dvrId, channel, videopath);
				}
			}.start();
			mDBhelper.saveRecord(playVideoData.getDeviceName(), channel, videoName, imageName,
					String.valueOf(Calendar.getInstance().getTimeInMillis()));
		} else {
			playVideoData.setRecording(false);
			new Thread() {
				@Override
				public void run() {
					mScDevice.liveStopRecord(dvrId, channel);
				}
			}.start();
			if (isShowMsg) {
				showToast(R.string.record_done);
			}
		}
		showOperationBtnInWindow(pos);
	}

	// ------------------------------------------------------------------ tool bar

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
			int id = v.getId();
			if (id == R.id.live_page_mode_btn) {
				showBar(mPageModeBar.getVisibility() == View.VISIBLE ? null : mPageModeBar);
			} else if (id == R.id.live_quality_btn) {
				showBar(mQualityBar.getVisibility() == View.VISIBLE || !playVideoData.isUsed() ? null : mQualityBar);
			} else if (id == R.id.live_capture_btn) {
				isShowBarType = isShowBarType == 0 ? -1 : 0;
				showOperationBtnInWindow();
			} else if (id == R.id.live_record_btn) {
				isShowBarType = isShowBarType == 1 ? -1 : 1;
				showOperationBtnInWindow();
			} else if (id == R.id.live_sound_btn) {
				isOpenAudio = !isOpenAudio;
				mSoundBtn.getIcon().setImageResource(isOpenAudio ? R.drawable.sound_on : R.drawable.sound_off);
				if (playVideoData.isUsed()) {
					mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), isOpenAudio ? 0 : -1);
				}
			} else if (id == R.id.live_show_ptz_btn) {
				setPTZTool(playVideoData);
			} else if (id == R.id.live_talk_btn) {
				doDualTalk(playVideoData);
			} else if (id == R.id.live_clear_button) {
				changeStreamType(0);
			} else if (id == R.id.live_balance_button) {
				changeStreamType(1);
			} else if (id == R.id.live_fluent_button) {
				changeStreamType(2);
			} else {
				for (int i = 0; i < MODES.length; i++) {
					if (id == MODE_BTN_IDS[i]) {
						showBar(null);
						if (MODES[i] != showViews) {
							// The page holding the selected window is shown in the new layout.
							selectedModeAndRefreshViews(MODES[i], mCurrPosition / MODES[i]);
						}
					}
				}
			}
		}
	};

	/** Shows one of the layout and stream bars, or none. */
	private void showBar(View bar) {
		mPageModeBar.setVisibility(bar == mPageModeBar ? View.VISIBLE : View.GONE);
		mQualityBar.setVisibility(bar == mQualityBar ? View.VISIBLE : View.GONE);
		mPageModeBtn.getIcon().setImageResource(bar == mPageModeBar ? R.drawable.live_page_mode_on : R.drawable.live_page_mode);
		mQualityBtn.getIcon().setImageResource(bar == mQualityBar ? R.drawable.live_stream_turn_on : R.drawable.live_stream_turn);
		refreshQualityBar();
	}

	/** Marks the selected window's stream (0 main, 1 sub, 2 mobile) in the stream bar. */
	private void refreshQualityBar() {
		int streamType = mPlayVideoDataList.get(mCurrPosition).getStreamType();
		StreamChangeButton[] buttons = { mClearButton, mBalanceButton, mFluentButton };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setContentTextColor(getResources().getColor(
					i == streamType ? R.color.live_type_btn_sel : R.color.live_type_btn_def_pad));
		}
	}

	/** The selected window starts again on another stream, if its channel has that stream. */
	private void changeStreamType(int streamType) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
		if (!playVideoData.isUsed() || playVideoData.getStreamType() == streamType) {
			return;
		}
		if (!mDevManager.checkSupportStreamType(playVideoData.getDvrId(), playVideoData.getChannel(), streamType)) {
			showToast(R.string.ids_stream_not_support);
			return;
		}
		startLive(mCurrPosition, playVideoData.getDeviceName(), playVideoData.getChannel(), streamType);
		refreshQualityBar();
	}

	/**
	 * Turns the PTZ arrows on or off. Turning them on needs the PTZ right on the selected window's
	 * channel and shows that window full screen, where the arrows are.
	 */
	private void setPTZTool(PlayVideoData playVideoData) {
		if (!isShowPTZTool) {
			if (!playVideoData.isUsed()) {
				return;
			}
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			UserRightParam right = getUserRight(playVideoData.getDvrId());
			if (dev != null && right != null) {
				dev.setUsrRight(right);
				if (right.UserPtzControl == 0) {
					showToast(R.string.msg_no_authority);
					return;
				}
				if (!AppUtil.checkChannelRight(right, playVideoData.getChannel(), 3)) {
					showToast(R.string.channel_authority_limited);
					return;
				}
			}
		}
		isShowPTZTool = !isShowPTZTool;
		mPTZBtn.getIcon().setImageResource(isShowPTZTool ? R.drawable.live_ptz_on : R.drawable.live_ptz);
		MultiViewLayout page = getCurrPageView();
		if (isShowPTZTool && page != null && !page.isScaledToFull()) {
			// As a double tap does (MultiViewLayout), then the selected window is paged to.
			page.resizeDragItemByFullScreen(true);
			page.isScaledToFull = true;
			page.setViewPagerCurrentItem(mCurrPosition - mCurrPageIndex);
		}
		showPTZArrowInWindow();
	}

	/** The selected window shows its arrows while PTZ is on, full screen and used. */
	private void showPTZArrowInWindow() {
		MultiViewLayout page = getCurrPageView();
		VideoViewerLayout videoViewerLayout = getVideoViewerLayout(mCurrPosition);
		if (isShowPTZTool && page != null && page.isScaledToFull() && mPlayVideoDataList.get(mCurrPosition).isUsed()) {
			videoViewerLayout.showPTZArrowTool();
		} else {
			videoViewerLayout.hidePTZArrowTool();
		}
	}

	/** 112-115: an arrow of the selected window is held (flag 0) or let go (flag 1). */
	private void operateDirection(int what, int flag) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
		if (!playVideoData.isUsed()) {
			return;
		}
		int dvrId = playVideoData.getDvrId();
		int channel = playVideoData.getChannel();
		if (what == Intents.ACTION_PTZ_ARROW_UP) {
			mPtzController.directionUp(dvrId, channel, PTZ_SPEED, flag);
		} else if (what == Intents.ACTION_PTZ_ARROW_DOWN) {
			mPtzController.directionDown(dvrId, channel, PTZ_SPEED, flag);
		} else if (what == Intents.ACTION_PTZ_ARROW_LEFT) {
			mPtzController.directionLeft(dvrId, channel, PTZ_SPEED, flag);
		} else if (what == Intents.ACTION_PTZ_ARROW_RIGHT) {
			mPtzController.directionRight(dvrId, channel, PTZ_SPEED, flag);
		}
	}

	/**
	 * Talks with the selected window's device, or ends the talk (DualTalkManager reports 163 and
	 * 165).
	 */
	private void doDualTalk(PlayVideoData playVideoData) {
		if (!playVideoData.isUsed()) {
			return;
		}
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		if (dev == null || dev.getLoginRsp() == null) {
			return;
		}
		int tag = dev.getLoginRsp().getDualtalkShowTag();
		if (tag == 0) {
			showToast(R.string.label_not_support_daul_talker);
		} else if (tag == 1) {
			mTalkDvrId = playVideoData.getDvrId();
			mDualTalkManager.doDualtalk(mTalkDvrId);
		}
	}

	/** 163: the talk button and the talk sign of the talking device's windows. */
	private void setDualTalkState(int flag) {
		mTalkBtn.getIcon().setImageResource(flag == 1 ? R.drawable.live_dual_talk_on : R.drawable.live_dual_talker);
		if (flag != 1) {
			mTalkDvrId = -1;
		}
		for (int i = 0; i < ALL_WINDOW_COUNT; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (flag == 1 && playVideoData.isUsed() && playVideoData.getDvrId() == mTalkDvrId) {
				getVideoViewerLayout(i).showDualTalkBtn();
			} else {
				getVideoViewerLayout(i).hideDualTalkBtn();
			}
		}
	}

	// ------------------------------------------------------------------ channel picker

	/**
	 * ChannelSetActivity returns one channel (result 2) or a list ("sel_list", result 4); it is
	 * given the played channels ("channel:devicename:isStop;") to mark them.
	 */
	private void gotoChannelSetActivity(int requestCode) {
		isLiveToStop = false;
		StringBuffer dataList = new StringBuffer();
		for (PlayVideoData playVideoData : mPlayVideoDataList) {
			if (playVideoData.isPlayed()) {
				dataList.append(playVideoData.getChannel() + ":" + playVideoData.getDeviceName() + ":"
						+ playVideoData.isStop() + ";");
			}
		}
		Intent intent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		bundle.putBoolean("isFavorite", false);
		bundle.putString("dataList", dataList.toString());
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || data.getExtras() == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (resultCode == REQUEST_ONE_CHANNEL) {
			startLive(mCurrPosition, bundle.getString("devicename"), bundle.getInt("channel"), -1);
		} else if (resultCode == REQUEST_CHANNEL_LIST) {
			ArrayList<ChildInfo> selList = bundle.getParcelableArrayList("sel_list");
			if (selList == null || selList.size() == 0) {
				return;
			}
			stopAllLiveVideoViews(true);
			int count = Math.min(selList.size(), ALL_WINDOW_COUNT);
			for (int i = 0; i < count; i++) {
				ChildInfo childInfo = selList.get(i);
				setPlayedVideoData(i, childInfo.getDeviceName(), childInfo.getChannel(), -1);
			}
			selectedModeAndRefreshViews(AppUtil.getShowViews(count), 0);
		}
	}

	// ------------------------------------------------------------------ saved layout

	/**
	 * Saves the played windows ("channel:devicename:played:position;", as the tablet's live
	 * section does), the layout, the page and the selection in the "live" preferences.
	 */
	private void saveLiveStatus() {
		if (getActivity() == null) {
			return;
		}
		StringBuffer dataList = new StringBuffer();
		for (int i = 0; i < ALL_WINDOW_COUNT; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isPlayed()) {
				dataList.append(playVideoData.getChannel() + ":" + playVideoData.getDeviceName() + ":"
						+ playVideoData.isPlayed() + ":" + i + ";");
			}
		}
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE).edit();
		editor.clear();
		if (dataList.length() > 0) {
			editor.putString("datalist", dataList.toString());
			editor.putInt("showViews", showViews);
			editor.putInt("currPage", mCurrPage);
			editor.putInt("currPosition", mCurrPosition);
		}
		editor.commit();
	}

	/**
	 * 123: the saved windows come back (once: the preferences are cleared), unless channels have
	 * been chosen meanwhile.
	 */
	private void restoreLiveStatus() {
		if (getActivity() == null || !isRegister) {
			return;
		}
		for (PlayVideoData playVideoData : mPlayVideoDataList) {
			if (playVideoData.isPlayed()) {
				return;
			}
		}
		SharedPreferences liveShared = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
		String data = liveShared.getString("datalist", "").trim();
		int views = liveShared.getInt("showViews", 4);
		int page = liveShared.getInt("currPage", 0);
		int position = liveShared.getInt("currPosition", 0);
		liveShared.edit().clear().commit();
		boolean isMode = false;
		for (int mode : MODES) {
			isMode |= mode == views;
		}
		if ("".equals(data) || !isMode) {
			return;
		}
		for (String entry : data.split(";")) {
			// The device name is between the first and the last two fields, so it may hold ':'.
			int first = entry.indexOf(':');
			int last = entry.lastIndexOf(':');
			int middle = entry.lastIndexOf(':', last - 1);
			if (first < 0 || middle <= first) {
				continue;
			}
			try {
				int channel = Integer.parseInt(entry.substring(0, first));
				int pos = Integer.parseInt(entry.substring(last + 1));
				if (pos >= 0 && pos < ALL_WINDOW_COUNT) {
					setPlayedVideoData(pos, entry.substring(first + 1, middle), channel, -1);
				}
			} catch (NumberFormatException e) {
			}
		}
		if (position >= 0 && position < ALL_WINDOW_COUNT) {
			mCurrPosition = position;
		}
		selectedModeAndRefreshViews(views, page);
	}

	// ------------------------------------------------------------------ handler

	static class ProcessHandler extends Handler {
		WeakReference<LiveActivity> mWeakReference;

		public ProcessHandler(LiveActivity liveActivity) {
			mWeakReference = new WeakReference<LiveActivity>(liveActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveActivity mLiveActivity = mWeakReference.get();
			if (mLiveActivity == null || mLiveActivity.mLiveHandler == null) {
				return;
			}
			switch (msg.what) {
			case Intents.ACTION_REFRESH_VIDEO_VIEW:
				if (msg.obj != null) {
					mLiveActivity.startRender((PlayVideoData) msg.obj);
				}
				break;
			case Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS:
				if (msg.obj != null) {
					mLiveActivity.progressPlaySuccessful((PlayVideoData) msg.obj);
				}
				break;
			case Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL:
				if (msg.obj != null) {
					mLiveActivity.progressPlayFail((PlayVideoData) msg.obj);
				}
				break;
			case Intents.ACTION_USER_NO_RIGHT:
			case Intents.ACTION_USE_CHANNEL_NO_RIGHT:
			case Intents.ACTION_REFRESH_PLAY_FAIL: {
				// A start that failed, unless its window has been given another start or stopped since.
				PlayVideoData playVideoData = mLiveActivity.getPlayVideoData(msg.arg1);
				if (playVideoData != null && playVideoData.isUsed() && msg.obj != null
						&& playVideoData.getFlag() == (Long) msg.obj) {
					mLiveActivity.stopLivePlay(msg.arg1, true, false);
					mLiveActivity.showToast(msg.what == Intents.ACTION_USER_NO_RIGHT ? R.string.msg_no_authority
							: msg.what == Intents.ACTION_USE_CHANNEL_NO_RIGHT ? R.string.channel_authority_limited : R.string.connect_fail);
				}
				break;
			}
			case Intents.ACTION_PTZ_ARROW_UP:
			case Intents.ACTION_PTZ_ARROW_DOWN:
			case Intents.ACTION_PTZ_ARROW_LEFT:
			case Intents.ACTION_PTZ_ARROW_RIGHT:
				mLiveActivity.operateDirection(msg.what, msg.arg1);
				break;
			case Intents.ACTION_RESET_ALL_VIDEO_WINDOWS_FULLSCREEN: // a page went full screen (double tap), or back (120)
				mLiveActivity.showBar(null);
				mLiveActivity.showPTZArrowInWindow();
				break;
			case Intents.ACTION_RESET_ALL_VIDEO_WINDOWS_NORMALSCREEN:
				mLiveActivity.showPTZArrowInWindow();
				break;
			case Intents.ACTION_RESTORE_DATA:
				mLiveActivity.restoreLiveStatus();
				break;
			case Intents.ACTION_STOPALL_PLAY_VIDEOS: // the device refused the login
				if (msg.arg1 > -1) {
					mLiveActivity.stopAllLiveVideoViewsInDev(msg.arg1);
				}
				break;
			case Intents.ACTION_STOP_SEL_VIDEO: // a window dropped on the delete bar
				if (msg.arg1 >= 0 && msg.arg1 < ALL_WINDOW_COUNT) {
					mLiveActivity.stopLivePlay(msg.arg1, true, false);
				}
				break;
			case Intents.ACTION_SNAPSHOT_PICTURE: { // the snapshot or record button of a window
				int pos = mLiveActivity.getOperationPos(msg.arg1);
				if (mLiveActivity.isShowBarType == 0) {
					mLiveActivity.saveSnapshot(pos);
				} else if (mLiveActivity.isShowBarType == 1) {
					mLiveActivity.changeRecordState(pos, true);
				}
				break;
			}
			case Intents.ACTION_VIEWPAGE_SCROLL: // full-screen touches: a zoomed window keeps them from the pager (161)
			case Intents.ACTION_VIEWPAGE_NOT_SCROLL:
				mLiveActivity.mLiveViewPager.setNoScroll(msg.what == Intents.ACTION_VIEWPAGE_NOT_SCROLL);
				break;
			case Intents.ACTION_SET_SOUND_DUALTALK_BTN_IMAGE:
				mLiveActivity.setDualTalkState(msg.arg1);
				break;
			case Intents.ACTION_DUALTALK_FAIL_CONNECT:
				mLiveActivity.showToast(R.string.label_daul_busy);
				break;
			case Intents.ACTION_STOP_SHANYUN_RELAYMODE_VIDEO: { // the relay countdown of a window has ended
				Bundle data = msg.getData();
				boolean isRelayMode = data != null && data.getBoolean("isRelayMode");
				if (msg.arg1 >= 0 && msg.arg1 < ALL_WINDOW_COUNT) {
					mLiveActivity.stopLivePlay(msg.arg1, false, isRelayMode);
				}
				break;
			}
			case Intents.ACTION_SNAPSHOT_ALL_FINISH:
				mLiveActivity.showToast(R.string.msg_screenshot_save_succeed);
				break;
			default:
				break;
			}
		}
	}
}
