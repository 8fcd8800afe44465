/*
 * Manages the grid of video windows for live preview (mode 0) or recorded playback (mode 1). Each
 * window index maps to one PlayVideoData entry in a shared list and to one VideoViewerLayout from
 * the drag-grid adapter. Play requests flow through onViewStopDrag, which marks windows as loading
 * and hands off to playVoide and startPlayVideo; these check user rights and start the stream on a
 * background thread. Device callbacks arrive through the DataObserver methods and are posted to
 * the main-thread Handler, whose receiver calls back into processPlayVideoViewSuccessful,
 * startRender and the timebar methods. getInstance returns one shared manager, and init must run
 * before initViewPager and any play call.
 */
package com.client.rxcamview.hd.mediamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.CustomCountDownTimer;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.VideoViewer;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.BeepManager;
import com.client.rxcamview.hd.activity.LiveFragment;
import com.client.rxcamview.hd.customadapter.ExpandableListAdapter;
import com.client.rxcamview.hd.customwigdet.VideoViewerLayoutGroup;
import com.client.rxcamview.hd.timebar.TimeBarsLayout;
import com.client.rxcamview.network.PTZController;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.SearchChannelObject;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.timebar.VideoHourOfDayInfo;
import com.client.rxcamview.timebar.VideoOneDayInfo;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.DataObserver;
import com.client.rxcamview.util.RalayStopTimerTask;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.client.rxcamview.viewdata.SearchDeviceDaysData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * 回放或直播主界面播放器的管理类
 */
public class PlayVideoViewerManager implements DataObserver {
	private final static String TAG = PlayVideoViewerManager.class.getSimpleName();
	/**
	 * Delay for the relay-stop task, in milliseconds: 10 * 60 * 1000 = 600000, so ten minutes
	 * after scheduling the task posts ACTION_STOP_RELAY_VIDEO.
	 */
	private static final int EXECUTE_TIME = 10 * 60 * 1000;
	private PTZController mPtzController = null;
	/**
	 * Per-window play state. The list index is the window position. init fills it with
	 * allWindowCount entries in live mode and 4 in playback mode, and the entries are reused and
	 * reset rather than replaced.
	 */
	private List<PlayVideoData> mPlayVideoDataList = new LinkedList<PlayVideoData>();
	/**
	 * Month-search results, at most one entry per dvr id: saveSearchDeviceDaysData updates an
	 * existing entry for the same dvr instead of adding another.
	 */
	private List<SearchDeviceDaysData> mSearchDeviceDaysDataList = new ArrayList<SearchDeviceDaysData>();
	/**
	 * Page and view totals start at 108. init and selectedModeAndRefreshViews overwrite them;
	 * pages is also saved and restored with the live status.
	 */
	private int pages = 108;
	private int totalViews = 108;

	private Context mContext = null;
	/* 设备列表管理对象 */
	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper = null;
	/** 旧的选中窗口 */
	public int oldCurrPosition = 0;
	/** 当前选中的视频播放窗口 */
	public int currPosition = 0;
	/**
	 * List index of the first window on the current page, normally currPage * windows per page;
	 * for example page 2 with 4 windows per page gives 8.
	 */
	public int currPageIndex = 0;
	public int currPage = 0;
	/** 旧的页码 */
	public int oldPage = 0;

	/** 播放模式(直播:0,回放:1)默认直播 */
	private int mPlayMode = 0;
	/* 主线程Handler引用 */
	private Handler mHandler;
	private boolean isFullScreen = false;
	private boolean isSync = false;
	private boolean isPush = false;
	private long pushPlayTime = 0;
	private int countSyncPlay = 0;
	private int countPlay = 0;
	/**
	 * Count of selected channels still waiting for a playback date check. stopPlayByNoData
	 * decrements it and posts ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE when it reaches 0;
	 * searchSelectChannelTime sets it to the selection size.
	 */
	public int mSelVideosNumForCheckVideoExist = -1;
	public int mSelVideosNumForCheckDate = -1;
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	public static PlayVideoViewerManager mLiveVideoViewerManager;
	private boolean isOpenAudio = false;
	/* TimerTask管理对象 */
	private TimerTaskManager mTimerTaskManager;
	/**
	 * Number of live windows; also the default loop bound for the stop and count methods in live
	 * mode.
	 */
	private int allWindowCount = 72;
	private SCDevice mScDevice;
	private VideoViewerLayoutGroup mLiveViewPager;
	private ExpandableListAdapter mExpandableListAdapter;
	private TimeBarsLayout mTimeBarsLayout;
	/**
	 * Page selected while one window was shown per page, or -1 if none. It is saved with the live
	 * status and used to find the enlarged window when a double-click returns to the grid.
	 */
	private int oneShowViewPageIndex = -1;
	private DragGridViewAdapter mDragGridViewAdapter;
	/**
	 * Together with isPopUserAuthorizedToast, this keeps each no-right toast to one post per play
	 * batch; playVoide and restoreLiveStatus clear both flags.
	 */
	private boolean isHaveOneChannelNoRight = false;
	private boolean isPopUserAuthorizedToast = false;
	/**
	 * Number of screen positions restored from preferences. During restore, only saved windows at
	 * a position below this count are restarted.
	 */
	private int mScreenCount;
	/**
	 * Offset of the clicked window within its page, taken as position minus the page start index.
	 */
	private int mSelPosInWindows = 0;

	/**
	 * Grid callbacks: a click moves the selection and recolours windows; a count change stores the
	 * new count as the selected position.
	 */
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {
		@Override
		public void itemPositionClick(int position) {
			oldCurrPosition = currPosition;
			// The offset uses currPageIndex before it is refreshed from the group on the next
			// lines.
			mSelPosInWindows = position - currPageIndex;
			mLiveViewPager.getCurrentItem();
			currPageIndex = mLiveViewPager.getCurrPageIndex();
			currPosition = position;
			setSelectedVideoViewsBGColor();
			if (oldCurrPosition != currPosition) {
				mPlayVideoDataList.get(oldCurrPosition);
			}
		}

		@Override
		public void itemsCountChange(int newCounts) {
			currPosition = newCounts;
		}
	};

	/**
	 * Lazily creates the shared manager on first call. The caller must still run init and
	 * initViewPager before using it.
	 */
	public static PlayVideoViewerManager getInstance() {
		if (mLiveVideoViewerManager == null) {
			mLiveVideoViewerManager = new PlayVideoViewerManager();
		}
		return mLiveVideoViewerManager;
	}

	/***** 播放速度数组 ****/
	private int[] playSpeeds = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };
	/**
	 * Cache of merged recording segments for one dvr, channel and date. getVideoOneDayInfosList
	 * fills it and destroyList clears it.
	 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();

	/**
	 * 初始化
	 * 
	 * @param handler
	 *            主线程Handler引用
	 * @param context
	 *            Activity上下文对象
	 * @param playMode
	 *            播放模式 (直播:0,回放:1)默认直播
	 */
	public void init(Handler handler, Context context, int playMode) {
		// The handler and context are stored before initDevice runs, because initDevice passes
		// both to the device manager and database helpers.
		this.mHandler = handler;
		this.mContext = context;
		this.mPlayMode = playMode;
		// Live mode allocates one data entry per window (72). Playback allocates 4 entries and
		// starts with a single page of 4 views.
		if (playMode == 0) {// 直播
			pages = allWindowCount;
			totalViews = allWindowCount;
			for (int i = 0; i < allWindowCount; i++) {
				mPlayVideoDataList.add(new PlayVideoData());
			}
		} else {// 回放
			pages = 1;
			totalViews = 4;
			for (int i = 0; i < 4; i++) {
				mPlayVideoDataList.add(new PlayVideoData());
			}
		}
		/* 定时器及TimerTask管理对象 */
		relayStopTimer = new Timer();
		mTimerTaskManager = TimerTaskManager.getInstance();
		initDevice();
	}

	/**
	 * Each collaborator is created only while still null, so repeated init calls keep the same
	 * controller, managers and helper. The play handler is re-registered on every call so the most
	 * recent handler receives device events.
	 */
	private void initDevice() {
		if (mPtzController == null) {
			mPtzController = new PTZController(SCDevice.getInstance());
		}
		/* 设备列表管理对象初始化 */
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
		}
		mDevicesManager.setPlayHandler(mHandler);
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
	}

	/**
	 * 
	 * @param videoViewPager
	 *            多路视频窗口
	 * @param dragGridViewAdapter
	 *            窗口适配器
	 */
	public void initViewPager(VideoViewerLayoutGroup videoViewPager, DragGridViewAdapter dragGridViewAdapter) {
		// The group gets the same list object, so it reads and writes the PlayVideoData entries
		// this manager holds, not copies of them.
		this.mLiveViewPager = videoViewPager;
		this.mDragGridViewAdapter = dragGridViewAdapter;
		mLiveViewPager.setmPlayVideoDataList(mPlayVideoDataList);
		mLiveViewPager.setmPlayVideoViewerManager(this);
		mLiveViewPager.setmHandler(mHandler);
		mLiveViewPager.setAdapter(mDragGridViewAdapter);
		mLiveViewPager.setOnDragMultiViewListener(onDragMultiViewListener);
		this.mDragGridViewAdapter = dragGridViewAdapter;
		if (mPlayMode == 0) {
		}
		// Page 0 is selected before the page-change listener is attached.
		mLiveViewPager.setCurrentItem(0);
		mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
	}

	/**
	 * 推送视频播放
	 * 
	 * @param deviceName
	 *            设备名称
	 * @param channelStr
	 *            通道号0-n
	 * @param pushType
	 */
	public void playVideoByNotification(String deviceName, String channelStr, int pushType) {
		// stopOrPlayAll stops every played window unless a window is paused, in which case it
		// restarts them. The pager is then reset to page 0 before the push channels are laid out.
		stopOrPlayAll();
		mLiveViewPager.setCurrentItem(0);
		if (channelStr != null && !channelStr.equals("")) {
			if (pushType == 1) {
				// For push type 1 the channel string is a '-'-separated list of integers. Each is
				// turned into bytes and merged into one byte array, and bytes equal to the
				// character '1' mark channels to play.
				String[] strings = AppUtil.String2StringsArr(channelStr, "-");
				int len = strings.length;
				byte[] channelBytes = new byte[0];
				for (String string : strings) {
					byte[] channelBytesTemp = AppUtil.int2Bytes(Integer.parseInt(string));
					channelBytes = AppUtil.byteMerger(channelBytesTemp, channelBytes);
				}
				int len1 = channelBytes.length;
				int playCount = 0;
				/* 计算播放通道数量 */
				for (int i = 0; i < len1; i++) {
					if (channelBytes[i] == '1') {
						playCount++;
					}
				}
				/* 根据播放通道数量，计算最适配显示模式 */
				int showViewCount = AppUtil.getShowViews(playCount);
				// The grid is resized to the best-fitting layout only when at least one channel is
				// marked, so an all-zero mask leaves the layout as it was.
				if (playCount > 0) {
					selectedModeAndRefreshViews(showViewCount, true, false, false);
				}
				/** 按照最适配显示模式模式添加通道 */
				int count = 0;
				for (int i = 0; i < len1; i++) {
					// Channel i is read from position len * 32 - 1 - i, so channel 0 comes from
					// the last byte. With one part, i = 0 reads index 31 and i = 31 reads index 0.
					byte recByte = channelBytes[len * 32 - i - 1];
					if (recByte == '1') {
						// The first showViewCount marked channels start playing in windows 0, 1,
						// and so on. Any later ones are only written into the data list as played,
						// with a position wrapped by count % showViewCount, so they start when
						// their page is shown.
						if (count < showViewCount) {
							onViewStopDrag(deviceName, i, 1, count, -1, true);
						} else {
							// Window count is the running list index here, so for example with a
							// 4-window layout the fifth marked channel goes into entry 4 with
							// position 0.
							PlayVideoData playVideoData = mPlayVideoDataList.get(count);
							playVideoData.setChannel(i);
							playVideoData.setDeviceName(deviceName);
							playVideoData.setPlayed(true);
							playVideoData.setPosition(count % showViewCount);
						}
						count++;
					}
				}
			} else {
				int channel = Integer.parseInt(channelStr);
				onViewStopDrag(deviceName, channel, 1, 0, -1, true);// 播放第一个视频
			}
		} else {
			// Without a channel string the whole device is played. Its channel count picks the
			// layout: 0 becomes 1, 7 to 9 become 9, above 9 become 16, and 1 to 6 are used as is.
			EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
			int channelNum = eyeHomeDevice.getChannelNum();
			if (channelNum == 0) {
				channelNum = 1;
			} else if (6 < channelNum && channelNum <= 9) {
				channelNum = 9;
			} else if (channelNum > 9) {
				channelNum = 16;
			}
			selectedModeAndRefreshViews(channelNum, true, false, false);
			mLiveViewPager.setCurrentItem(0);
			// Playback of all channels starts at window 0 only when the device reports channels; a
			// count of 0 just sets a one-window layout.
			if (eyeHomeDevice.getChannelNum() > 0) {
				onViewStopDrag(deviceName, 0, eyeHomeDevice.getChannelNum(), 0, -1, true);// 播放设备所有通道
			}
		}
	}

	/**
	 * 
	 * @param dataArray
	 *            设备名称和通道
	 */
	public void restoreLiveStatus(String[] dataArray) {
		// Restores the live grid saved by saveLiveStatus. The caller splits the saved entry string
		// into dataArray. Layout values are read with defaults for missing keys, then the
		// preferences are cleared so the restore applies once.
		SharedPreferences mLiveSP = mContext.getSharedPreferences("live", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mLiveSP.edit();
		currPosition = mLiveSP.getInt("currPosition", 0);
		mScreenCount = mLiveSP.getInt("screenCount", 1);
		mLiveViewPager.setmShowViews(mLiveSP.getInt("showViews", 4));
		mLiveViewPager.setmShowPageCount(mLiveSP.getInt("showPageCount", 1));
		mLiveViewPager.setmOldShowViews(mLiveSP.getInt("oldShowViews", 1));
		mLiveViewPager.setScaledToFull(mLiveSP.getBoolean("isScaledToFull", false));
		mLiveViewPager.setmNormalViewPage(mLiveSP.getInt("mNormalViewPage", 0));
		oneShowViewPageIndex = mLiveSP.getInt("oneShowViewPageIndex", -1);

		pages = mLiveSP.getInt("pages", 8);
		currPage = mLiveSP.getInt("currPage", 0);
		isFullScreen = mLiveSP.getBoolean("isFullScreen", false);
		int playType = -1;

		// The store is cleared before windows restart, so a later saveLiveStatus writes a fresh
		// set instead of mixing with these keys.
		editor.clear();
		editor.commit();

		/** 设置ViewPage的选中页面 */
		oldPage = currPage;
		// The page is restored before the windows so that currPageIndex matches the page the
		// windows belong to.
		mLiveViewPager.setCurrentItem(currPage);
		currPageIndex = mLiveViewPager.getCurrPageIndex();
		int size = dataArray.length;
		for (int i = 0; i < size; i++) {
			String dataInfo = dataArray[i];
			// Each entry has the form channel:device:played:position. The position is also used as
			// the index into the window list. The device name lies between the first ':' and the
			// last two fields, so it may hold ':'.
			int first = dataInfo.indexOf(':');
			int last = dataInfo.lastIndexOf(':');
			int played = dataInfo.lastIndexOf(':', last - 1);
			String[] dataValues = { dataInfo.substring(0, first), dataInfo.substring(first + 1, played),
					dataInfo.substring(played + 1, last), dataInfo.substring(last + 1) };
			PlayVideoData playVideoData = mPlayVideoDataList.get(Integer.valueOf(dataValues[3]));
			playVideoData.setChannel(Integer.valueOf(dataValues[0]));
			playVideoData.setDeviceName(dataValues[1]);
			playVideoData.setPlayed(Boolean.valueOf(dataValues[2]));
			playVideoData.setPosition(Integer.valueOf(dataValues[3]));
			/** 默认停止状态 */
			playVideoData.setStop(true);
			// Played is forced to true whatever the saved flag said, and the window starts stopped
			// and not paused. That is the state the page listener looks for when it restarts
			// windows on a newly shown page.
			playVideoData.setPlayed(true);
			playVideoData.setPause(false);
			/** 非逐帧 */
			playVideoData.setSingleFrame(false);
			// Only windows below the restored screen count restart now; the rest keep their data
			// so paging to them can start them later.
			if (playVideoData.getPosition() < mScreenCount) {
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, playVideoData.getPosition(),
						playType, true);
			}
		}
		// Clearing the toast flags lets a no-right message appear again for the restored batch.
		isHaveOneChannelNoRight = false;
		isPopUserAuthorizedToast = false;
	}

	/**
	 * Saves the live layout and window list, but only in live mode, only when at least one window
	 * is used, and only when there is played info to write.
	 */
	public void saveLiveStatus() {
		// With no used window nothing is written, so the previous saved state (if any) stays as it
		// was.
		if (checkAllVideoViewIsUsed()) {
			if (mPlayMode == 0) {
				String dataListStr = getAllPlayedInfo();
				if (!dataListStr.equalsIgnoreCase("")) {
					SharedPreferences mLiveSP = mContext.getSharedPreferences("live", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mLiveSP.edit();
					editor.putString("datalist", dataListStr);
					editor.putInt("showViews", mLiveViewPager.getmShowViews());
					editor.putInt("screenCount", mLiveViewPager.getmScreenCount());
					editor.putInt("showPageCount", mLiveViewPager.getmShowPageCount());
					editor.putInt("oldShowViews", mLiveViewPager.getmOldShowViews());
					editor.putInt("pages", pages);
					editor.putInt("currPage", mLiveViewPager.getCurrentItem());
					editor.putInt("currPosition", currPosition);
					editor.putBoolean("isFullScreen", isFullScreen);
					editor.putBoolean("isScaledToFull", mLiveViewPager.isScaledToFull);
					editor.putInt("oneShowViewPageIndex", oneShowViewPageIndex);
					editor.putInt("mNormalViewPage", mLiveViewPager.getmNormalViewPage());
					// Stores the stream type of the selected window alongside the layout values.
					editor.putInt("playtype", mPlayVideoDataList.get(currPosition).getStreamType());
					editor.commit();
				}
			}
		}
	}

	public void refreshGridViewsAfterChangeWindowWidth(int mShowViews) {
	}

	/**
	 * The snapshot runs on its own thread, and only a picture the device gave is listed in the
	 * database and told as saved. The image flashes for 300 ms, and 130 asks for it to be hidden
	 * after 1000 ms.
	 */
	public void doSnapCapture(final BeepManager beepManager) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {
			if (AppUtil.existSDCard()) {
				beepManager.playBeepSoundAndVibrate();
				final int dvrid = playVideoData.getDvrId();
				final int channelCapture = playVideoData.getChannel();
				/* 保存图片目录及图片名字 */
				final String imagepath = AppUtil.getMediaFileName("IMAGE", "");
				final String path = ApplicationAttr.getSnapshotImageDir() + imagepath;
				final String deviceName = playVideoData.getDeviceName();
				// The window position is captured now, so changing the selection while the capture
				// runs does not change which window the later message names.
				final int position = currPosition;
				new Thread() {
					@Override
					public void run() {
						if (SCDevice.snapshot(dvrid, channelCapture, path, 0) > 0) {
							mDBhelper.savePicture(deviceName, channelCapture, imagepath, String.valueOf(Calendar
									.getInstance().getTimeInMillis()));
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.what = Intents.ACTION_SNAPSHOT_TOAST;
								Bundle bundle = new Bundle();
								bundle.putInt("currPosition", position);
								msg.setData(bundle);
								mHandler.sendMessageDelayed(msg, 1000);
							}
						}
						super.run();
					}
				}.start();
				// The flash overlay is shown on the calling thread right away, while the capture
				// itself runs on the background thread started above.
				final VideoViewerLayout videoViewer = getVideoViewerLayout(currPosition);
				videoViewer.showImage();
				// 闪烁效果
				AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						videoViewer.hideImage();
					}
				});
				alphaAnimation.setDuration(300);
				videoViewer.getShowImageView().setAnimation(alphaAnimation);
				alphaAnimation.start();
			} else {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_NO_SDCARD_TOAST);
				}
			}
		}
	}

	/**
	 * Hides the overlay that doSnapCapture showed on the window at position; the position is the
	 * one the caller passes in.
	 */
	public void hideImageAfterSnapshot(int position) {
		VideoViewerLayout videoViewer = getVideoViewerLayout(position);
		videoViewer.hideImage();
	}

	/**
	 * Toggles recording for the selected window. It needs a used window, a device and mounted
	 * external storage; when storage is missing it posts ACTION_NO_SDCARD_TOAST and does nothing
	 * else.
	 */
	public void doRecord() {
		final PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isUsed() && mScDevice != null) {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_NO_SDCARD_TOAST);
				}
				return;
			}
			/* 正在录像则停止录像，否则开始录像 */
			if (!playVideoData.isRecording()) {
				startRecord(playVideoData);
			} else {
				stopRecord(playVideoData);
			}

		}
	}

	/**
	 * 单个通道录像
	 * 
	 * @param playVideoData
	 */
	private void startRecord(final PlayVideoData playVideoData) {
		// The recording flag and button image are set before the threads start, so a second press
		// within doRecord takes the stop path.
		playVideoData.setRecording(true);
		resetRecordBg(1, 1);

		String imageName = AppUtil.getMediaFileName("IMAGE", "");
		final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageName;
		String videoName = AppUtil.getMediaFileName("VIDEO", "");
		final String videopath = ApplicationAttr.getRecordVideoDir() + videoName;
		// Two independent threads run here: one writes a cover snapshot and the other starts
		// recording, with the live or playback call chosen by mode.
		new Thread() {
			@Override
			public void run() {
				SCDevice.snapshot(playVideoData.getDvrId(), playVideoData.getChannel(), imagepath, 0);
				super.run();
			}
		}.start();

		// The record row is written to the database right after the threads are started, without
		// waiting for either of them to finish.
		new Thread() {

			@Override
			public void run() {
				if (mPlayMode == 0) {
					mScDevice.liveStartRecord(playVideoData.getDvrId(), playVideoData.getChannel(), videopath);
				} else {
					mScDevice.playRecordStart(playVideoData.getDvrId(), playVideoData.getChannel(), videopath);
				}
				super.run();
			}

		}.start();
		/* 存储录像记录 */
		mDBhelper.saveRecord(playVideoData.getDeviceName(), playVideoData.getChannel(), videoName, imageName,
				String.valueOf(Calendar.getInstance().getTimeInMillis()));
	}

	/**
	 * Clears the recording flag, resets the button image and stops the native recording for the
	 * mode. ACTION_RECORD_DONE is posted in both modes.
	 */
	public void stopRecord(PlayVideoData playVideoData) {
		playVideoData.setRecording(false);
		resetRecordBg(0, 1);
		if (mPlayMode == 0) {
			mScDevice.liveStopRecord(playVideoData.getDvrId(), playVideoData.getChannel());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(Intents.ACTION_RECORD_DONE);
			}
		} else {
			mScDevice.playRecordStop(playVideoData.getDvrId(), playVideoData.getChannel());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(Intents.ACTION_RECORD_DONE);
			}
		}
	}

	/**
	 * Posts ACTION_SET_RECORD_BTN_IMAGE with arg1 as the button state (1 recording, 0 idle) and
	 * arg2 as the refBg value passed in.
	 */
	private void resetRecordBg(int what, int refBg) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_SET_RECORD_BTN_IMAGE;
			msg.arg1 = what;
			msg.arg2 = refBg;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same pattern as resetRecordBg for the favourite button: arg1 1 means favourite, 0 means not.
	 */
	public void resetFavoriteBg(int what, int refBg) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_SET_FAVORITE_BTN_IMAGE;
			msg.arg1 = what;
			msg.arg2 = refBg;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Toggles the favourite for the selected window's device and channel, then posts the button
	 * image and a device-list refresh.
	 */
	public void addViewToFavorite() {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		/* 只有正在播放的窗口才能添加收藏 */
		if (playVideoData != null && playVideoData.isUsed()) {
			/* 收藏及取消收藏 */
			String name = playVideoData.getDeviceName();
			int channel = playVideoData.getChannel();
			// The database answer decides the direction: an existing favourite is deleted, a
			// missing one is saved.
			boolean isFavorite = mDBhelper.isFavorite(name, channel);
			if (!isFavorite) {
				mDBhelper.saveFavorite(name, channel);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_SET_FAVORITE_BTN_IMAGE;
					msg.arg1 = 1;
					msg.arg2 = 1;
					mHandler.sendMessage(msg);
					mHandler.sendEmptyMessage(Intents.ACTION_REFRESH_DEV_LIST_ADD_FAVORITE);// 收藏添加成功
				}
			} else {
				mDBhelper.deleteFavorite(name, channel);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_SET_FAVORITE_BTN_IMAGE;
					msg.arg1 = 0;
					msg.arg2 = 1;
					mHandler.sendMessage(msg);
					mHandler.sendEmptyMessage(Intents.ACTION_REFRESH_DEV_LIST_DEL_FAVORITE);// 取消收藏成功
				}
			}
		}
	}

	/**
	 * Returns true when the selected window was stopped and false when a restart was requested
	 * instead.
	 */
	public boolean stopOrPlayOne() {
		boolean isStop = false;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isUsed()) {
			// The stream stops but the window data is kept (no reset), and the window is marked
			// paused, so the next call's else branch can restart the same device and channel.
			stopPlayVideoView(currPosition, false, true, false);
			playVideoData.setSingleFrame(false);
			playVideoData.setPause(true);
			isStop = true;
		} else {
			isStop = false;
			if (playVideoData != null) {
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, currPosition, -1, true);
			}
		}
		return isStop;
	}

	/**
	 * Returns true when windows were stopped and false when they were restarted. Note that the
	 * paused check scans every window in the list, not only the current page.
	 */
	public boolean stopOrPlayAll() {
		boolean isStop = false;
		// With no window paused, every played window is stopped without a data reset and marked
		// paused, which is exactly the state the else branch later restarts.
		if (!isExistPauseVideoViewInCurrPage()) {
			isStop = true;
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					stopPlayVideoView(i, false, true, false, false);// 停止
					playVideoData.setSingleFrame(false);
					playVideoData.setPause(true);
				}
			}
		} else {
			// Each played window restarts in place with its stored device and channel and the
			// default stream type.
			isStop = false;
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, i, -1, true);
				}
			}
		}
		return isStop;
	}

	/**
	 * 停止所有视频播放
	 */
	public void stopAllPlayVideoViews() {
		// The loop covers 72 windows in live mode and 4 in playback mode.
		int count = allWindowCount;
		if (mPlayMode == 1) {
			count = 4;
		}
		// In sync mode the whole group is stopped once before the per-window stops.
		if (isSync) {
			mScDevice.stopPlaySync(true);
		}
		for (int i = 0; i < count; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true, true);// 停止
			}
		}
		if (mPlayMode == 1) {
			mTimeBarsLayout.setDateDefault();
			mTimeBarsLayout.buildTimeBar(-1, false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}
	}

	/**
	 * 停止指定设备的所有视频播放
	 */
	public void stopAllPlayVideoViewsInDev(int dvrId) {
		// Stops only the windows whose dvr id matches. In playback mode each of those windows'
		// time bars is also rebuilt to its default.
		int count = allWindowCount;
		if (mPlayMode == 1) {
			count = 4;
			if (isSync) {
				mScDevice.stopPlaySync(true);
			}
		}
		for (int i = 0; i < count; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			// Windows of other devices are left untouched, including their audio and recording.
			if (dvrId == playVideoData.getDvrId()) {
				if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
					stopPlayVideoView(i, false, true, true);// 停止
				}
				if (mPlayMode == 1) {
					mTimeBarsLayout.buildDefaultTimeBarbyPos(i);
				}
			}
		}
	}

	/**
	 * Stops every active window but keeps its device, channel and date, marking it paused so it
	 * can be replayed. The timebars scroll back and are rebuilt, and the device list's in-use
	 * marks are cleared.
	 */
	public void stopAllVideosNotResetData() {
		int count = allWindowCount;
		if (mPlayMode == 1) {
			count = 4;
			if (isSync) {
				mScDevice.stopPlaySync(true);
			}
		}
		for (int i = 0; i < count; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				// The five-argument stop with a boolean relay flag is used here; it checks the
				// layout for null and cancels the relay countdown.
				stopPlayVideoView(i, false, true, false, false);
				playVideoData.setSingleFrame(false);
				playVideoData.setPause(true);
			}
			if (mPlayMode == 1) {
				mTimeBarsLayout.resetScollTo(i);
			}
		}
		if (mPlayMode == 1) {
			mTimeBarsLayout.setDateDefault();
			mTimeBarsLayout.buildTimeBar(-1, false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}
	}

	/**
	 * 退出停止所有视频播放
	 */
	public void exitStopAllPlayVideoViews() {
		// Used on exit: it only mutes and stops the native streams. Window data, views and timers
		// are left as they are.
		int count = allWindowCount;
		if (mPlayMode == 1) {
			count = 4;
		}
		for (int i = 0; i < count; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				// Audio is muted only for the selected window, since that is the one whose sound
				// can be open.
				if (mPlayMode == 0) {
					/* 当前视图预览音频关闭 */
					if (currPosition == i) {
						mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
					}
					mScDevice.liveStop(playVideoData.getDvrId(), playVideoData.getChannel());// 停止
				} else {
					/* 当前视图回放音频关闭 */
					if (currPosition == i) {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);// 关闭音频
					}
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
					mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync); // 停止播放
				}
			}
		}
	}

	/**
	 * 停止中继播放
	 * 
	 * @param ddnsid
	 * @return
	 */
	public boolean stopRelayPlayVideo(String ddnsid) {
		// Returns true when the selected window was playing and has been stopped.
		boolean isStop = false;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDDNSID(ddnsid);
		// The playback capability stays 0 when no device matches the id.
		int mDevPlayBackCap = 0;
		if (dev != null) {
			mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
		}
		if (playVideoData != null && playVideoData.isPlayed()) {
			isStop = true;
			/* 更新播放倍数 */
			mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			// The speed index goes back to 4 (playSpeeds[4] = 1, normal speed) before the stop.
			playVideoData.setPlaySpeedIndex(4);
			/* 更新时间轴 */
			mTimeBarsLayout.buildDefaultTimeBarbyPos(currPosition);
			// Stopping with a data reset empties the window after the time bar is rebuilt.
			stopPlayVideoView(currPosition, false, true, true);
		} else {
			isStop = false;
		}
		return isStop;
	}

	/**
	 * Stop order: stop the view's refresh, cancel its relay countdown, optionally push the view,
	 * then reset audio, stream and data in resetLiveMiniView.
	 */
	public void stopPlayVideoView(int position, boolean isPopView, boolean isStop, boolean isResetData) {
		VideoViewerLayout vLayout = getVideoViewerLayout(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		vLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
		cancelTimer(vLayout, playVideoData, false);
		if (isPopView) {
			vLayout.pushVideoViewer();
		}
		resetLiveMiniView(position, isStop, isResetData, false);
	}

	/**
	 * Shared reset for a stopped window. isStop decides whether the native stream is closed.
	 * isResetData chooses a full clear or a partial clear. isLoading keeps the loading look for a
	 * window that failed but will retry.
	 */
	private void resetLiveMiniView(int position, boolean isStop, boolean isResetData, boolean isLoading) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData != null) {
			// The success flag is cleared even for an idle window, so a later success callback is
			// treated as new.
			playVideoData.setPlaySuccessful(false);
		}
		// The rest runs only for windows that hold a used, loading or played state; idle windows
		// keep their data.
		if (playVideoData != null && (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed())) {
			/* 当前视图音频关闭 */
			if (currPosition == position) {
				if (mPlayMode == 0) {
					mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
				} else {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);// 关闭音频
				}
			}
			/* 当该设备只剩一个窗口时，移除中继播放的TimerTask */
			if (getLiveMiniViewByName(playVideoData.getDeviceName()) == 1) {
				// The device occupies exactly one window (counted by name), so the relay stop task
				// is removed when a P2P relay device with login type 1 loses its last window.
				EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
				if (eyeHomeDevice != null && eyeHomeDevice.isUseDDNSid()) {
					if (eyeHomeDevice.getLoginType() == 1
							&& eyeHomeDevice.getConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
						removeRelayPlayTimerTask(eyeHomeDevice.getDdnsid());
					}
				}
			}
			// An active recording is stopped before the stream closes, which also resets the
			// record button.
			if (playVideoData.isRecording()) {
				stopRecord(playVideoData);
			}
			// The stream is closed only when the caller asked for it; a partial stop used by page
			// changes passes true, and failure handling passes false.
			if (isStop && (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed())) {
				if (mPlayMode == 0) {
					mScDevice.liveStop(playVideoData.getDvrId(), playVideoData.getChannel());
				} else {
					mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
				}
			}
			/* 取消选中 */
			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.removeInUsingData(playVideoData.getDeviceName(), playVideoData.getChannel());
			}
			// A full reset clears identity, dates, flags and search results, and sets position and
			// stream type to -1 and speed index to 4, leaving the entry like a fresh one.
			if (isResetData) {
				playVideoData.setDeviceName("");
				playVideoData.setDvrId(-1);
				playVideoData.setChannel(-1);
				playVideoData.setOldDvrId(-1);
				playVideoData.setOldChannel(-1);
				/** 默认停止状态 */
				playVideoData.setStop(true);
				playVideoData.setPlayed(false);
				playVideoData.setUsed(false);
				playVideoData.setLoading(false);
				playVideoData.setRecording(false);
				playVideoData.setPause(false);
				playVideoData.setSingleFrame(false);
				playVideoData.setYear(0);
				playVideoData.setMonth(0);
				playVideoData.setDay(0);
				playVideoData.setOldYear(0);
				playVideoData.setOldMonth(0);
				playVideoData.setOldDay(0);
				playVideoData.setSearchChannelObjects(null);
				playVideoData.setStreamType(-1);
				playVideoData.setOldStreamType(-1);
				playVideoData.setPosition(-1);
				playVideoData.setProgressDrag(false);
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPush(false);
			} else {
				// Without isLoading the window goes back to stopped and unused; with isLoading
				// those three flags stay, so the window keeps showing its loading state.
				if (!isLoading) {
					playVideoData.setStop(true);
					playVideoData.setUsed(false);
					playVideoData.setLoading(false);
				}
				playVideoData.setRecording(false);
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPush(false);
			}
			// Marking NotOnlyShowTime true means a later replay of this window starts a real
			// stream.
			playVideoData.setPlaySuccessful(false);
			playVideoData.setNotOnlyShowTime(true);
			// The reopen flag is one-shot: it is cleared once the window has been reset.
			if (playVideoData.isReopen()) {
				playVideoData.setReopen(false);
			}
		}
	}

	/**
	 * Restarts the selected window on the same device and channel with the given stream type as
	 * its render id, then records that type.
	 */
	public void selectPlayVideoType(int type) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {
			onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, currPosition, type, true);
			playVideoData.setOldStreamType(type);
		}
	}

	/**
	 * Same restart as selectPlayVideoType for every window that is both used and played.
	 */
	public void selectAllPlayVideoType(int type) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() && playVideoData.isPlayed()) {
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, i, type, true);
				playVideoData.setOldStreamType(type);
			}
		}
	}

	/** 切换显示模式并刷新窗口 */
	public void selectedModeAndRefreshViews(final int newShowViews, boolean isStop, boolean isFull, boolean isDoubleClick) {
		// The full-screen state before this call is kept so the stop pass can compare old and new.
		final boolean beforeisFull = isFullScreen;
		/** newShowViews==1时双击窗口 */
		if (isDoubleClick && mLiveViewPager.getmShowViews() == 1 && newShowViews == 1) {
			// Double-click with one window already shown: only the full-screen flag changes and
			// current-page windows restart; layout and page are left as they are.
			isFullScreen = isFull;
			stopNotCurrPageVideoViews(isDoubleClick, beforeisFull);
			changePlayStreamType();
		} else {
			// For a layout change, pages and the page start index are recomputed from the selected
			// window so the selection stays on screen.
			isFullScreen = isFull;
			if (mPlayMode == 0) {
				if (newShowViews == 1) {
					// One window per page gives one page per live window: ceil(72 / 1) = 72 pages.
					pages = (int) Math.ceil((float) allWindowCount / newShowViews);
				} else {
					// Other layouts round up to a grid size and divide 80 by it. For example 4
					// gives ceil(80 / 4) = 20 pages and 80 views, and 9 gives ceil(80 / 9) = 9
					// pages and 81 views.
					pages = (int) Math.ceil(80f / getOnePageWindowNum(newShowViews));
				}
				totalViews = pages * newShowViews;
				// The page holding the selection: with currPosition 9 and 4 per page, currPage = 2
				// and currPageIndex = 8.
				currPage = currPosition / newShowViews;
				oldPage = currPage;
				currPageIndex = currPage * newShowViews;
			} else {
				// Playback always has 4 windows: one per page gives 4 pages, any grid gives 1
				// page.
				if (newShowViews == 1) {
					pages = 4;
				} else {
					pages = 1;
				}
				totalViews = 4;
				currPage = currPosition / newShowViews;
				oldPage = currPage;
				currPageIndex = currPage * newShowViews;
			}
			// The group learns the per-page count before the page is set, so the new page index is
			// computed with it.
			mLiveViewPager.setmShowViews(newShowViews);// 设定每页显示的窗口数
			mLiveViewPager.setCurrentItem(currPage);
			mLiveViewPager.requestLayout();
			// With isStop, windows that fell off the page are stopped and windows on the page are
			// restarted.
			if (isStop) {
				stopNotCurrPageVideoViews(isDoubleClick, beforeisFull);
			}
			changePlayStreamType();
			// ACTION_REFRESH_PAGE_INFO_VIEW carries the new per-page count in arg1.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = newShowViews;
				msg.what = Intents.ACTION_REFRESH_PAGE_INFO_VIEW;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Rounds a channel count up to a grid size: 0 or 1 to 1, 2 to 4 to 4, 5 or 6 to 6, 7 or 8 to
	 * 8, 9 to 9, 10 to 16 to 16, above 16 to 36. Negative values come back unchanged. For example
	 * 5 becomes 6.
	 */
	private int getOnePageWindowNum(int newShowViews) {
		if (0 <= newShowViews && newShowViews < 2) {
			newShowViews = 1;
		} else if (1 < newShowViews && newShowViews < 5) {
			newShowViews = 4;
		} else if (4 < newShowViews && newShowViews < 7) {
			newShowViews = 6;
		} else if (6 < newShowViews && newShowViews <= 8) {
			newShowViews = 8;
		} else if (8 < newShowViews && newShowViews <= 9) {
			newShowViews = 9;
		} else if (newShowViews > 9 && newShowViews <= 16) {
			newShowViews = 16;
		} else if (newShowViews > 16) {
			newShowViews = 36;
		}
		return newShowViews;

	}

	/**
	 * Both modes take the same path to progressCurrPagePlayVideo.
	 */
	private void stopNotCurrPageVideoViews(boolean isDoubleClick, boolean beforeisFull) {
		if (mPlayMode == 0) {
			progressCurrPagePlayVideo(isDoubleClick, beforeisFull);
		} else {
			progressCurrPagePlayVideo(isDoubleClick, beforeisFull);
		}
	}

	/**
	 * Walks all windows: those inside the current page range are restarted if needed, and used
	 * windows outside the range are stopped.
	 */
	private void progressCurrPagePlayVideo(boolean isDoubleClick, boolean beforeisFull) {
		for (int i = 0; i < allWindowCount; i++) {
			// The page covers currPageIndex up to currPageIndex + shown views - 1; for example
			// index 8 with 4 views covers windows 8 to 11.
			if (i >= currPageIndex && i < currPageIndex + mLiveViewPager.getmShowViews()) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				// A window restarts only if it still holds a played selection whose stream is
				// stopped and not running, is not paused by the user, and is not stopped by a
				// relay timeout.
				if (!playVideoData.isUsed() && !playVideoData.isPause() && playVideoData.isStop()
						&& playVideoData.isPlayed() && !playVideoData.isRelayModeStop()) {
					int type = playVideoData.getStreamType();
					onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, i, type, true);
				}
			}
			// Windows off the page are stopped without a data reset, so their selection survives
			// for when their page is shown again.
			if (i < currPageIndex || i >= currPageIndex + mLiveViewPager.getmShowViews()) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					// The int overload stops the stream but leaves the relay countdown running.
					stopPlayVideoView(i, false, true, false, 1);
				}
			}
		}
	}

	/**
	 * Stops all playback windows while keeping their data, then restarts only the selected one
	 * through the sync path; full-screen forces stream type 0.
	 */
	private void progressCurrPagePlaybackPlayVideo() {
		stopAllVideosNotResetData();
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
			int type = playVideoData.getStreamType();
			if (isFullScreen) {
				type = 0;
			}
			onViewStopDragSync(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, currPosition, type, true);
		}
	}

	/**
	 * Moves forward one page only while a next page exists, and only when the recorded page
	 * differs from the target.
	 */
	public void gotoNextPage() {
		int nextPage = mLiveViewPager.getCurrentItem() + 1;
		// The bound comes from the group's page count, not from the pages field.
		if (nextPage < mLiveViewPager.getmShowPageCount()) {
			if (currPage != nextPage) {
				mLiveViewPager.setCurrentItem(nextPage);// 下一页
				currPageIndex = mLiveViewPager.getCurrPageIndex();
				currPage = nextPage;
			}
		}
	}

	/**
	 * Moves back one page when the page is not the first; currPage and currPageIndex follow the
	 * group.
	 */
	public void gotoPrePage() {
		int prePage = mLiveViewPager.getCurrentItem() - 1;
		if (prePage >= 0) {
			if (currPage != prePage) {
				mLiveViewPager.setCurrentItem(prePage);// 上一页
				currPageIndex = mLiveViewPager.getCurrPageIndex();
				currPage = prePage;
			}
		}
	}

	/**
	 * True when the selected window has a running stream; false for an empty list.
	 */
	public boolean isUseCurrVideoView() {
		boolean isUse = false;
		if (mPlayVideoDataList != null) {
			if (mPlayVideoDataList.size() > 0) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				if (playVideoData != null) {
					isUse = playVideoData.isUsed();
				}
			}
		}
		return isUse;
	}

	/**
	 * True when any window in the whole list is paused, whatever page it is on.
	 */
	public boolean isExistPauseVideoViewInCurrPage() {
		boolean isUse = false;
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null && playVideoData.isPause()) {
					isUse = true;
					break;
				}
			}
		}
		return isUse;
	}

	/**
	 * True when the selected window holds a played selection, even if its stream is stopped.
	 */
	public boolean isPlayedCurrVideoView() {
		boolean isPlayed = false;
		if (mPlayVideoDataList != null) {
			if (mPlayVideoDataList.size() > 0) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				if (playVideoData != null) {
					isPlayed = playVideoData.isPlayed();
				}
			}
		}
		return isPlayed;
	}

	/**
	 * True when any window in the whole list holds a played selection.
	 */
	public boolean isExistPlayedVideoViewInCurrPage() {
		boolean isUse = false;
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null && playVideoData.isPlayed()) {
					isUse = true;
					break;
				}
			}
		}
		return isUse;
	}

	/**
	 * Selects a window: updates page and position, recolours, moves audio from the old window to
	 * the new one, refreshes the record and favourite buttons, marks the device list, and posts a
	 * mode-specific refresh.
	 */
	public void itemPositionClick(int position) {
		// Page values come from the group before the position changes, so the old position is
		// remembered first.
		currPage = mLiveViewPager.getCurrentItem();
		oldCurrPosition = currPosition;
		currPageIndex = mLiveViewPager.getCurrPageIndex();
		currPosition = position;
		setSelectedVideoViewsBGColor();
		PlayVideoData playVideoData;
		// Audio and button changes run only when the selection actually moved.
		if (oldCurrPosition != currPosition) {
			playVideoData = mPlayVideoDataList.get(oldCurrPosition);
			// The old window is muted in live mode always, and in playback mode only when playback
			// audio is on.
			if (playVideoData.isUsed() && playVideoData.isPlayed()) {
				if (mPlayMode == 0) {
					mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
				} else {
					if (isOpenAudio) {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);// 关闭音频
					}
				}
			}
			playVideoData = mPlayVideoDataList.get(currPosition);
			// The record button follows the new window's recording flag, with refBg 0.
			if (playVideoData.isRecording()) {
				resetRecordBg(1, 0);// 更换录像背景
			} else {
				resetRecordBg(0, 0);// 更换录像背景
			}
			// The favourite button is refreshed only for a used window; otherwise it keeps its
			// previous image.
			if (playVideoData != null && playVideoData.isUsed()) {// 有数据并且在播放状态
				String name = playVideoData.getDeviceName();// 设备号
				int channel = playVideoData.getChannel();// 设备通道号
				boolean isFavorite = mDBhelper.isFavorite(name, channel);
				if (isFavorite) {
					resetFavoriteBg(1, 0);// 更换收藏背景
				} else {
					resetFavoriteBg(0, 0);// 更换收藏背景
				}
			}
			// Live audio follows the live screen's audio switch: muteType 0 opens it and -1 mutes
			// it.
			if (playVideoData.isUsed()) {
				if (mPlayMode == 0) {
					int muteType = 0;
					if (!LiveFragment.isOpenAudio) {
						muteType = -1;
					}
					mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), muteType);
				} else {
					int playSpeedIndex = playVideoData.getPlaySpeedIndex();
					// Playback audio opens only at normal speed (index 4); at other speeds the
					// window stays muted.
					if (isOpenAudio && playSpeedIndex == 4) {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);// 打开音频
					}
				}
			}
		}
		// Read again after the block above, because when the selection did not move the local
		// variable was never set.
		playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed()) {
			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.setSelectPosition(playVideoData.getDeviceName(), playVideoData.getChannel());
			}
		}
		// Playback posts the selected view for its panel; live posts the stop/stop-all button
		// refresh. Both carry currPosition in arg1.
		if (mPlayMode == 1) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(Intents.ACTION_SET_PLAYBACK_SEL_VIEW, currPosition, 0);
				mHandler.sendMessage(message);
			}
		} else {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(Intents.ACTION_REFRESH_STOP_STOPALL_BTN, currPosition, 0);
				mHandler.sendMessage(message);
			}
		}
	}

	/** 设置当前选中的视频播放窗口背景颜色 */
	public void setSelectedVideoViewsBGColor() {
		((VideoViewerLayout) mDragGridViewAdapter.getItem(oldCurrPosition)).setBgColor(true);
		((VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition)).setBgColor(false);
	}

	/** 选中正在播放指定设备通道的窗口 */
	public void selectDeviceItemBGColor(String deviceName, int channel) {
		// Selects the first used window that shows the given device and channel; if none matches,
		// nothing changes.
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() && deviceName.equals(playVideoData.getDeviceName())
					&& channel == playVideoData.getChannel()) {
				itemPositionClick(i);
				break;
			}
		}
	}

	/**
	 * 拖动时根据通道数调整显示窗口数
	 */
	public int onViewDragging(boolean isGroup, int mDropTarget) {
		// Returns the resulting number of windows per page. Dropping a group fits the layout to
		// its channel count; dropping a single channel grows the layout by one step when every
		// window is in use.
		int showView = 1;
		// A group drop maps the channel count to a grid: for example 5 gives 6 and 12 gives 16.
		// Playback always uses 4.
		if (isGroup) {
			if (mPlayMode == 0) {
				if (-1 < mDropTarget && mDropTarget <= 1) {
					showView = 1;
				} else if (1 < mDropTarget && mDropTarget <= 4) {
					showView = 4;
				} else if (4 < mDropTarget && mDropTarget <= 6) {
					showView = 6;
				} else if (6 < mDropTarget && mDropTarget <= 9) {
					showView = 9;
				} else if (9 < mDropTarget && mDropTarget <= 16) {
					showView = 16;
				} else if (16 < mDropTarget) {
					showView = 36;
				}
			} else {
				// In playback the layout is fixed at 4 windows.
				showView = 4;
			}
			if (mLiveViewPager.getmShowViews() != showView) {
				selectedModeAndRefreshViews(showView, true, false, false);
			}
		} else {
			// For a single channel, the layout grows only when used windows equal the current
			// per-page count and it is not already 36.
			int playCount = getUsedMiniViewCounts();
			// Steps: 1 to 4, 4 to 6, 6 to 8, 8 to 9, 9 to 16, 16 to 36. For example 4 used windows
			// in a 4-window layout move to 6.
			if (mLiveViewPager.getmShowViews() != 36 && mLiveViewPager.getmShowViews() == playCount) {
				if (mPlayMode == 0) {
					if (mLiveViewPager.getmShowViews() == 1) {
						showView = 4;
					} else if (mLiveViewPager.getmShowViews() == 4) {
						showView = 6;
					} else if (mLiveViewPager.getmShowViews() == 6) {
						showView = 8;
					} else if (mLiveViewPager.getmShowViews() == 8) {
						showView = 9;
					} else if (mLiveViewPager.getmShowViews() == 9) {
						showView = 16;
					} else if (mLiveViewPager.getmShowViews() == 16) {
						showView = 36;
					}
				} else {
					showView = 4;
				}
				if (mLiveViewPager.getmShowViews() != showView) {
					selectedModeAndRefreshViews(showView, true, false, false);
				}
			}
		}

		// The group's count is returned, so a drop that did not change the layout still reports
		// the current size.
		return mLiveViewPager.getmShowViews();
	}

	/**
	 * 同步播放
	 * 
	 * @param devicename
	 * @param channel
	 * @param channelCount
	 * @param position
	 * @param renderId
	 */
	public void onViewStopDragSync(String devicename, int channel, int channelCount, int position, int renderId,
			boolean isOnlyShowTime) {
		// Sync entry for playback. A device that is not logged in gets one
		// ACTION_REFRESH_PLAY_FAIL per affected window. For a multi-channel request, window
		// indices start at currPageIndex.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		// This path uses the device object without checking it first, so the device name must be
		// known to the device manager.
		if (!eyeHomeDevice.isLogined()) {
			if (mHandler != null) {
				if (channelCount == 1) {
					Message msg1 = mHandler.obtainMessage();
					msg1.what = Intents.ACTION_REFRESH_PLAY_FAIL;
					msg1.arg1 = position;
					mHandler.sendMessage(msg1);
				} else if (channelCount > 1) {
					for (int i = 0; i < channelCount; i++) {
						Message msg1 = mHandler.obtainMessage();
						msg1.what = Intents.ACTION_REFRESH_PLAY_FAIL;
						msg1.arg1 = currPageIndex + i;
						mHandler.sendMessage(msg1);
					}
				}
			}
		} else {
			// Only a single-channel request joins the sync group. The window is stored, the
			// expected count is set to all played windows, and every played window is restarted
			// together.
			if (isSync && channelCount == 1) {
				stopExistLiveMiniView(devicename, channel, position);
				setPlayVideoData(devicename, eyeHomeDevice.getDvrId(), channel, position, isOnlyShowTime);
				// The expected start count must be set before the restarts, so playSync fires only
				// after the last of them reports in.
				int playCount = getAllVideoViewPlayedCount();
				setCountSyncPlay(playCount);
				// stopPlayVideo(false) stops the whole sync group, then each of the four windows
				// is stopped and its speed reset.
				stopPlayVideo(false);
				if (mExpandableListAdapter != null) {
					mExpandableListAdapter.removeAllUsingDatas();
				}
				// Each played window among the first four is unpaused and restarted with drag
				// state cleared, using the default stream type.
				for (int i = 0; i < 4; i++) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.isPlayed()) {
						playVideoData.setPause(false);
						playVideoData.setProgressDrag(false);
						playVideoData.setProgressDragRun(false);
						onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, i, -1, isOnlyShowTime);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param devicename
	 * @param channel
	 * @param channelCount 播放通道
	 * @param position
	 * @param renderId 播放类型
	 * @param isOnlyShowTime
	 */
	public void onViewStopDrag(String devicename, int channel, int channelCount, int position, int renderId,
			boolean isOnlyShowTime) {
		// Main play entry. An unknown device name returns with no effect. A device that is not
		// logged in gets failure messages. Otherwise windows are prepared and playback is passed
		// to playVoide, then the favourite button and screen count are refreshed.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		if (eyeHomeDevice == null) {
			return;
		}
		int dvrid = eyeHomeDevice.getDvrId();
		// For a multi-channel request on a device that is not logged in, failures are posted for
		// windows currPageIndex to currPageIndex + channelCount - 1.
		if (!eyeHomeDevice.isLogined()) {
			if (mHandler != null) {
				if (channelCount == 1) {
					Message msg1 = mHandler.obtainMessage();
					msg1.what = Intents.ACTION_REFRESH_PLAY_FAIL;
					msg1.arg1 = position;
					mHandler.sendMessage(msg1);
				} else if (channelCount > 1) {
					for (int i = 0; i < channelCount; i++) {
						Message msg1 = mHandler.obtainMessage();
						msg1.what = Intents.ACTION_REFRESH_PLAY_FAIL;
						msg1.arg1 = currPageIndex + i;
						mHandler.sendMessage(msg1);
					}
				}
			}
		} else {
			// With isOnlyShowTime the windows get their loading text now and the count is capped;
			// without it playVoide runs on the raw values.
			if (isOnlyShowTime) {
				int clientType = renderId;
				int planPlayCount = channelCount;
				// The cap is 72 windows in live mode and 4 in playback, so a 16-channel request in
				// playback plays channels 0 to 3.
				if (mPlayMode == 0) {
					if (planPlayCount > allWindowCount) {
						planPlayCount = allWindowCount;
					}
				} else {
					if (planPlayCount > 4) {
						planPlayCount = 4;
					}
				}
				// The analog channel count is read only for device type 6; it only affects the
				// channel name text.
				int AnalogChNum = 0;
				if (eyeHomeDevice.getLoginRsp() != null && AppUtil.getDeviceType(eyeHomeDevice) == 6) {
					AnalogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
				}
				// Offline channels are skipped here, so their windows keep their previous look;
				// playVoide checks the same online state again.
				for (int i = 0; i < planPlayCount; i++) {
					if (channelCount == 1 ? mDevicesManager.checkChannleIsOnline(dvrid, channel) : mDevicesManager
							.checkChannleIsOnline(dvrid, i)) {
						int index = 0;
						int channum;
						// A single channel goes into the given window. Any other window already
						// showing the same device and channel is stopped first, unless this window
						// is being reopened or only holds a time selection.
						if (planPlayCount == 1) {
							index = position;
							channum = channel;
							PlayVideoData playVideoData = getPlayVideoData(index);
							/** 当重新打开映像时，不必进行关闭映像操作 */
							if (playVideoData != null && !playVideoData.isReopen() && playVideoData.isNotOnlyShowTime()
									&& planPlayCount == 1) {
								/** 停止其他窗口中已存在的相同视频映像 */
								stopExistLiveMiniView(devicename, channum, index);
							}
						} else {
							// Multiple channels fill the page in order: with currPageIndex 4 and 3
							// channels, channels 0, 1 and 2 go to windows 4, 5 and 6.
							index = i + currPageIndex;
							channum = i;
						}
						PlayVideoData playVideoData = getPlayVideoData(index);
						playVideoData.setPush(false);
						// playCount 10 is the number of lagging timebar ticks tolerated before
						// refreshTimeBarsTimeForEachSec forces an update; dragStopToPlayVideoView
						// raises it to 90.
						playVideoData.setPlayCount(10);
						playVideoData.setLoading(true);
						playVideoData.setDragingTimeBar(false);
						playVideoData.setProgressDrag(false);
						playVideoData.setProgressDragRun(false);
						playVideoData.setPlaySuccessful(false);
						StringBuffer channelInfo = new StringBuffer();
						channelInfo.append(devicename + " ");
						channelInfo.append(AppUtil.getChannelName(mContext, channum, eyeHomeDevice, AnalogChNum));
						channelInfo.append(" " + mContext.getString(R.string.request_start_play));
						VideoViewerLayout vLayout = getVideoViewerLayout(index);
						vLayout.getVideoViewer().loadingRefresh(-1, -1, channelInfo.toString());
					}
				}
				// For a device-wide request, every window holding a played, fully shown selection
				// is stopped and reset, and list marks are cleared, before the channels start.
				if (channelCount > 1) {
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
					// The loop bound is the live window count.
					int size = allWindowCount;
					for (int i = 0; i < size; i++) {
						PlayVideoData playVideoData = getPlayVideoData(i);
						if (playVideoData.isPlayed() && playVideoData.isNotOnlyShowTime()) {
							stopPlayVideoView(i, false, true, true);// 停止
						}
					}
					if (mExpandableListAdapter != null) {
						mExpandableListAdapter.removeAllUsingDatas();
					}
				}
				this.playVoide(devicename, channel, planPlayCount, position, clientType, isOnlyShowTime);
			} else {
				// Without isOnlyShowTime the channel count is not capped and no loading text is
				// shown; startPlayVideo then only marks the window as played.
				this.playVoide(devicename, channel, channelCount, position, renderId, isOnlyShowTime);
			}
			liveIsFavorite();// 更新收藏按钮显示状态
			setChannelPlayCount();// 设置预览通道数
		}
	}

	/**
	 * 用于设置收藏状态
	 */
	public void liveIsFavorite() {
		// Sets the favourite button for the selected window from the database; an unused window
		// leaves the button unchanged.
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {// 有数据并且在播放状态
			String name = playVideoData.getDeviceName();// 设备号
			int channel = playVideoData.getChannel();// 设备通道号
			boolean isFavorite = mDBhelper.isFavorite(name, channel);
			if (isFavorite) {
				resetFavoriteBg(1, 0);// 更换收藏背景
			} else {
				resetFavoriteBg(0, 0);// 更换收藏背景
			}
		}
	}

	/**
	 * Returns the group to page 0 when it is elsewhere; currPage itself is left for the page
	 * listener to update.
	 */
	public void resetCurrViewPage() {
		if (currPage != 0) {
			mLiveViewPager.setCurrentItem(0);
		}
	}

	/**
	 * Returns true only when the selected window is used, the group is scaled to full, and the
	 * user has both the PTZ right and the channel's PTZ right (right type 3). Missing rights post
	 * a no-right message.
	 */
	public boolean checkChannelAuthorizedInPTZ() {
		boolean isHasRight = false;
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed() && playVideoData != null) {
			if (mLiveViewPager != null) {
				// Outside full-screen the check always returns false without posting anything.
				if (mLiveViewPager.isScaledToFull && currPosition != -1) {
					EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(playVideoData
							.getDeviceName());
					// Fresh rights are read from the device and stored on it. A PTZ right of 0
					// posts ACTION_USER_NO_RIGHT and stops here.
					UserRightParam rightTemp = getUsrRight(playVideoData.getDvrId());
					if (rightTemp != null) {
						eyeHomeDevice.setUsrRight(rightTemp);
						if (rightTemp.UserPtzControl == 0) {// 没有云台权限
							if (mHandler != null) {
								mHandler.sendEmptyMessage(Intents.ACTION_USER_NO_RIGHT);
							}
							return isHasRight;
						}
					}
					// When the read failed, the rights stored earlier on the device are used for
					// the per-channel check.
					if (eyeHomeDevice.getUsrRight() != null
							&& AppUtil.checkChannelRight(eyeHomeDevice.getUsrRight(), playVideoData.getChannel(), 3)) {
						isHasRight = true;
					} else if (mHandler != null) {// 通道没有云台权限
						mHandler.sendEmptyMessage(Intents.ACTION_USE_CHANNEL_NO_RIGHT);
					}
				}
			}
		}
		return isHasRight;
	}

	/**
	 * 云台运动控制
	 * 
	 * @param id
	 * @param spOrpo
	 */
	public void operateDirection(int id, int spOrpo, int flag) {
		// PTZ commands go to the selected window's dvr and channel, and only while it is used. The
		// view id picks the command, and speed or position and flag are passed through unchanged.
		PlayVideoData videoData = getPlayVideoData(currPosition);
		if (videoData != null && videoData.isUsed()) {
			int dvrId = videoData.getDvrId();
			int channelNum = videoData.getChannel();
			// Ids not listed here send nothing.
			if (id == R.id.ptz_tool_zoom_down) {// 后拉视频
				mPtzController.cameraZoomout(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_zoom_up) {// 前拉视频
				mPtzController.cameraZoomin(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_focus_down) {// 远调视频
				mPtzController.cameraFocusFar(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_focus_up) {// 近调视频
				mPtzController.cameraFocusNear(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_iris_down) {// 关小光圈
				mPtzController.cameraIrisClose(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_iris_up) {// 展开光圈
				mPtzController.cameraIrisOpen(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_right) {// 向右边移动
				mPtzController.directionRight(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_right_down) {// 向右下角移动
				mPtzController.directionRightDown(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_right_up) {// 向右上角移动
				mPtzController.directionRightUp(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_left) {// 向左移动
				mPtzController.directionLeft(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_left_down) {// 向左下移动
				mPtzController.directionLeftDown(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_left_up) {// 向左上移动
				mPtzController.directionLeftUp(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_down) {// 向下移动
				mPtzController.directionDown(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_arrow_up) {// 向上移动
				mPtzController.directionUp(dvrId, channelNum, spOrpo, flag);
			} else if (id == R.id.ptz_tool_revolve_imageview) {// 自动环播
				mPtzController.directionAutoScan(dvrId, channelNum, spOrpo, flag);
			}
		}

	}

	/**
	 * 预置点操作
	 * 
	 * @param id
	 * @param mWhich
	 * @param selectedIndex
	 */
	public void operatePrePoint(int id, int mWhich, int selectedIndex, int flag) {
		// Preset commands run only for the set, call and delete ids; mWhich and selectedIndex go
		// straight to the controller.
		PlayVideoData videoData = getPlayVideoData(currPosition);
		if (videoData != null && videoData.isUsed()) {
			int dvrId = videoData.getDvrId();
			int channelNum = videoData.getChannel();
			if (id == R.id.ptzset_set || id == R.id.ptzset_call || id == R.id.ptzset_del) {
				mPtzController.presetPoint(dvrId, channelNum, mWhich, selectedIndex, flag);
			}
		}
	}

	/**
	 * 检查密码是否需要修改，当前总是返回false
	 */
	private boolean checkUpdataPasswd(final String devicename, final int channel, final int channelCount,
			final int position, final EyeHomeDevice eyeHomeDevice, final int dvrid, final boolean isOnlyShowTime) {
		return false;
	}

	/**
	 * Returns the user rights filled in by the device, or null when there is no device object or
	 * the call returns a negative result.
	 */
	public UserRightParam getUsrRight(int dvrId) {
		UserRightParam rightParam = null;
		if (mScDevice != null) {
			UserRightParam usrRight = new UserRightParam();
			// The device fills the new parameter object in place; the int result only reports
			// success.
			int result = mScDevice.getUserRight(dvrId, usrRight);
			if (result >= 0) {
				rightParam = usrRight;
			}
		}
		return rightParam;
	}

	/**
	 * 播放指定设备的一个或多个通道
	 */
	private void playVoide(String devicename, int channel, int count, int position, int renderId, boolean isOnlyShowTime) {
		// A dvr id of 0 or less means no session, so nothing starts and the toast flags are not
		// reset.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		int dvrid = eyeHomeDevice.getDvrId();
		if (dvrid > 0) {// 设备已登陆
			boolean isPasswdUnsafe = checkUpdataPasswd(devicename, channel, count, position, eyeHomeDevice, dvrid, isOnlyShowTime);
			if (!isPasswdUnsafe) {
				// A single channel plays in the requested window. Several channels play channels 0
				// to count - 1 in windows currPageIndex + i, skipping channels that are offline.
				if (count == 1) {
					if (mDevicesManager.checkChannleIsOnline(dvrid, channel)) {
						startPlayVideo(devicename, channel, position, dvrid, eyeHomeDevice, renderId, isOnlyShowTime);
					}
				} else if (count > 1) {
					// Each channel's startPlayVideo call runs its rights check and may return
					// early without affecting the others.
					for (int i = 0; i < count; i++) {
						if (mDevicesManager.checkChannleIsOnline(dvrid, i)) {
							startPlayVideo(devicename, i, i + currPageIndex, dvrid, eyeHomeDevice, renderId, isOnlyShowTime);
						}
					}
				}
				/** 重置无权限提示标识 */
				isHaveOneChannelNoRight = false;
				// The flags are cleared only after the whole batch, so each no-right toast posts
				// at most once per batch.
				isPopUserAuthorizedToast = false;
			}
		}
	}

	/**
	 * Checks rights, replaces the window's previous stream, stores the new selection, then starts
	 * a thread that waits for login and opens the stream. Every failure path adjusts the sync
	 * count and calls playSync so a synced group start does not wait for this window.
	 */
	private void startPlayVideo(final String devicename, final int channel, final int position, final int dvrid,
			final EyeHomeDevice eyeHomeDevice, final int renderId, final boolean isOnlyShowTime) {
		final PlayVideoData playVideoData = getPlayVideoData(position);
		/* 删除group的选中状态 */
		if (playVideoData.isUsed() && mExpandableListAdapter != null) {
			mExpandableListAdapter.removeInUsingData(playVideoData.getDeviceName(), playVideoData.getChannel());
		}
		// isHasRight only drives the live branch; playback checks the playback right directly.
		boolean isHasRight = true;
		int k = 0;
		UserRightParam rightTemp = getUsrRight(dvrid);
		// Up to ten passes: a null rights read is retried on the next pass. With the first read
		// failing and the second succeeding, pass 1 reads again and pass 2 runs the checks. Ten
		// failed passes fall through to the failure message after the loop.
		while (k != 10) {
			k++;
			// The retry reads again at once, with no wait between attempts.
			if (rightTemp == null) {
				rightTemp = getUsrRight(dvrid);
			} else {
				eyeHomeDevice.setUsrRight(rightTemp);
				// A preview right of 0 means no right to preview at all.
				if (rightTemp.UserPreview == 0) {// 没有预览权限
					isHasRight = false;
				}
				// Live mode checks the preview right, then the channel right of type 0; playback
				// checks the playback right, then the channel right of type 1.
				if (mPlayMode == 0) {
					if (!isHasRight) {
						stopPlayVideoView(position, false, false, true);
						if (mHandler != null) {
							if (!isPopUserAuthorizedToast) {
								mHandler.sendEmptyMessage(Intents.ACTION_USER_NO_RIGHT);
							}
						}
						isPopUserAuthorizedToast = true;
						if (isSync) {
							countSyncPlay--;
						}
						// The window is cleared with a full reset. The expected sync count drops
						// by one so playSync can still fire for the others.
						playSync(isOnlyShowTime);
						return;
					} else {
						// The rights stored on the device a few lines above are used here, so the
						// channel check sees the same rights as the user check.
						if (!AppUtil.checkChannelRight(eyeHomeDevice.getUsrRight(), channel, 0)) {
							stopPlayVideoView(position, false, false, true);
							if (mHandler != null) {
								if (!isHaveOneChannelNoRight) {
									mHandler.sendEmptyMessage(Intents.ACTION_USE_CHANNEL_NO_RIGHT);
								}
							}
							isHaveOneChannelNoRight = true;
							if (isSync) {
								countSyncPlay--;
							}
							playSync(isOnlyShowTime);
							return;
						}
					}
				} else {
					// A playback right of 0 posts the toast once and returns here.
					if (rightTemp.UserPlayBack == 0) {// 没有回放权限
						if (mHandler != null) {
							if (!isPopUserAuthorizedToast) {
								mHandler.sendEmptyMessage(Intents.ACTION_USER_NO_RIGHT);
							}
						}
						isPopUserAuthorizedToast = true;
						return;
					} else {
						// A missing channel playback right clears the window and counts it out of
						// the sync group, like the live case.
						if (!AppUtil.checkChannelRight(eyeHomeDevice.getUsrRight(), channel, 1)) {
							stopPlayVideoView(position, false, false, true);
							if (mHandler != null) {
								if (!isHaveOneChannelNoRight) {
									mHandler.sendEmptyMessage(Intents.ACTION_USE_CHANNEL_NO_RIGHT);
								}
							}
							isHaveOneChannelNoRight = true;
							if (isSync) {
								countSyncPlay--;
							}
							playSync(isOnlyShowTime);
							return;
						}
					}
				}
				/* 当前窗口正在录像则停止录像 */
				if (isOnlyShowTime && playVideoData.isRecording()) {
					// The old selection's recording is stopped before the window is reused.
					stopRecord(playVideoData);
				}
				/* 停止当前窗口中已存在的视频映像 */
				if (isOnlyShowTime) {
					// The old stream in this window is closed before the new one is set, so two
					// streams never share the window.
					if (playVideoData.isUsed()) {
						if (mPlayMode == 0) {
							mScDevice.liveStop(playVideoData.getDvrId(), playVideoData.getChannel());
						} else {
							mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
						}
					}
				}
				// The previous dvr and channel are saved as the old values here; startPlayVideo
				// later compares them to decide whether to rebuild the time bar.
				setPlayVideoData(devicename, dvrid, channel, position, isOnlyShowTime);
				// A pending push (set by setPushPlayTime) attaches to window 0 once and is then
				// cleared.
				if (isOnlyShowTime && position == 0) {
					if (isPush) {
						playVideoData.setPush(true);
						isPush = false;
					}
				}
				// Login waiting and the stream open happen off the calling thread; the method
				// returns as soon as the thread starts.
				new Thread() {
					@Override
					public void run() {
						/* 等待设备登录后起播 */
						int i = 0;
						// The device type is read early when login data exists, otherwise inside
						// the loop once login completes.
						int deviceType = -1;
						if (eyeHomeDevice.getLoginRsp() != null) {
							deviceType = AppUtil.getDeviceType(eyeHomeDevice);
						}
						// Each pass increments i, and ten passes without starting end in a failure
						// message (only for isOnlyShowTime) and a sync adjustment.
						while (true) {
							// The limit is checked before the increment, so exactly ten attempts
							// run.
							if (i == 10) {
								if (isOnlyShowTime && mHandler != null) {
									Message msg1 = mHandler.obtainMessage();
									msg1.what = Intents.ACTION_REFRESH_PLAY_FAIL;
									msg1.arg1 = position;
									mHandler.sendMessage(msg1);
									if (isSync) {
										countSyncPlay--;
									}
									playSync(isOnlyShowTime);
								}
								/* 退出起播 */
								break;
							}
							i++;
							// While the device is not logged in, the thread sleeps 500 ms and
							// retries, but only as long as the window is still used; a window
							// cleared meanwhile ends the wait silently.
							if (eyeHomeDevice.isLogined()) {
								if (mPlayMode == 0) {
									/*
									 * 如果子设备通道没有返回，可能是没有接别的设备，则不预览这个通道
									 */
									if (deviceType == -1) {
										deviceType = AppUtil.getDeviceType(eyeHomeDevice);
									}
									// For device types 6 and 1, an empty channel status list skips
									// this attempt without sleeping, so ten quick passes can end
									// in failure.
									if (deviceType == 6 || deviceType == 1) {
										if (eyeHomeDevice.getChnStatusList().size() <= 0) {
											continue;
										}
									}
									// The flag is a new timestamp for this request. Device
									// callbacks carry it back, and getPlayVideoDataPos matches on
									// it, so callbacks from an older request on this window find
									// no window.
									playVideoData.setFlag(System.currentTimeMillis());
									int svrType = renderId;
									// A render id of -1 means choose the device's default stream
									// type for the channel.
									if (svrType == -1) {
										svrType = getDefaultSupportStream(eyeHomeDevice, channel);
									}
									mScDevice.liveStart(dvrid, channel, svrType, playVideoData.getFlag());
									playVideoData.setStreamType(svrType);
								} else {
									// Playback does not open a stream here. It posts
									// ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST with the window after
									// one second, and the search flow later calls searchDay and
									// searchDayDetail to start playback.
									if (mHandler != null) {
										Message msg1 = mHandler.obtainMessage();
										msg1.what = Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST;
										msg1.arg1 = position;
										mHandler.sendMessageDelayed(msg1, 1000);
									}
								}
								break;
							} else {
								// A window that is not used (a time-selection only entry) does not
								// wait for login at all.
								if (playVideoData.isUsed()) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
									}
									continue;
								} else {
									break;
								}
							}
						}
						super.run();
					}
				}.start();
				return;
			}
		}
		/* 多次获取用户权限失败 */
		if (isOnlyShowTime && mHandler != null) {
			// Reached when ten rights reads all returned null.
			Message msg1 = mHandler.obtainMessage();
			msg1.what = Intents.ACTION_REFRESH_PLAY_FAIL;
			msg1.arg1 = position;
			mHandler.sendMessage(msg1);
		}
		// The sync count drops even when isOnlyShowTime is false, so the group start still
		// evaluates.
		if (isSync) {
			countSyncPlay--;
		}
		playSync(isOnlyShowTime);
	}

	/**
	 * 查询指定日期的录像
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void searchDay(int item, int year, int month, int day, int streamType) {
		// Moves the current date into the old date fields before setting the new one;
		// startPlayVideo compares the two to decide whether the time bar needs a redraw.
		PlayVideoData playVideoData = getPlayVideoData(item);
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());
		playVideoData.setYear(year);
		playVideoData.setMonth(month);
		playVideoData.setDay(day);
		// A new flag ties the day-search result to this request; viewInfoUpdate and
		// searchDayDetail compare it.
		playVideoData.setFlag(System.currentTimeMillis());
		mScDevice.searchDay(playVideoData.getDvrId(), playVideoData.getChannel(), year, month, day, 255,
				playVideoData.getFlag(), streamType);
	}

	/**
	 * 初始化指定视频显示窗口用于显示错误信息
	 * 
	 * @param object
	 */
	public void processPlayVideoViewFail(PlayVideoData object, boolean isLoading) {
		/** 获取指定播放数据的位置 */
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		// -1 means no window still carries this dvr, channel and flag, so a failure from an old
		// request is ignored.
		if (position != -1) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(position);
			VideoViewerLayout vLayout = getVideoViewerLayout(position);
			EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(object.getDvrId());
			StringBuffer channelInfo = new StringBuffer();
			// The analog channel count is taken only for device type 6, as in onViewStopDrag, so
			// the channel name matches the loading text shown there.
			int AnalogChNum = 0;
			int channel = object.getChannel();
			if (dev.getLoginRsp() != null && AppUtil.getDeviceType(dev) == 6) {
				AnalogChNum = dev.getLoginRsp().getAnalogChNum();
			}
			channelInfo.append(object.getDeviceName() + " ");
			channelInfo.append(AppUtil.getChannelName(mContext, channel, dev, AnalogChNum));
			channelInfo.append(" " + mContext.getString(R.string.request_start_play));
			// The loading flag is set before resetLiveMiniView, which keeps it only when isLoading
			// is true.
			playVideoData.setLoading(isLoading);
			vLayout.getVideoViewer().loadingRefresh(object.getDvrId(), object.getChannel(), channelInfo.toString());
			// Partial reset: the stream is not closed and the data stays, so the window can retry
			// with the same selection.
			resetLiveMiniView(position, false, false, isLoading);
		}
	}

	/**
	 * 初始化指定视频显示窗口并在播放
	 * 
	 * @param object
	 */
	public void processPlayVideoViewSuccessful(PlayVideoData object) {
		/** 获取指定播放数据的位置 */
		final int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		// The position is matched by flag, so a success from an older request is ignored.
		if (position != -1) {
			PlayVideoData playVideoData = getPlayVideoData(position);
			if (playVideoData.isUsed()) {
				// Only the first success per request acts. Later success callbacks for the same
				// flag find playSuccessful already set.
				if (!playVideoData.isPlaySuccessful()) {
					playVideoData.setPlaySuccessful(true);
					if (playVideoData != null) {
						// Audio and list selection are set only for the selected window. In live
						// mode the live screen's audio switch picks 0 (open) or -1 (mute); in
						// playback muteType stays 0.
						if (position == currPosition) {
							int muteType = 0;
							if (mPlayMode == 0 && !LiveFragment.isOpenAudio) {
								muteType = -1;
							}
							mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), muteType);
							if (mExpandableListAdapter != null) {
								mExpandableListAdapter.setSelectPosition(playVideoData.getDeviceName(),
										playVideoData.getChannel());
							}
						}
						EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(object.getDvrId());
						StringBuffer channelInfo = new StringBuffer();
						int AnalogChNum = 0;
						int channel = object.getChannel();
						if (eyeHomeDevice.getLoginRsp() != null && AppUtil.getDeviceType(eyeHomeDevice) == 6) {
							AnalogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
						}
						channelInfo.append(object.getDeviceName() + " ");
						channelInfo.append(AppUtil.getChannelName(mContext, channel, eyeHomeDevice, AnalogChNum));
						VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
						videoViewerLayout.getVideoViewer().playRefresh(object.getDvrId(), object.getChannel(),
								channelInfo.toString());
						/* 如果是中继播放，则开始计时 */
						if (eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
							// Over a P2P relay connection the window's countdown starts, which
							// later stops the relay stream.
							startCountDownTimer(eyeHomeDevice, playVideoData, videoViewerLayout.getVideoViewer(),
									position);
						}
					}
					// Loading and stopped flags are cleared only after the view has switched to
					// playing.
					if (playVideoData.isLoading()) {
						playVideoData.setLoading(false);
					}
					if (playVideoData.isStop()) {
						playVideoData.setStop(false);
					}
					/* 播放成功添加group选中状态 */
					if (mExpandableListAdapter != null) {
						// The device list marks this channel as in use only after the stream has
						// actually succeeded.
						mExpandableListAdapter.addInUsingData(playVideoData.getDeviceName(), object.getChannel());
					}
				}
			}
		}
	}

	/**
	 * 设置播放窗口数据部分属性
	 * 
	 * @param isOnlyShowTime
	 */
	private void setPlayVideoData(String name, int dvrId, int channel, int viewid, boolean isOnlyShowTime) {
		// Stores a new selection in window viewid. Without isOnlyShowTime it marks the window as
		// played but not used and leaves pause untouched, which is the state for a time-only
		// selection awaiting a search.
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewid);
		// Old values must be copied before the new ones are written; the two orders are not
		// interchangeable.
		playVideoData.setOldChannel(playVideoData.getChannel());
		playVideoData.setOldDvrId(playVideoData.getDvrId());
		if (isOnlyShowTime) {
			playVideoData.setUsed(true);
		}
		playVideoData.setPlayed(true);
		playVideoData.setDvrId(dvrId);
		playVideoData.setDeviceName(name);
		playVideoData.setChannel(channel);
		playVideoData.setSingleFrame(false);
		/* 正常播放，取消暂停状态 */
		if (isOnlyShowTime) {
			playVideoData.setPause(false);
		}
		// This flag records whether the window shows real video or only a time selection; replays
		// and stop passes check it.
		playVideoData.setNotOnlyShowTime(isOnlyShowTime);
	}

	/**
	 * 停止其他窗口中与当前窗口相同的视频映像
	 * 
	 * @param devicename
	 * @param channel
	 * @param position
	 */
	private void stopExistLiveMiniView(String devicename, int channel, int position) {
		// Stops the first other window showing the same device and channel, with a full reset. The
		// target window itself is skipped.
		int size = mPlayVideoDataList.size();
		// In sync mode the group is stopped before the duplicate is removed.
		if (isSync) {
			mScDevice.stopPlaySync(true);
		}
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (position == i) {
				continue;
			}
			if (devicename.equals(playVideoData.getDeviceName()) && channel == playVideoData.getChannel()) {
				stopPlayVideoView(i, false, true, true);
				if (mPlayMode == 1) {
					mTimeBarsLayout.buildDefaultTimeBarbyPos(i);
				}
				// Only the first duplicate is stopped, since a selection is normally shown in one
				// window at a time.
				break;
			}
		}
	}

	/**
	 * 获取当前视图中正在播放的视频个数
	 * 
	 * @return
	 */
	public int getUsedMiniViewCounts() {
		// Counts used windows over the live window count, whatever page they are on.
		int size = allWindowCount;
		int count = 0;
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 停止中继播放
	 * 
	 * @param ddnsid
	 */
	public void stopRelayPlayVideoInTask(String ddnsid) {
		// Stops every played window whose device has this ddns id, with a full reset, then removes
		// the relay task for that id.
		for (int i = 0; i < allWindowCount; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData != null && playVideoData.isPlayed()) {
				EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
				if (eyeHomeDevice.getDdnsid().equals(ddnsid)) {
					stopPlayVideoView(i, false, true, true);
				}
			}
		}
		// The task is removed even when no window matched.
		removeRelayPlayTimerTask(ddnsid);
	}

	/**
	 * 清除中继播放的TimerTaskList
	 */
	public void clearRelayPlayTimerTaskList() {
		// Drops all relay stop tasks held by the task manager.
		mTimerTaskManager.clearTimerTask();
	}

	/**
	 * 获取指定设备所占用的窗口数
	 * 
	 * @param deviceName
	 * @return
	 */
	public int getLiveMiniViewByName(String deviceName) {
		// Counts entries whose device name matches, ignoring case, whatever their play state.
		// resetLiveMiniView calls it and treats 1 as the device's last window.
		int count = mPlayVideoDataList.size(), position = 0;
		for (int i = 0; i < count; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			// Reset entries have an empty name, so they match only an empty deviceName.
			if (deviceName.equalsIgnoreCase(playVideoData.getDeviceName())) {
				position++;
			}
		}
		return position;
	}

	/**
	 * True as soon as one window holds a played selection.
	 */
	public boolean checkAllVideoViewIsPlayed() {
		boolean isPlayed = false;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					isPlayed = true;
					break;
				}
			}
		}
		return isPlayed;
	}

	/**
	 * Same as checkAllVideoViewIsPlayed, limited to windows of one dvr.
	 */
	public boolean checkAllVideoViewIsPlayedByDvrId(int dvrId) {
		boolean isPlayed = false;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed() && playVideoData.getDvrId() == dvrId) {
					isPlayed = true;
					break;
				}
			}
		}
		return isPlayed;
	}

	/**
	 * True when no window is in the middle of a timebar drag; an empty list gives true.
	 */
	public boolean checkAllVideoViewIsDragingTimeBarStop() {
		boolean isDragingTimeBarAllStop = true;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isDragingTimeBar()) {
					isDragingTimeBarAllStop = false;
					break;
				}
			}
		}
		return isDragingTimeBarAllStop;
	}

	/**
	 * Number of windows holding a played selection, running or not.
	 */
	public int getAllVideoViewPlayedCount() {
		int count = 0;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Number of windows with a running stream.
	 */
	public int getAllVideoViewUsedCount() {
		int count = 0;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * True when any window is paused; pause and resume use it to choose their state value.
	 */
	private boolean checkAllVideoViewIsPause() {
		boolean isUse = false;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPause()) {
					isUse = true;
					break;
				}
			}
		}
		return isUse;
	}

	/**
	 * True when any window has a running stream; saveLiveStatus and the sync pause and resume
	 * paths need at least one.
	 */
	private boolean checkAllVideoViewIsUsed() {
		boolean isUse = false;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					isUse = true;
					break;
				}
			}
		}
		return isUse;
	}

	/**
	 * True when the selected window has a running stream.
	 */
	public boolean checkSelectViewIsUsed() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return playVideoData != null && playVideoData.isUsed();
	}

	/**
	 * 获取所有正在播放且未暂停的窗口信息，每个窗口格式为：
	 * 通道号:设备名:是否播放:窗口位置;
	 * 
	 * @return
	 */
	private String getAllPlayedInfo() {
		// Builds channel:device:played:index entries, each ending in ';', for played windows that
		// are not paused. For example channel 2 of device cam in window 5 gives "2:cam:true:5;".
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			// Paused windows are left out, so a window the user paused is not restarted by
			// restoreLiveStatus.
			if (playVideoData.isPlayed() && !playVideoData.isPause()) {
				data.append(playVideoData.getChannel() + ":");
				data.append(playVideoData.getDeviceName() + ":");
				data.append(playVideoData.isPlayed() + ":");
				// The trailing ';' remains on the last entry, since trim only removes whitespace.
				data.append(i + ";");
			}
		}
		return data.toString().trim();
	}

	/**
	 * 根据窗口位置获取播放数据对象
	 * 
	 * @param index
	 * @return playVideoData
	 */
	public PlayVideoData getPlayVideoData(int index) {
		// Returns null for an index outside the list, so callers that null-check can pass -1 or an
		// out-of-range position.
		PlayVideoData playVideoData = null;
		if (mPlayVideoDataList.size() > index && index >= 0) {
			playVideoData = mPlayVideoDataList.get(index);
		}
		return playVideoData;
	}

	/**
	 * 获取指定记录播放数据
	 * 
	 * @param dvr
	 * @param channel
	 * @return
	 */
	public PlayVideoData getPlayVideoData(int dvr, int channel, long flag) {
		// First window matching dvr, channel and request flag, or null.
		PlayVideoData playVideoData = null;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			// Because every new request stamps a new flag, only the window that issued this
			// request matches.
			if (dvr == playVideoData.getDvrId() && channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {
				return playVideoData;
			}
		}
		return null;
	}

	/**
	 * 获取指定记录播放数据
	 * 
	 * @param dvr
	 * @param channel
	 * @return
	 */
	public PlayVideoData getPlayVideoData(int dvr, int channel) {
		// First window matching dvr and channel, ignoring the flag, or null; searchDayDetail uses
		// it and then compares the flags itself.
		PlayVideoData playVideoData = null;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (dvr == playVideoData.getDvrId() && channel == playVideoData.getChannel()) {
				return playVideoData;
			}
		}
		return null;
	}

	/**
	 * Index of the window for this dvr, channel and flag, or -1 when none matches, for example
	 * after the window started a newer request.
	 */
	public int getPlayVideoDataPos(int dvr, int channel, long flag) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (dvr == playVideoData.getDvrId() && channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {
				return i;
			}
		}
		return -1;
	}

	/* ****************************** DataObserver implementation ************************ */
	@Override
	public void viewUpdate(final int dvr, final int channel, final long flag) {
		// Wraps the frame event in a PlayVideoData holding only dvr, channel and flag and posts
		// it, so the render work runs on the handler's thread.
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = Intents.ACTION_REFRESH_VIDEO_VIEW;
			message.obj = new PlayVideoData(dvr, channel, flag);

			mHandler.sendMessage(message);
		}
	}

	/**
	 * Routes device notices: type 1 is preview, type 2 is record playback, and search-done notices
	 * are handled only in playback mode.
	 */
	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
		if (type == 1) {
			processPreviewAction(type, data, reserve, dvrId, channel, flag);
		} else if (type == 2) {
			processPlayRecordAction(type, data, reserve, dvrId, channel, flag);
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue() && mPlayMode == 1) {
			// The day-search result is posted after one second, carrying dvr, channel and flag so
			// the receiver can match the window.
			if (mHandler != null) {
				Message msg1 = mHandler.obtainMessage();
				msg1.what = Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_DONE;
				msg1.obj = new PlayVideoData(dvrId, channel, flag);
				mHandler.sendMessageDelayed(msg1, 1000);
			}
		} else if (type == PlayInfo.NetMsgSearchMonthDone.getValue() && mPlayMode == 1) {
			// A month result is accepted only when a stored search for the same dvr still carries
			// the same flag; an answer to an older query is dropped.
			final SearchDeviceDaysData object = new SearchDeviceDaysData(dvrId, data, flag);
			boolean isExist = checkSearchDeviceDaysDataExist(object);
			if (isExist) {
				// Stores the day value and clears the pending mark before the list is posted.
				saveSearchDeviceDaysData(dvrId, data);
				if (mHandler != null) {
					Message msg1 = mHandler.obtainMessage();
					msg1.what = Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH;
					msg1.obj = object;
					mHandler.sendMessage(msg1);
				}
			}
		}
	}

	/**
	 * Maps the device's preview state code to the Handler action and posts it with the dvr,
	 * channel and flag.
	 */
	private void processPreviewAction(int type, int data1, int reserve, int dvrId, int channel, long flag) {
		if (mHandler != null) {
			// A code not listed below is still posted, with what left at 0 from obtainMessage.
			Message msg = mHandler.obtainMessage();
			if (data1 == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_WAIT_LOGIN;
			} else if (data1 == PlayInfo.NetMsgPreviewOpenStream.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM;
			} else if (data1 == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS;
			} else if (data1 == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL;
			} else if (data1 == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_STREAM_CLOSED;
			} else if (data1 == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_DEV_OFF_LIVE;
			} else if (data1 == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_DEV_ON_LIVE;
			} else if (data1 == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_CLOSE_VIDEO;
			} else if (data1 == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_MAX_PREV_NUM_ERR;
			}
			// The message object carries only the identity fields; the receiver finds the window
			// with getPlayVideoDataPos.
			msg.obj = new PlayVideoData(dvrId, channel, flag);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps the playback state code to the matching Handler action, the same way as
	 * processPreviewAction.
	 */
	private void processPlayRecordAction(int type, int data1, int reserve, int dvrId, int channel, long flag) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (data1 == PlayInfo.NetMsgRecordPlayClosed.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_CLOSED;
			} else if (data1 == PlayInfo.NetMsgRecordPlayNoData.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_NO_DATA;
			} else if (data1 == PlayInfo.NetMsgRecordPlayWaitLogin.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_WAIT_LOGIN;
			} else if (data1 == PlayInfo.NetMsgRecordPlayOpenStream.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM;
			} else if (data1 == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS;
			} else if (data1 == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL;
			} else if (data1 == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK;
			}
			// Unlisted codes are posted with what 0, as in the preview mapping.
			msg.obj = new PlayVideoData(dvrId, channel, flag);
			mHandler.sendMessage(msg);
		}
	}

	/** ****************************** DataObserver method end ************************ */
	/**
	 * 渲染视频图像
	 * 
	 * @param object
	 */
	public void startRender(PlayVideoData object) {
		// Called for each decoded frame. Flags from older requests match no window and are
		// ignored.
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if (position != -1) {
			PlayVideoData playVideoData = getPlayVideoData(position);
			// Timebar handling applies only to playback windows 0 to 3 when the user is not
			// dragging the timebar.
			if ((mPlayMode != 0 && position < 4) && !playVideoData.isDragingTimeBar()) {
				// Just after a seek, one ACTION_RESET_PROGRESSDRAG is scheduled 1500 ms later
				// instead of refreshing the bar. ProgressDragRun keeps later frames from
				// scheduling it again.
				if (playVideoData.isProgressDrag()) {
					if (!playVideoData.isProgressDragRun()) {
						Message msg = mHandler.obtainMessage();
						msg.what = Intents.ACTION_RESET_PROGRESSDRAG;
						msg.arg1 = position;
						mHandler.sendMessageDelayed(msg, 1500);
						playVideoData.setProgressDragRun(true);
					}
				} else {
					// In normal playback every frame asks the handler to refresh this window's
					// playback time bar.
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_REFRESH_PLAYBACKTIME_BARS;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			}
			// The view draws only after the success callback has set the flag, so frames arriving
			// during loading are not drawn.
			if (playVideoData != null && playVideoData.isPlaySuccessful()) {
				((VideoViewerLayout) mDragGridViewAdapter.getItem(position)).videoViewerDraw();
			}
		}
	}

	/**
	 * Ends the post-seek quiet period that startRender started, so time bar refreshes resume on
	 * the next frame.
	 */
	public void resetProgreeDrag(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(false);
		playVideoData.setProgressDragRun(false);
	}

	/**
	 * 移除中继播放的TimerTask
	 * 
	 * @param ddnsid
	 */
	public void removeRelayPlayTimerTask(String ddnsid) {
		// A null or empty ddns id is ignored.
		if (ddnsid != null && !ddnsid.equals("")) {
			mTimerTaskManager.removeTimerTask(ddnsid);
		}
	}

	/**
	 * Timer that runs the relay stop tasks; init creates it.
	 */
	private Timer relayStopTimer;

	/**
	 * 启动停止中继播放的TimerTask
	 * 
	 * @param eyeHomeDevice
	 */
	private void startRelayPlayTimerTask(EyeHomeDevice eyeHomeDevice) {
		// A task is scheduled only for login type 1 over a P2P relay, and only when no task for
		// this ddns id is held yet, so repeat calls do not stack tasks.
		if (eyeHomeDevice.getLoginType() == 1) {
			if ((eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue())
					&& (!mTimerTaskManager.isTimerTaskExist(eyeHomeDevice.getDdnsid()))) {
				// After EXECUTE_TIME the task posts ACTION_STOP_RELAY_VIDEO with the ddns id in
				// its bundle.
				RalayStopTimerTask relayPlayTimerTask = new RalayStopTimerTask(eyeHomeDevice.getDdnsid()) {
					@Override
					public void run() {
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = Intents.ACTION_STOP_RELAY_VIDEO;
							Bundle bundle = new Bundle();
							bundle.putString("ddnsid", getDdnsid());
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				};
				// The task is scheduled and also registered with the task manager by ddns id, so
				// removeRelayPlayTimerTask can find it.
				relayStopTimer.schedule(relayPlayTimerTask, EXECUTE_TIME);
				// The toast tells the user about the relay time limit right when the task starts.
				mTimerTaskManager.insertTimerTask(relayPlayTimerTask);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_STOP_RELAY_VIDEO_TOAST);
				}
			}
		}
	}

	/**
	 * 修改与设备名称关联的设备密码
	 * 
	 * @param deviceName
	 * @param newPw
	 */
	public void updatePasswdByDeviceName(String deviceName, String newPw) {
		// Updates the password on the in-memory device and in the database row for its dvr id.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		eyeHomeDevice.setUsrPassword(newPw);
		mDBhelper.updataPasswd(newPw, eyeHomeDevice.getDvrId());
	}

	/**
	 * Returns the manager's own list; changes through it act directly on the window state.
	 */
	public List<PlayVideoData> getPlayVideoDataList() {
		return mPlayVideoDataList;
	}

	private void removeAllViewsInMultiViewLayout() {

	}

	public void cleanViewPagers() {
		removeAllViewsInMultiViewLayout();
	}

	/**
	 * The device list adapter is optional; every use of it is null-checked.
	 */
	public void setExpandableListAdapter(ExpandableListAdapter mExpandableListAdapter) {
		this.mExpandableListAdapter = mExpandableListAdapter;
	}

	public void setShowType(int showViews) {
	}

	public void setScaledToFull(boolean isFull) {
	}

	public int getCurrPosition() {
		return currPosition;
	}

	public int getShowViews() {
		return mLiveViewPager.getmShowViews();
	}

	public int getmPlayMode() {
		return mPlayMode;
	}

	/**
	 * Returns null when there is no adapter or the index is negative; otherwise the adapter item
	 * at that index, cast to the layout type.
	 */
	public VideoViewerLayout getVideoViewerLayout(int index) {
		// Callers that use the result without a check depend on initViewPager having run.
		if (mDragGridViewAdapter == null) {
			return null;
		}
		if (index < 0) {
			return null;
		}
		/** 获取可用的视频播放窗口 */
		VideoViewerLayout vLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(index);
		return vLayout;
	}

	/**
	 * Same lookup as getVideoViewerLayout for the selected window, without the null checks.
	 */
	public VideoViewerLayout getCurrVideoViewerLayout() {
		/** 获取可用的视频播放窗口 */
		VideoViewerLayout vLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition);
		return vLayout;
	}

	public void setOldCurrPosition(int position) {
		this.oldCurrPosition = position;
	}

	public void setCurrPosition(int position) {
		this.currPosition = position;
	}

	/** 逐帧播放 */
	public int playSingleFrame() {
		// Returns 1 when at least one window stepped one frame, otherwise 0.
		int state = 0;
		// In sync mode the first eligible window triggers one group single-frame call, and then
		// each played, used window among the first four steps and is marked paused.
		if (isSync) {
			boolean isFirst = true;
			for (int index = 0; index < 4; index++) {
				final PlayVideoData playVideoData = getPlayVideoData(index);
				if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
					// isFirst keeps the group call to once per press.
					if (isFirst) {
						mScDevice.playSingleFrameSync();
						isFirst = false;
					}
					final int dvr = playVideoData.getDvrId();
					final int channel = playVideoData.getChannel();
					playVideoData.setPause(true);
					playVideoData.setSingleFrame(true);
					mScDevice.playSingleFrame(dvr, channel);
					// The selected window is muted during frame stepping when playback audio is
					// on.
					if (currPosition == index && isOpenAudio) {
						mScDevice.playMute(dvr, channel, 1);
					}
					state = 1;
				}
			}
		} else {
			state = playSingleFrame(currPosition);
		}
		return state;
	}

	/**
	 * The parameter hides the field of the same name; this.currPosition is the selected window.
	 */
	private int playSingleFrame(int currPosition) {
		int state = 0;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
			final int dvr = playVideoData.getDvrId();
			final int channel = playVideoData.getChannel();
			// Muting happens before the step so no sound plays while stepping.
			if (currPosition == this.currPosition && isOpenAudio) {
				mScDevice.playMute(dvr, channel, 1); // 关闭音频
			}
			mScDevice.playSingleFrame(dvr, channel);
			playVideoData.setSingleFrame(true);
			playVideoData.setPause(true);
			state = 1;
		}
		return state;
	}

	/** 播放快进或快退 */
	public String videoPlayFF(boolean direction) {
		// Returns the speed label to show. In sync mode each used window's index is stepped, and
		// the group speed comes from the last played and used window among the first four.
		String speedInfo = "";
		// In sync mode videoPlayFF(direction, index) skips its own native speed call, so only the
		// group call below changes speed.
		if (isSync) {
			int playSpeedIndex = 0;
			for (int index = 0; index < 4; index++) {
				PlayVideoData playVideoData = getPlayVideoData(index);
				// The label comes from the last used window stepped.
				if (playVideoData.isUsed()) {
					speedInfo = videoPlayFF(direction, index);
				}
				// With no such window the index stays 0 and the group gets playSpeeds[0] = -16.
				if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
					playSpeedIndex = playVideoData.getPlaySpeedIndex();
				}
			}
			// Sends the group speed after every window's index has moved.
			mScDevice.playFFSync(playSpeeds[playSpeedIndex]);
		} else {
			speedInfo = videoPlayFF(direction, currPosition);
		}
		return speedInfo;
	}

	/**
	 * Steps one window's speed index up or down and returns the label. For example index 4 (x1)
	 * going faster becomes 5, sending playSpeeds[5] = 2 and returning "x2".
	 */
	public String videoPlayFF(boolean direction, int position) {
		// The label defaults to "x1" for a window that is not playing.
		String speedInfo = getSpeedInfo(4);
		PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
			int dvr = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			// The index is 0 to 8 into playSpeeds, with 4 meaning normal speed.
			int playSpeedIndex = playVideoData.getPlaySpeedIndex();
			/* 获取当前设备回放能力 */
			EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			// The capability stays 0 when the dvr is unknown.
			int mDevPlayBackCap = 0;
			if (eyeHomeDevice != null) {
				mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
			}
			// true moves faster, false moves slower.
			if (direction) {
				playSpeedIndex++;
			} else {
				playSpeedIndex--;
			}
			// In range, the new index is stored and sent; the selected window's audio opens only
			// at index 4 with audio on, otherwise it is muted.
			if (playSpeedIndex > -1 && playSpeedIndex < playSpeeds.length) {
				playVideoData.setPlaySpeedIndex(playSpeedIndex);
				// In sync mode the group call in the caller sets the speed instead.
				if (!isSync) {
					mScDevice.playFF(dvr, channel, playSpeeds[playSpeedIndex], mDevPlayBackCap);
				}
				if (position == currPosition) {
					if (isOpenAudio && playSpeedIndex == 4) {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);// 打开音频
					} else {
						mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);// 关闭音频
					}
				}
				speedInfo = getSpeedInfo(playSpeedIndex);
			} else if (playSpeedIndex >= playSpeeds.length) {
				speedInfo = getSpeedInfo(playSpeeds.length - 1);
				if (playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvr, channel, playSpeeds[playSpeeds.length - 1], mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			} else if (playSpeedIndex < 0) {
				// Below the bottom the index stays at 0 and the label reads "1/16". The bottom
				// speed is re-sent only when leaving single-frame mode.
				speedInfo = getSpeedInfo(0);
				if (playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvr, channel, playSpeeds[0], mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			}
			// Any speed press ends both frame stepping and pause.
			playVideoData.setSingleFrame(false);
			playVideoData.setPause(false);
		}
		return speedInfo;
	}

	/**
	 * Label for a speed index 0 to 8: 1/16, 1/8, 1/4, 1/2, x1, x2, x4, x8, x16. Any other index
	 * gives an empty string.
	 */
	public String getSpeedInfo(int playSpeedIndex2) {
		String speed = "";
		if (playSpeedIndex2 == 0) {
			speed = "1/16";
		} else if (playSpeedIndex2 == 1) {
			speed = "1/8";
		} else if (playSpeedIndex2 == 2) {
			speed = "1/4";
		} else if (playSpeedIndex2 == 3) {
			speed = "1/2";
		} else if (playSpeedIndex2 == 4) {
			speed = "x1";
		} else if (playSpeedIndex2 == 5) {
			speed = "x2";
		} else if (playSpeedIndex2 == 6) {
			speed = "x4";
		} else if (playSpeedIndex2 == 7) {
			speed = "x8";
		} else if (playSpeedIndex2 == 8) {
			speed = "x16";
		}
		return speed;
	}

	/** 暂停 */
	public int pausePlayVideo(boolean isPausePlayVideo) {
		// Returns 1 when this press paused playback and 0 when it did not.
		int state = 0;
		if (isSync) {
			// State 1 means no window was paused yet, so this press is a fresh pause.
			if (!checkAllVideoViewIsPause()) {
				state = 1;
			}

			boolean allIsUsedTemp = checkAllVideoViewIsUsed();

			// The group is paused at normal speed only when some window is used and this is a
			// fresh pause; with no used window the state is 0.
			if (allIsUsedTemp) {
				if (state == 1) {
					mScDevice.playFFSync(playSpeeds[4]);
					mScDevice.playPauseSync();
					state = 1;
				}
			} else {
				state = 0;
			}

			// Each of the four windows then marks its own pause; in sync mode those calls skip the
			// native speed and pause calls.
			for (int index = 0; index < 4; index++) {
				pausePlayVideo(index);
			}
		} else if (isPausePlayVideo) {
			// isPausePlayVideo pauses all four windows without sync.
			if (!checkAllVideoViewIsPause()) {
				state = 1;
			}
			for (int index = 0; index < 4; index++) {
				pausePlayVideo(index);
			}
		} else {
			// Otherwise only the selected window pauses, and its own result (-1 or 1) is returned.
			state = pausePlayVideo(currPosition);
		}
		return state;
	}

	/** 恢复播放 */
	public int resumePlayVideo(boolean isResumePlayVideo) {
		// Returns 1 when no window was paused and 0 otherwise in the group cases; for one window
		// it returns that window's result.
		int state = 0;
		if (isSync) {
			// State 1 here means nothing was paused.
			if (!checkAllVideoViewIsPause()) {
				state = 1;
			}

			boolean allIsUsedTemp = checkAllVideoViewIsUsed();

			if (allIsUsedTemp) {
				mScDevice.playFFSync(playSpeeds[4]);
				// The group resume call goes out only when something was paused (state 0); group
				// speed is reset to normal in either case.
				if (state == 0) {
					mScDevice.playResumeSync();
				}
			} else {
				state = 0;
			}

			// With more than one selection awaiting a stream, the layout switches to 4 windows
			// full-screen before the windows restart.
			if (getPlayedVideoNum() > 1) {
				selectedModeAndRefreshViews(4, false, true, false);
			}
			for (int index = 0; index < 4; index++) {
				resumePlayVideo(index);
			}
		} else if (isResumePlayVideo) {
			if (!checkAllVideoViewIsPause()) {
				state = 1;
			}
			if (getPlayedVideoNum() > 1) {
				selectedModeAndRefreshViews(4, false, true, false);
			}
			for (int index = 0; index < 4; index++) {
				resumePlayVideo(index);
			}
		} else {
			state = resumePlayVideo(currPosition);
		}
		return state;
	}

	/**
	 * Counts windows among the first four that hold a played selection whose stream is neither
	 * loading nor running, for example after stopPlayVideo.
	 */
	private int getPlayedVideoNum() {
		int syncPlayNum = 0;
		for (int i = 0; i < 4; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isLoading()
					&& !playVideoData.isUsed()) {
				syncPlayNum++;
			}
		}
		return syncPlayNum;
	}

	/**
	 * Returns -1 when the window is not played or is still loading, and 1 when it was just paused;
	 * an already-paused window also returns -1.
	 */
	public int pausePlayVideo(int position) {
		int state = -1;
		final PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isLoading()) {
			// Marking NotOnlyShowTime true lets a later replay of this window open a real stream.
			playVideoData.setNotOnlyShowTime(true);
			if (playVideoData.isUsed()) {
				if (!playVideoData.isPause()) {// 没有暂停
					EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int mDevPlayBackCap = 0;
					if (eyeHomeDevice != null) {
						mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
					}
					state = 1;
					// Speed is reset to normal before pausing, so a resume continues at x1.
					if (!isSync) {
						mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4],
								mDevPlayBackCap);
					}
					// In sync mode the native calls are skipped, but the speed index and pause
					// flags are still updated.
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(true);
					playVideoData.setSingleFrame(false);
					if (!isSync) {
						mScDevice.playPause(playVideoData.getDvrId(), playVideoData.getChannel());
					}
				}
			}
		}
		return state;
	}

	/**
	 * Returns -1 when not eligible, and 0 when the window resumed or was restarted.
	 */
	public int resumePlayVideo(int position) {
		int state = -1;
		final PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isLoading()) {
			playVideoData.setNotOnlyShowTime(true);
			EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int mDevPlayBackCap = 0;
			if (eyeHomeDevice != null) {
				mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
			}
			if (playVideoData.isUsed()) {
				// A used window resumes when it is paused, off normal speed or frame stepping.
				// Speed goes back to x1, and audio follows the playback switch for the selected
				// window.
				if (playVideoData.isPause() || playVideoData.getPlaySpeedIndex() != 4
						|| playVideoData.isSingleFrame()) {
					state = 0;
					mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4],
							mDevPlayBackCap);
					playVideoData.setPlaySpeedIndex(4);
					/* 恢复暂停标识 */
					playVideoData.setPause(false);
					playVideoData.setSingleFrame(false);
					mScDevice.playResume(playVideoData.getDvrId(), playVideoData.getChannel());
					if (position == currPosition) {
						if (isOpenAudio && playVideoData.getPlaySpeedIndex() == 4) {
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);// 打开音频
						} else {
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);// 关闭音频
						}
					}
				}
			} else {
				// A window that is played but not used has no stream, so it is restarted through
				// onViewStopDrag with the default stream type.
				state = 0;
				if (!isSync) {
					mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
				}
				playVideoData.setPlaySpeedIndex(4);
				/* 恢复暂停标识 */
				playVideoData.setPause(false);
				// Clearing pause first means the restarted window is not treated as user-paused by
				// later checks.
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, position, -1, true);
			}
		}
		return state;
	}

	/** 停止 */
	public boolean stopPlayVideo(boolean isStopPlayVideo) {
		// Returns whether any window held a played selection before the stop.
		boolean allIsUsedTemp = false;
		if (isSync) {
			mScDevice.stopPlaySync(true);
			// The result is read before the windows are stopped, so it reflects their state at the
			// time of the call.
			allIsUsedTemp = checkAllVideoViewIsPlayed();
			for (int index = 0; index < 4; index++) {
				stopPlayVideo(index);
			}
			// Group speed returns to normal after the windows stop.
			mScDevice.playFFSync(playSpeeds[4]);
		} else if (isStopPlayVideo) {
			allIsUsedTemp = checkAllVideoViewIsPlayed();
			for (int index = 0; index < 4; index++) {
				stopPlayVideo(index);
			}
		} else {
			allIsUsedTemp = stopPlayVideo(currPosition);
		}
		return allIsUsedTemp;
	}

	/**
	 * Stops one playback window but keeps its selection: the timebar scroll is reset, speed
	 * returns to x1, the stream stops without a data reset, the window is marked paused, and the
	 * selected time is cleared.
	 */
	public boolean stopPlayVideo(int position) {
		boolean allIsUsedTemp = false;
		// The timebar scroll resets even for a window that is not playing.
		mTimeBarsLayout.resetScollTo(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData != null && playVideoData.isPlayed()) {

			EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int mDevPlayBackCap = 0;
			if (eyeHomeDevice != null) {
				mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
			}
			allIsUsedTemp = true;
			if (!isSync) {
				mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			}
			// Speed index 4 is stored even in sync mode, where the native speed call is skipped.
			playVideoData.setPlaySpeedIndex(4);
			// No data reset, so rePlayAllVideo and resume can restart the same selection.
			stopPlayVideoView(position, false, true, false);
			playVideoData.setPause(true);
			playVideoData.setSingleFrame(false);
			// The timebar's selected time is cleared so a replay starts from the bar's default.
			mTimeBarsLayout.getTimeBarUtil(position).resetSelectTime();
		} else {
			allIsUsedTemp = false;
		}
		return allIsUsedTemp;
	}

	/** 重新播放所有已停止的视频 */
	public void rePlayAllVideo() {

		// With several stopped selections, the 4-window full-screen layout is set first so each
		// has a visible window.
		if (getPlayedVideoNum() > 1) {
			selectedModeAndRefreshViews(4, false, true, false);
		}

		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			// Restarts every window holding a played selection without a running stream, with the
			// default stream type.
			if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isUsed()) {
				playVideoData.setNotOnlyShowTime(true);
				onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, i, -1, true);
			}
		}

	}

	/** 查询指定设备通道当月有录像的日期 */
	public void searchDaysInMonth(String devicename, int channelIndex) {
		// Only playback mode posts the month search request; live mode ignores it.
		if (mPlayMode != 0) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = Intents.ACTION_SEARCH_DAYS;
				Bundle bundle = new Bundle();
				bundle.putString("devicename", devicename);
				bundle.putInt("channel", channelIndex);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Runs a month search for a device. It checks the playback right, returns a cached result when
	 * one exists, and otherwise sends a new query unless one for this dvr is already pending.
	 */
	public void searchDays(String deviceName, int channel, int year, int month, int type, int streamType) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		if (eyeHomeDevice == null) {
			return;
		}
		int dvrId = eyeHomeDevice.getDvrId();
		// A failed rights read (null) does not block the search; only an explicit playback right
		// of 0 does.
		UserRightParam rightTemp = getUsrRight(dvrId);
		if (rightTemp != null) {
			eyeHomeDevice.setUsrRight(rightTemp);
			if (rightTemp.UserPlayBack == 0) {// 没有回放权限
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_USER_NO_RIGHT);
				}
				return;
			}
		}
		// A cached hit needs the same device name, month and stream type and a day value above 0.
		int index = checkSearchChannelDataExistDyas(month, deviceName, streamType);
		if (index == -1) {
			SearchDeviceDaysData searchDeviceDaysData = getSearchChannelDataExistDyas(dvrId);
			// A query is sent when no entry exists for this dvr or its last query has finished; a
			// pending one blocks duplicates.
			if (searchDeviceDaysData == null || (searchDeviceDaysData != null && !searchDeviceDaysData.isSearchMonth())) {
				// The timestamp flag is stored with the entry so viewInfoUpdate can match the
				// answer to this query.
				long flag = System.currentTimeMillis();
				saveSearchDeviceDaysData(deviceName, month, -1, dvrId, flag, streamType);
				int playChannel = 0;
				// Channel mask: a negative channel selects channels 0 to 3 (0x0F = 15), and
				// channel 2 gives 0x04.
				if (channel < 0) {
					for (int i = 0; i < 4; i++) {
						playChannel = playChannel | (0x01 << i);
					}
				} else {
					playChannel = playChannel | (0x01 << channel);
				}
				mScDevice.searchMonth(dvrId, playChannel, year, month, type, flag, streamType);
			}
		} else {
			// On a cache hit the dvr's entry has its pending mark cleared and the cached entry is
			// posted at once.
			SearchDeviceDaysData searchDeviceDaysDataExist = getSearchChannelDataExistDyas(dvrId);
			searchDeviceDaysDataExist.setSearchMonth(false);
			if (mHandler != null) {
				Message msg1 = mHandler.obtainMessage();
				msg1.what = Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH;
				msg1.obj = mSearchDeviceDaysDataList.get(index);
				mHandler.sendMessage(msg1);
			}
		}
	}

	/**
	 * Removes the first cached day whose channel equals the given value; when nothing matches,
	 * nothing is removed.
	 */
	public void delSelectVideoOneDayInfo(int position) {
		int size = mVideoOneDayInfoList.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo.getChannel() == position) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			if (index < size) {
				mVideoOneDayInfoList.remove(index);
			}
		}
	}

	/**
	 * Returns the merged recording segments for the window's dvr, channel and date. The cache is
	 * checked first; on a miss with isExistPlayedBack the device is queried and the result merged
	 * and cached. Otherwise null.
	 */
	public synchronized VideoOneDayInfo getVideoOneDayInfosList(boolean isExistPlayedBack,
			PlayVideoData videoOneDayInfo, int index) {
		int dvrId = videoOneDayInfo.getDvrId();
		int channel = videoOneDayInfo.getChannel();
		int year = videoOneDayInfo.getYear();
		int month = videoOneDayInfo.getMonth();
		int day = videoOneDayInfo.getDay();
		// Cached entries with no segments are skipped by the lookup, so an empty result is queried
		// again on the next call.
		VideoOneDayInfo videoHourInfosListTemp = getExistVideoOneDayInfosList(dvrId, channel, year, month, day);
		if (videoHourInfosListTemp == null) {
			if (isExistPlayedBack) {
				// A null answer from the device leaves nothing cached and returns null.
				ArrayList<SearchChannelObject> searchDateInfosListTempTemp = mScDevice.searchDayDetail(dvrId,
						channel);
				if (searchDateInfosListTempTemp != null) {
					videoHourInfosListTemp = new VideoOneDayInfo(dvrId, channel, year, month, day);
					SearchChannelObject searchDateTemp = new SearchChannelObject();
					// Segments are walked in order, and searchDateTemp holds the segment being
					// grown.
					int flag = searchDateInfosListTempTemp.size();
					/* 合并连续且类型相同的录像段 */
					for (int j = 0; j < flag; j++) {
						SearchChannelObject searchChannelObject = searchDateInfosListTempTemp.get(j);

						// From the second segment on, each is either merged into the current one
						// or closes it and starts a new one.
						if (j != 0) {
							int endSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.endHour,
									searchDateTemp.endMin, searchDateTemp.endSec);
							int startSeconds = TimeBarUtil.getSecondes(searchChannelObject.startHour,
									searchChannelObject.startMin, searchChannelObject.startSec);
							// A new segment starts when the next one begins more than one second
							// after the current end, or has a different type. For example 10:00:00
							// to 10:05:00 followed by 10:05:01 to 10:10:00 of the same type merges
							// into 10:00:00 to 10:10:00, while a start at 10:05:03 stays separate.
							if ((endSecondsTemp < startSeconds && endSecondsTemp + 1 != startSeconds)
									|| searchDateTemp.type != searchChannelObject.type) {
								int startSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.startHour,
										searchDateTemp.startMin, searchDateTemp.startSec);
								VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(searchDateTemp.type,
										searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec,
										searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec,
										startSecondsTemp, endSecondsTemp);
								videoHourInfosListTemp.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);

								searchDateTemp.type = searchChannelObject.type;
								searchDateTemp.startHour = searchChannelObject.startHour;
								searchDateTemp.startMin = searchChannelObject.startMin;
								searchDateTemp.startSec = searchChannelObject.startSec;

								searchDateTemp.endHour = searchChannelObject.endHour;
								searchDateTemp.endMin = searchChannelObject.endMin;
								searchDateTemp.endSec = searchChannelObject.endSec;

							} else {
								// Touching or overlapping segments of the same type only move the
								// end time.
								searchDateTemp.endHour = searchChannelObject.endHour;
								searchDateTemp.endMin = searchChannelObject.endMin;
								searchDateTemp.endSec = searchChannelObject.endSec;
							}
						} else {
							searchDateTemp.type = searchChannelObject.type;
							searchDateTemp.startHour = searchChannelObject.startHour;
							searchDateTemp.startMin = searchChannelObject.startMin;
							searchDateTemp.startSec = searchChannelObject.startSec;

							searchDateTemp.endHour = searchChannelObject.endHour;
							searchDateTemp.endMin = searchChannelObject.endMin;
							searchDateTemp.endSec = searchChannelObject.endSec;

						}
						// The last segment is flushed after the final item, since no later item
						// closes it.
						if (j == flag - 1) {
							int startSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.startHour,
									searchDateTemp.startMin, searchDateTemp.startSec);
							int endSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.endHour,
									searchDateTemp.endMin, searchDateTemp.endSec);
							VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(searchDateTemp.type,
									searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec,
									searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec,
									startSecondsTemp, endSecondsTemp);
							videoHourInfosListTemp.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);
						}
					}

					// Even a day with no segments is added, but the lookup skips it.
					mVideoOneDayInfoList.add(videoHourInfosListTemp);

				}
			} else {
				videoHourInfosListTemp = null;
			}
		}
		return videoHourInfosListTemp;

	}

	/**
	 * Finds a cached day by dvr, channel and date; null or empty entries are skipped.
	 */
	public synchronized VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId, int channel, int year, int month,
			int day) {
		int size = mVideoOneDayInfoList.size();
		for (int i = 0; i < size; i++) {
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo == null) {
				continue;
			}
			// An empty entry never counts as a hit, so the caller asks the device again.
			if (videoOneDayInfo.getVideoHourOfDayInfoList().size() <= 0) {
				continue;
			}
			if (videoOneDayInfo.getDvrId() == dvrId && videoOneDayInfo.getChannel() == channel
					&& videoOneDayInfo.getYear() == year && videoOneDayInfo.getMonth() == month
					&& videoOneDayInfo.getDay() == day) {
				return videoOneDayInfo;
			}
		}
		return null;

	}

	/**
	 * Returns the live cache list, not a copy.
	 */
	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}

	/**
	 * Clears both caches; month and day searches run again afterwards.
	 */
	public void destroyList() {
		mSearchDeviceDaysDataList.clear();
		mVideoOneDayInfoList.clear();
	}

	/**
	 * 更新时间轴
	 * 
	 * @param position
	 */
	public void refreshTimeBarsTimeForEachSec(int position) {
		// Called about once per second per window. It reads the play time and posts
		// ACTION_REFRESH_TIME_BAR when the played time has moved ahead of the bar's selected time.
		PlayVideoData playVideoData = getPlayVideoData(position);
		// Nothing is done while the user drags the timebar, so the bar does not jump under the
		// finger.
		if (!playVideoData.isDragingTimeBar()) {
			if (playVideoData.isPlayed() && playVideoData.isUsed() && !playVideoData.isStop()) {
				long timestamp = 0;
				// In sync mode one group time is used for every window.
				if (!isSync) {
					timestamp = mScDevice.getPlayTime(playVideoData.getDvrId(), playVideoData.getChannel());
				} else {
					timestamp = mScDevice.getPlayTimeSync();
				}
				// A negative time means no position is available yet.
				if (timestamp < 0) {
					return;
				}
				TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(position);
				long currTime = TimeBarUtil.getTimeInMillis(timestamp);
				long selTime = timeBarUtil.getSelectTime().getTimeInMillis();
				boolean isLargeTime = false;
				// A gap below 3000 ms counts as close; a larger gap is counted as a lagging tick.
				if ((currTime - selTime) < 3000) {
					isLargeTime = true;
				}
				// Large gaps are applied only when the counter reaches playCount (10 after start,
				// 90 after a seek), which smooths over jumps.
				if (!isLargeTime) {
					playVideoData.setLargeTimeCount(playVideoData.getLargeTimeCount() + 1);
				}
				// When the counter reaches playCount, the large gap is applied once and the
				// counter restarts.
				if (playVideoData.getLargeTimeCount() == playVideoData.getPlayCount()) {
					isLargeTime = true;
					playVideoData.setLargeTimeCount(0);
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currTime);
				// A refresh is posted only when the played time is more than 500 ms ahead. For
				// example, with the bar at 12:00:00.000 and play at 12:00:01.000 (1000 ms ahead)
				// it refreshes; at 11:59:59 it does not.
				if (mHandler != null && currTime > selTime && (currTime - selTime) > 500 && isLargeTime) {
					// In sync mode all four windows get the same timestamp, each posted from its
					// own short thread.
					if (isSync) {
						for (int i = 0; i < 4; i++) {
							final int pos = i;
							final long time = timestamp;
							new Thread() {
								@Override
								public void run() {
									Message msg1 = mHandler.obtainMessage();
									msg1.what = Intents.ACTION_REFRESH_TIME_BAR;
									msg1.arg1 = pos;
									Bundle bundle = new Bundle();
									bundle.putLong("timestamp", time);
									msg1.setData(bundle);
									mHandler.sendMessage(msg1);
									super.run();
								}
							}.start();
						}
					} else {
						Message msg1 = mHandler.obtainMessage();
						msg1.what = Intents.ACTION_REFRESH_TIME_BAR;
						msg1.arg1 = position;
						Bundle bundle = new Bundle();
						bundle.putLong("timestamp", timestamp);
						msg1.setData(bundle);
						mHandler.sendMessage(msg1);
					}
				}
			}
		}
	}

	/**
	 * 根据查询日期开始播放录像
	 * 
	 * @param playVideoDataTemp
	 */
	public void searchDayDetail(PlayVideoData playVideoDataTemp, int streamType) {
		// Handles a finished day search. It finds the window by dvr and channel, checks that the
		// flag is still current, loads that day's segments and starts playback, or stops the
		// window when there is no data.
		PlayVideoData playVideoData = getPlayVideoData(playVideoDataTemp.getDvrId(), playVideoDataTemp.getChannel());
		if (playVideoData != null) {
			// A different flag means the window has since issued a newer request. stopPlayByNoData
			// then finds no window for the old flag, so only the sync count changes.
			if (playVideoDataTemp.getFlag() != playVideoData.getFlag()) {
				stopPlayByNoData(playVideoDataTemp);
				if (isSync) {
					countSyncPlay--;
				}
				playSync(true);
			} else {
				// Only a window still waiting in the stopped state starts; one already playing is
				// left as is.
				if (playVideoData.isStop()) {
					// The device is queried for the day's details when they are not cached.
					VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(true, playVideoData, 3);

					if (videoOneDayInfo != null
							&& (videoOneDayInfo == null || videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0)) {
						// A pushed event starts at the push time of day when one was given,
						// otherwise at midnight. The push mark is then cleared.
						if (playVideoData.isPush()) {
							Calendar calendar = Calendar.getInstance();
							// The time of day comes from the local calendar: a push time of
							// 14:30:05 starts playback at hour 14, minute 30, second 5.
							if (pushPlayTime > 0) {
								calendar.setTimeInMillis(pushPlayTime);
								startPlayVideo(playVideoData, calendar.get(Calendar.HOUR_OF_DAY),
										calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true,
										streamType);
							} else {
								startPlayVideo(playVideoData, 0, 0, 0, true, streamType);
							}
							playVideoData.setPush(false);
						} else {
							startPlayVideo(playVideoData, 0, 0, 0, true, streamType);
						}
					} else {
						// No segments: the window is cleared and time bar reset, and it counts out
						// of the sync group.
						stopPlayByNoData(playVideoDataTemp);
						if (isSync) {
							countSyncPlay--;
						}
						playSync(playVideoData.isNotOnlyShowTime());
					}
				}
			}
		} else {
			stopPlayByNoData(playVideoDataTemp);
			if (isSync) {
				countSyncPlay--;
			}
			playSync(true);
		}
	}

	/**
	 * Starts the sync group when the started count reaches the expected count. For example after
	 * setCountSyncPlay(3), the third start makes 3 == 3 and the group starts; one failure lowers
	 * the target to 2.
	 */
	private void playSync(boolean isOnlyShowTime) {
		// countPlay resets whenever the counts meet, even when isOnlyShowTime is false and nothing
		// starts.
		if (countSyncPlay == countPlay && isSync) {
			if (isOnlyShowTime) {
				mScDevice.startPlaySync();
			}
			countPlay = 0;
		}
	}

	/**
	 * 根据查询日期播放不到视频
	 * 
	 * @param playVideoData
	 */
	private void stopPlayByNoData(PlayVideoData playVideoData) {
		// Finds the window by the request flag; a stale flag finds none and nothing happens.
		int position = getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(),
				playVideoData.getFlag());
		if (position != -1) {
			stopPlayVideoView(position, false, false, true);// 停止
			mTimeBarsLayout.buildDefaultTimeBarbyPos(position);
			// When the last selected channel has been found to have no recordings, the not-found
			// message is posted.
			mSelVideosNumForCheckVideoExist--;
			if (mSelVideosNumForCheckVideoExist == 0) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE);
				}
			}
		}
	}

	/**
	 * Swaps two windows' timebar data when windows are exchanged in playback.
	 */
	public void exchangeTimeBarDate(int formPos, int toPos) {
		if (mPlayMode == 1) {
			mTimeBarsLayout.exchangeTimeBarData(formPos, toPos);
		}
	}

	/**
	 * Pauses the sync group only in sync mode.
	 */
	public void playPauseSync() {
		if (isSync) {
			mScDevice.playPauseSync();
		}
	}

	/**
	 * 拖动时间轴，通知底层开始刷新，并开始播放
	 * 
	 * @param position
	 */
	public synchronized void dragStopToPlay(int position) {
		// In sync mode every used, played window seeks to its bar's selected time, then the group
		// restarts and each window is told to replay.
		if (isSync) {
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					dragStopToPlayVideoView(i);
				}
			}
			// The group is stopped with false and restarted after the seeks, so all windows
			// continue from their new positions together.
			mScDevice.stopPlaySync(false);
			mScDevice.startPlaySync();
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					mScDevice.playReplayRecord(playVideoData.getDvrId(), playVideoData.getChannel());
				}
			}
		} else {
			dragStopToPlayVideoView(position);
		}
	}

	/**
	 * Starts recorded playback in a window from the given time to 23:59:59 of its stored date. It
	 * then updates the sync count, asks for a time bar rebuild when the selection changed, and
	 * sets audio.
	 */
	private void startPlayVideo(PlayVideoData playVideoData, int startHour, int startMin, int startSec,
			boolean isRefresh, int streamType) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if (eyeHomeDevice != null) {
			mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}
		// A new flag is set before playStart, so device callbacks for this start match the window
		// and older ones do not.
		playVideoData.setFlag(System.currentTimeMillis());
		// A time-only selection updates flags and counts but opens no stream.
		if (playVideoData.isNotOnlyShowTime()) {
			mScDevice.playStart(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(),
					playVideoData.getMonth(), playVideoData.getDay(), startHour, startMin, startSec,
					23, 59, 59, isSync, playVideoData.getFlag(), playVideoData.getAlarmType(),
					streamType, mDevPlayBackCap);
		}

		// In sync mode each start adds one toward the expected count; without sync the count stays
		// 0.
		if (isSync) {
			countPlay++;
		} else {
			countPlay = 0;
		}
		playSync(playVideoData.isNotOnlyShowTime());
		// The time bar is rebuilt only when dvr, channel or date differ from the values saved
		// before this selection.
		if (isRefresh) {
			if (playVideoData.getDvrId() != playVideoData.getOldDvrId()
					|| playVideoData.getChannel() != playVideoData.getOldChannel()
					|| playVideoData.getYear() != playVideoData.getOldYear()
					|| playVideoData.getMonth() != playVideoData.getOldMonth()
					|| playVideoData.getDay() != playVideoData.getOldDay()) {
				if (mHandler != null) {
					Message msg1 = mHandler.obtainMessage();
					msg1.what = Intents.ACTION_REFRESH_TIME_BAR_BY_TIME;
					msg1.arg1 = getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(),
							playVideoData.getFlag());
					mHandler.sendMessage(msg1);
				}
			}
		}

		if (playVideoData.isNotOnlyShowTime()) {
		}
		// Audio opens only on the window matching the selected window's dvr and channel while
		// audio is on; every other started window is muted.
		if (playVideoData.isNotOnlyShowTime()) {
			PlayVideoData currPlayVideoData = getPlayVideoData(currPosition);
			if (isOpenAudio) {
				if (currPlayVideoData.getDvrId() == playVideoData.getDvrId()
						&& currPlayVideoData.getChannel() == playVideoData.getChannel()) {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
				} else {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
				}
			} else {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
			}

		}
	}

	/** 回放音频开关 */
	public void setSound() {
		// Toggles playback audio for the selected played window. The native mute changes only at
		// normal speed, and the handler gets the new state in arg1 and arg2.
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isPlayed()) {
			Message msg;
			// Turning audio on sends arg1 0, arg2 1; turning it off sends arg1 1, arg2 0.
			if (!isOpenAudio) {
				isOpenAudio = true;
				if (playVideoData.getPlaySpeedIndex() == 4) {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
				}
				// The native call is skipped off normal speed; the stored flag still changes, so
				// audio follows once speed returns to x1.
				msg = mHandler.obtainMessage(Intents.ACTION_SET_SOUND, 0, 1);
			} else {
				isOpenAudio = false;
				if (playVideoData.getPlaySpeedIndex() == 4) {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
				}
				msg = mHandler.obtainMessage(Intents.ACTION_SET_SOUND, 1, 0);
			}
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 搜索选中通道当前时间播放
	 */
	public void searchSelectChannelTime() {
		// Clears all playback windows, then prepares each selected channel from the device list in
		// window 0, 1, and so on as a time-only selection.
		stopAllPlayVideoViews();
		List<ChildInfo> list = mExpandableListAdapter.getmSyncListChildList();
		int size = list.size();
		// Both counters start at the number of selected channels; stopPlayByNoData counts the
		// first one down.
		mSelVideosNumForCheckVideoExist = size;
		mSelVideosNumForCheckDate = size;
		// In sync mode the expected start count is set before the windows are prepared, and the
		// group is stopped.
		if (isSync) {
			setCountSyncPlay(size);
			stopPlayVideo(true);
		}
		// isOnlyShowTime false marks each window as played but not used, so the later search flow
		// decides whether it has recordings.
		for (int i = 0; i < size; i++) {
			ChildInfo listChild = list.get(i);
			onViewStopDrag(listChild.getDeviceName(), listChild.getChannel(), 1, i, -1, false);
		}
	}

	/**
	 * Playback stop, seek and timebar refresh paths use this layout directly, so it needs to be
	 * set before they run.
	 */
	public void setmTimeBarsLayout(TimeBarsLayout mTimeBarsLayout) {
		this.mTimeBarsLayout = mTimeBarsLayout;
	}

	/**
	 * Passes the delay to every timebar only while the device list is in sync mode.
	 */
	public void sendMessageDelayedAll(int time) {
		if (mExpandableListAdapter != null) {
			if (mExpandableListAdapter.isSync()) {
				mTimeBarsLayout.sendMessageDelayedAll(time);
			}
		}
	}

	public void showFullToolBar(boolean isFullScreen) {
	}

	/**
	 * Seeks one window to its bar's selected time and opens a post-seek quiet period. ProgressDrag
	 * makes startRender delay the bar refresh, and playCount 90 tolerates more lagging ticks than
	 * the 10 used after a start.
	 */
	public synchronized void dragStopToPlayVideoView(final int position) {
		TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		// These flags are set before the seek so the first frames after it do not move the bar
		// back.
		playVideoData.setProgressDrag(true);
		playVideoData.setDragingTimeBar(false);
		playVideoData.setLargeTimeCount(0);
		playVideoData.setPlayCount(90);
		// Only a window with a running stream seeks; the others just get the flags reset.
		if (playVideoData.isUsed()) {
			Calendar calendar = timeBarUtil.getSelectTime();
			int startHour = calendar.get(Calendar.HOUR_OF_DAY);
			int startMin = calendar.get(Calendar.MINUTE);
			int startSec = calendar.get(Calendar.SECOND);
			mScDevice.playSeek(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(),
					playVideoData.getMonth(), playVideoData.getDay(), startHour, startMin, startSec,
					23, 59, 59, isSync);
		}
	}

	/**
	 * True when an entry has both this dvr and this flag, meaning the result answers the latest
	 * query for that device.
	 */
	private boolean checkSearchDeviceDaysDataExist(SearchDeviceDaysData object) {
		boolean isExist = false;
		int size = mSearchDeviceDaysDataList.size();
		for (int i = 0; i < size; i++) {
			SearchDeviceDaysData searchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
			if (object.getDvrId() == searchDeviceDaysData.getDvrId() && searchDeviceDaysData.getFlag() == object.getFlag()) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Stores a month result on the dvr's entry and clears its pending mark; an unknown dvr changes
	 * nothing.
	 */
	private void saveSearchDeviceDaysData(int dvr, int days) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(dvr);
		if (eyeHomeDevice != null) {
			int index = checkSearchChannelDataExist(dvr);
			if (index != -1) {
				SearchDeviceDaysData searchDeviceDaysData = mSearchDeviceDaysDataList.get(index);
				searchDeviceDaysData.setSearchMonth(false);
				searchDeviceDaysData.setDays(days);
			}
		}
	}

	/**
	 * Keeps one entry per dvr: it creates one or overwrites month, day value, flag, name and
	 * stream type. It then marks the entry pending; the i argument is stored as the day value,
	 * with -1 for a query just sent.
	 */
	public void saveSearchDeviceDaysData(String deviceName, int month, int i, int dvr, long flag, int streamType) {
		SearchDeviceDaysData searchDeviceDaysDataTemp;
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			int index = checkSearchChannelDataExist(dvr);
			if (index == -1) {
				searchDeviceDaysDataTemp = new SearchDeviceDaysData(month, i, deviceName, dvr, flag, streamType);
				mSearchDeviceDaysDataList.add(searchDeviceDaysDataTemp);
			} else {
				searchDeviceDaysDataTemp = mSearchDeviceDaysDataList.get(index);
				searchDeviceDaysDataTemp.setDays(i);
				searchDeviceDaysDataTemp.setMonth(month);
				searchDeviceDaysDataTemp.setFlag(flag);
				searchDeviceDaysDataTemp.setDeviceName(deviceName);
				searchDeviceDaysDataTemp.setStreamType(streamType);
			}
		} else {
			searchDeviceDaysDataTemp = new SearchDeviceDaysData(month, i, deviceName, dvr, flag, streamType);
			mSearchDeviceDaysDataList.add(searchDeviceDaysDataTemp);
		}
		// The pending mark blocks a second query for this dvr until the result clears it.
		searchDeviceDaysDataTemp.setSearchMonth(true);
	}

	/**
	 * First entry for the dvr, or null.
	 */
	private SearchDeviceDaysData getSearchChannelDataExistDyas(int dvr) {
		SearchDeviceDaysData searchDeviceDaysDataTemp;
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				searchDeviceDaysDataTemp = mSearchDeviceDaysDataList.get(i);
				if (searchDeviceDaysDataTemp.getDvrId() == dvr) {
					return searchDeviceDaysDataTemp;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Index of a completed cached search for this device name, month and stream type, or -1.
	 */
	private int checkSearchChannelDataExistDyas(int month, String deviceName, int streamType) {
		SearchDeviceDaysData searchDeviceDaysDataTemp;
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				searchDeviceDaysDataTemp = mSearchDeviceDaysDataList.get(i);
				if (searchDeviceDaysDataTemp.getDeviceName().equals(deviceName)
						&& searchDeviceDaysDataTemp.getMonth() == month
						&& searchDeviceDaysDataTemp.getStreamType() == streamType) {
					// Pending (-1) or empty (0) day values do not count as a hit, so the caller
					// queries again.
					if (searchDeviceDaysDataTemp.getDays() > 0) {
						return i;
					}
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Index of the dvr's entry, or -1.
	 */
	private int checkSearchChannelDataExist(int dvr) {
		SearchDeviceDaysData searchDeviceDaysDataTemp;
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				searchDeviceDaysDataTemp = mSearchDeviceDaysDataList.get(i);
				if (searchDeviceDaysDataTemp.getDvrId() == dvr) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * The sync flag switches pause, resume, stop, seek and speed to the group calls.
	 */
	public void setSync(boolean isSync) {
		this.isSync = isSync;

	}

	public boolean isSync() {
		return isSync;
	}

	/**
	 * Marks a pending push; the next start in window 0 takes it, and searchDayDetail starts
	 * playback at this time of day.
	 */
	public void setPushPlayTime(long timestamp) {
		isPush = true;
		pushPlayTime = timestamp;
	}

	/**
	 * Sets how many windows must start before playSync starts the group, and restarts the started
	 * count from 0.
	 */
	public void setCountSyncPlay(int countSyncPlay) {
		this.countSyncPlay = countSyncPlay;
		countPlay = 0;
	}

	/**
	 * Posts the selected window's data for the stream-type window; the object may be null when no
	 * window is selected.
	 */
	public void showPlaytypeWindow() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = getPlayVideoData(currPosition);
			msg.what = Intents.ACTION_SHOW_PLAYTYPE_WINDOW;
			mHandler.sendMessage(msg);
		}
	}

	public boolean isOpenAudio() {
		return isOpenAudio;

	}

	/**
	 * Page label as current page plus 1 over page count, for example "3/20" on page index 2 of 20.
	 */
	public String getPageInfo() {
		return (mLiveViewPager.getCurrentItem() + 1) + "/" + mLiveViewPager.getmShowPageCount();
	}

	/**
	 * 获取默认支持流类型
	 * 
	 * @param eDevice
	 * @return
	 */
	private int getDefaultSupportStream(EyeHomeDevice eDevice, int channel) {
		// Chooses a live stream type. Type 2 is the default and is used when login data is
		// missing. Device type 0 uses 1. Types 6 and 1 use the first supported of 2, 1, 0. If none
		// is supported, 2 is kept.
		int playBackMode = 2;
		if (eDevice == null || eDevice.getLoginRsp() == null) {
			return playBackMode;
		}
		// Any other device type also keeps 2.
		int deviceType = AppUtil.getDeviceType(eDevice);
		if (deviceType == 0) {
			playBackMode = 1;
		} else if (deviceType == 6 || deviceType == 1) {
			// Higher type numbers are tried first, so 2 wins over 1 and 1 over 0 when a channel
			// supports several.
			if (mDevicesManager.checkSupportStreamType(eDevice.getDvrId(), channel, 2)) {
				playBackMode = 2;
			} else if (mDevicesManager.checkSupportStreamType(eDevice.getDvrId(), channel, 1)) {
				playBackMode = 1;
			} else if (mDevicesManager.checkSupportStreamType(eDevice.getDvrId(), channel, 0)) {
				playBackMode = 0;
			}
		}
		return playBackMode;
	}

	/**
	 * Asks the device manager whether the selected window's channel supports the given stream
	 * type.
	 */
	public boolean isSupportStream(int type) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		boolean isSupport = mDevicesManager.checkSupportStreamType(playVideoData.getDvrId(), playVideoData.getChannel(),
				type);
		return isSupport;
	}

	/**
	 * Like stopPlayVideo(boolean), but the single-window case stops viewNum instead of the
	 * selected window, and the relay flag is passed to each view stop.
	 */
	public boolean stopPlayVideo(boolean isStopPlayVideo, int viewNum, boolean isRelayMode) {
		boolean allIsUsedTemp = false;
		if (isSync) {
			mScDevice.stopPlaySync(true);
			allIsUsedTemp = checkAllVideoViewIsPlayed();
			for (int index = 0; index < 4; index++) {
				stopPlayVideo(index, isRelayMode);
			}
			mScDevice.playFFSync(playSpeeds[4]);
		} else if (isStopPlayVideo) {
			allIsUsedTemp = checkAllVideoViewIsPlayed();
			for (int index = 0; index < 4; index++) {
				stopPlayVideo(index, isRelayMode);
			}
		} else {
			allIsUsedTemp = stopPlayVideo(viewNum, isRelayMode);
		}
		return allIsUsedTemp;
	}

	/**
	 * Same steps as stopPlayVideo(int), with the relay flag forwarded to the view stop.
	 */
	public boolean stopPlayVideo(int position, boolean isRelayMode) {
		boolean allIsUsedTemp = false;
		mTimeBarsLayout.resetScollTo(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData != null && playVideoData.isPlayed()) {

			EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int mDevPlayBackCap = 0;
			if (eyeHomeDevice != null) {
				mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
			}
			allIsUsedTemp = true;
			if (!isSync) {
				mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			}
			playVideoData.setPlaySpeedIndex(4);
			stopPlayVideoView(position, false, true, false, isRelayMode);
			playVideoData.setPause(true);
			playVideoData.setSingleFrame(false);
			mTimeBarsLayout.getTimeBarUtil(position).resetSelectTime();
		} else {
			allIsUsedTemp = false;
		}
		return allIsUsedTemp;
	}

	/**
	 * Restarts one window that holds a played selection without a running stream, using the
	 * relay-aware play path with relay mode 1.
	 */
	public void refreshRelayModeVideo(int positionRefresh) {
		mPlayVideoDataList.size();
		PlayVideoData playVideoData = mPlayVideoDataList.get(positionRefresh);
		if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
			onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, positionRefresh, -1, true, 1);
		}

	}

	/**
	 * Stop that checks the layout for null, passes the relay flag to the view's stop, and cancels
	 * the relay countdown before resetting the window.
	 */
	public void stopPlayVideoView(int position, boolean isPopView, boolean isStop, boolean isResetData,
			boolean isRelayMode) {
		VideoViewerLayout vLayout = getVideoViewerLayout(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		// A missing layout skips everything, including the data reset.
		if (vLayout != null) {
			vLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel(), isRelayMode);
			cancelTimer(vLayout, playVideoData, true);
			if (isPopView) {
				vLayout.pushVideoViewer();
			}
			resetLiveMiniView(position, isStop, isResetData, false);
		}
	}

	/**
	 * Same flow as the six-argument onViewStopDrag, except that a single-channel failure message
	 * carries isRelayMode in arg2 and the device-wide stop pass uses the relay-aware stop.
	 */
	public void onViewStopDrag(String devicename, int channel, int channelCount, int position, int renderId,
			boolean isOnlyShowTime, int isRelayMode) {
		// Unlike the six-argument version, the device is used without a null check, so the name
		// must be known to the device manager.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		int dvrid = eyeHomeDevice.getDvrId();
		if (!eyeHomeDevice.isLogined()) {
			if (mHandler != null) {
				if (channelCount == 1) {
					Message msg1 = mHandler.obtainMessage();
					msg1.what = Intents.ACTION_REFRESH_PLAY_FAIL;
					msg1.arg1 = position;
					// arg2 tells the failure handler that the request came from a relay refresh.
					msg1.arg2 = isRelayMode;
					mHandler.sendMessage(msg1);
				} else if (channelCount > 1) {
					for (int i = 0; i < channelCount; i++) {
						Message msg1 = mHandler.obtainMessage();
						msg1.what = Intents.ACTION_REFRESH_PLAY_FAIL;
						msg1.arg1 = currPageIndex + i;
						mHandler.sendMessage(msg1);
					}
				}
			}
		} else {
			if (isOnlyShowTime) {
				int clientType = renderId;
				int planPlayCount = channelCount;
				if (mPlayMode == 0) {
					if (planPlayCount > allWindowCount) {
						planPlayCount = allWindowCount;
					}
				} else {
					if (planPlayCount > 4) {
						planPlayCount = 4;
					}
				}
				int AnalogChNum = 0;
				if (eyeHomeDevice.getLoginRsp() != null && AppUtil.getDeviceType(eyeHomeDevice) == 6) {
					AnalogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
				}
				for (int i = 0; i < planPlayCount; i++) {
					if (channelCount == 1 ? mDevicesManager.checkChannleIsOnline(dvrid, channel) : mDevicesManager
							.checkChannleIsOnline(dvrid, i)) {
						int index = 0;
						int channum;
						if (planPlayCount == 1) {
							index = position;
							channum = channel;
							PlayVideoData playVideoData = getPlayVideoData(index);
							/** 当重新打开映像时，不必进行关闭映像操作 */
							if (playVideoData != null && !playVideoData.isReopen() && playVideoData.isNotOnlyShowTime()
									&& planPlayCount == 1) {
								/** 停止其他窗口中已存在的相同视频映像 */
								stopExistLiveMiniView(devicename, channum, index);
							}
						} else {
							index = i + currPageIndex;
							channum = i;
						}
						PlayVideoData playVideoData = getPlayVideoData(index);
						playVideoData.setPush(false);
						playVideoData.setPlayCount(10);
						playVideoData.setLoading(true);
						playVideoData.setDragingTimeBar(false);
						playVideoData.setProgressDrag(false);
						playVideoData.setProgressDragRun(false);
						playVideoData.setPlaySuccessful(false);

						StringBuffer channelInfo = new StringBuffer();
						channelInfo.append(devicename + " ");
						channelInfo.append(AppUtil.getChannelName(mContext, channum, eyeHomeDevice, AnalogChNum));
						channelInfo.append(" " + mContext.getString(R.string.request_start_play));
						VideoViewerLayout vLayout = getVideoViewerLayout(index);
						vLayout.getVideoViewer().loadingRefresh(-1, -1, channelInfo.toString());
					}
				}
				if (channelCount > 1) {
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
					int size = allWindowCount;
					for (int i = 0; i < size; i++) {
						PlayVideoData playVideoData = getPlayVideoData(i);
						if (playVideoData.isPlayed() && playVideoData.isNotOnlyShowTime()) {
							// Stops and resets previously played windows before the device's
							// channels start, cancelling their countdowns.
							stopPlayVideoView(i, false, true, true, false);// 停止
						}
					}
					if (mExpandableListAdapter != null) {
						mExpandableListAdapter.removeAllUsingDatas();
					}
				}
				this.playVoide(devicename, channel, planPlayCount, position, clientType, isOnlyShowTime);
			} else {
				this.playVoide(devicename, channel, channelCount, position, renderId, isOnlyShowTime);
			}
			liveIsFavorite();// 更新收藏按钮显示状态
			setChannelPlayCount();

		}
	}

	/**
	 * Marks a window as relay-played and starts its view's countdown. The countdown gets the
	 * handler, position, device and data it needs to report back.
	 */
	private void startCountDownTimer(EyeHomeDevice dev, PlayVideoData playVideoData, VideoViewer videoViewer, int pos) {
		if (dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
			playVideoData.setRelayModeStop(false);
			playVideoData.setRelayMode(true);
			playVideoData.setStop(false);
			CustomCountDownTimer countDownTimer = (CustomCountDownTimer) videoViewer.getmCountDownTimer();
			countDownTimer.setmHandler(mHandler);
			countDownTimer.setPosition(pos);
			countDownTimer.setDevice(dev);
			countDownTimer.setPlayVideoData(playVideoData);
			// A countdown that is still running is not restarted; only a finished or cancelled one
			// starts again.
			if (countDownTimer.isFinish() || countDownTimer.ismCancelled()) {
				countDownTimer.start();
			}
		}
	}

	/**
	 * True when a window on the current page was stopped by a relay timeout; windows on other
	 * pages are not checked.
	 */
	public boolean isExistPauseRelayedVideoViewInCurrPage() {
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				if (i >= currPageIndex && i < currPageIndex + mLiveViewPager.getmShowViews()) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData != null && playVideoData.isRelayModeStop() && playVideoData.isRelayMode()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Clears relay flags on every window and cancels every view's countdown, for example when
	 * leaving relay playback.
	 */
	public void cancelTimer() {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData != null) {
				playVideoData.setRelayMode(false);
				playVideoData.setRelayModeStop(false);
			}
			VideoViewerLayout videoViewerlayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
			if (videoViewerlayout != null) {
				VideoViewer videoViewer = videoViewerlayout.getVideoViewer();
				CustomCountDownTimer countDownTimer = (CustomCountDownTimer) videoViewer.getmCountDownTimer();
				countDownTimer.cancel();
			}
		}
	}

	/** A stopped window's relay countdown stops with it. */
	public void cancelTimer(VideoViewerLayout vLayout, PlayVideoData playVideoData, boolean isRelayRenger) {
		((CustomCountDownTimer) vLayout.getVideoViewer().getmCountDownTimer()).cancel();
	}

	/**
	 * Stops a window without cancelling its relay countdown; page changes and off-page stops use
	 * it. The last argument is not read.
	 */
	public void stopPlayVideoView(int position, boolean isPopView, boolean isStop, boolean isResetData, int isRelayMode) {
		VideoViewerLayout vLayout = getVideoViewerLayout(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		vLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
		if (isPopView) {
			vLayout.pushVideoViewer();
		}
		resetLiveMiniView(position, isStop, isResetData, false);
	}

	public void stopViewPagerScorll(final boolean isResume) {
		mLiveViewPager.getCurrentItem();
	}

	/**
	 * Reads bit 11 of the login page-control value; for example 0x800 (2048) gives (2048 >> 11) &
	 * 1 = 1, so true.
	 */
	public boolean checkHasSubStreamType(EyeHomeDevice eyeHomeDevice) {
		int pageControl = eyeHomeDevice.getLoginRsp().getPageControl();
		return ((pageControl >> 11) & 0x01) == 1;
	}

	/** The screen count reaches past the last played window, which the pages and a restore must hold. */
	private void setChannelPlayCount() {
		// The count is one past the last played window, not the number of played windows: windows
		// 0 and 5 played give 6.
		int count = 0;
		for (int j = 0; j < mPlayVideoDataList.size(); j++) {
			PlayVideoData playVideoData1 = mPlayVideoDataList.get(j);
			if (playVideoData1.isPlayed()) {
				count = j + 1;
			}
		}
		mLiveViewPager.setmScreenCount(count);
	}

	public VideoViewerLayoutGroup getmLiveViewPager() {
		return mLiveViewPager;
	}

	private void changePlayStreamType() {
	}

	/* 重新设置码流类型 */
	private void resetPlayTypeInVideo(int playType, boolean isAll) {
		// Stores the stream type as the old type on all used and played windows, or only on the
		// selected one.
		if (isAll) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					playVideoData.setOldStreamType(playType);
				}
			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			if (playVideoData.isUsed() && playVideoData.isPlayed()) {
				playVideoData.setOldStreamType(playType);
			}
		}
	}

	/**
	 * The fluent button is hidden when the selected window's channel does not support stream type
	 * 2.
	 */
	public boolean isHideFluentBtn() {
		boolean isHideFluentBtn = true;
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		isHideFluentBtn = !mDevicesManager.checkSupportStreamType(playVideoData.getDvrId(), playVideoData.getChannel(),
				2);
		return isHideFluentBtn;
	}

	@Override
	public void viewInfoUpdate(int type, int messageWhatTemp, byte[] MacAddr, byte[] Id, byte[] DevType,
			byte[] DevVersion, byte[] Ip, byte[] NetMask, byte[] Gateway, byte[] DeviceName) {
	}

	/**
	 * Keeps page state in step with the pager: a selection selects the page's first window, and a
	 * scroll-state change stops the old page's windows and starts the new page's, including the
	 * return from a double-click.
	 */
	class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i1) {
		}

		@Override
		public void onPageSelected(int pos) {
			// In one-window mode the page index is also the enlarged window index, saved for the
			// double-click return.
			if (mLiveViewPager.getmShowViews() == 1) {
				oneShowViewPageIndex = pos;
			}
			// The page field updates at once, but oldPage keeps the previous value until the
			// scroll pass finishes its stop and start work.
			currPage = pos;
			// A real page change selects the new page's first window: page 3 with 4 per page
			// selects window 12.
			if (oldPage != currPage) {
				itemPositionClick(currPage * mLiveViewPager.getmShowViews());
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {
			// Page start index is recomputed from the pager on every scroll-state change.
			currPage = mLiveViewPager.getCurrentItem();
			currPageIndex = currPage * mLiveViewPager.getmShowViews();
			// Returning from a double-click restores the grid page that held the enlarged window
			// and restarts the windows that were running there.
			if (mLiveViewPager.isDoubleClick()) {
				VideoViewerLayout oneVideoViewerLayout = null;
				if (oneShowViewPageIndex != -1) {
					oneVideoViewerLayout = (VideoViewerLayout) mLiveViewPager.getChildAt(oneShowViewPageIndex);
				}
				if (oneVideoViewerLayout != null) {
					// The page start comes from the enlarged window's old page times the old
					// per-page count: old page 2 with 4 views gives index 8.
					currPageIndex = oneVideoViewerLayout.getOldPageIndex() * mLiveViewPager.getmOldShowViews();
				}
				int size = mLiveViewPager.getmOldShowViews();
				for (int j = 0; j < size; j++) {
					int position = j + currPageIndex;
					PlayVideoData playVideoData = mPlayVideoDataList.get(position);
					// A window restarts only when it was used, playing, not paused or stopped, and
					// not stopped by a relay timeout.
					boolean isPlayVideo = playVideoData.isUsed() && !playVideoData.isPause()
							&& !playVideoData.isStop() && playVideoData.isPlayed() && !playVideoData.isRelayModeStop();
					// Full-screen playback relaxes this to any played selection without a running
					// stream.
					if (isFullScreen && mPlayMode == 1) {
						isPlayVideo = !playVideoData.isUsed() && playVideoData.isPlayed();
					}
					if (isPlayVideo) {
						int type = playVideoData.getStreamType();
						onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, position, type,
								true);
					}
				}
				// oldPage becomes the grid page, so the normal change pass below compares against
				// it.
				oldPage = mLiveViewPager.getmNormalViewPage();
			}
			// For a normal page change, windows of the old page are stopped and windows of the new
			// page are restarted. For example, with 4 per page and oldPage 1, currPage 2, windows
			// 4 to 7 stop and 8 to 11 start.
			if (oldPage != currPage && !mLiveViewPager.isDoubleClick()) {
				for (int j = 0; j < mLiveViewPager.getmShowViews(); j++) {
					// Old-page positions are computed from oldPage, new-page positions from
					// currPageIndex.
					int position = j + oldPage * mLiveViewPager.getmShowViews();
					PlayVideoData playVideoData = mPlayVideoDataList.get(position);
					// In one-window mode the old window keeps playing.
					if (playVideoData.isUsed() && mLiveViewPager.getmShowViews() != 1) {
						stopPlayVideoView(position, false, true, false, 1);
					}
					position = j + currPageIndex;
					playVideoData = mPlayVideoDataList.get(position);
					// New-page windows restart only when they hold a played selection that is
					// stopped, not running and not user-paused.
					boolean isPlayVideo = !playVideoData.isUsed() && !playVideoData.isPause() && playVideoData.isStop()
							&& playVideoData.isPlayed();
					if (isFullScreen && mPlayMode == 1) {
						isPlayVideo = !playVideoData.isUsed() && playVideoData.isPlayed();
					}
					if (isPlayVideo) {
						int type = playVideoData.getStreamType();
						onViewStopDrag(playVideoData.getDeviceName(), playVideoData.getChannel(), 1, position, type,
								true);
					}
				}
				// oldPage catches up only after the stop and start work, and the stop-all button
				// is refreshed to match.
				oldPage = currPage;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_REFRESH_STOPALL_BTN);
				}
			}
		}
	}
}
