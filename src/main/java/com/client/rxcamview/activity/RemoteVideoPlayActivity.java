/*
 * Plays recorded video from remote devices in a grid of four slots, each described by one
 * PlayVideoData record in mPlayVideoDataList that holds its device id, channel, date, speed index
 * and play flags. A picker result reaches onActivityResult and goes through onViewStopDrag and
 * playVoide to startPlayVideo, which reads user rights, waits for login and posts a search
 * message; the handler runs searchDay, and the reply handled under ACTION_SEARCH_DAY_DONE reaches
 * searchDayDetail, which merges the day's segments and calls playStart. Device callbacks and
 * worker threads report back only through ProcessHandler messages, which run on the main thread
 * and drive rendering, the time bar and toasts. The isSync flag switches play, pause, speed, stop
 * and seek between per-channel calls and the device's sync calls. Each request stores a fresh flag
 * in its slot, and replies are matched on device id, channel and flag together, so replies to
 * older requests are ignored.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.CustomCountDownTimer;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.FixedScroller;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.MultiViewLayout;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.customwidget.VideoViewer;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.hd.customwigdet.VideoViewerLayoutGroup;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.layouteffect.LayoutEffectManager;
import com.client.rxcamview.mediamanager.PlaybackVideoViewerManager;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.SearchChannelObject;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.hd.timebar.CalendarProgressBar;
import com.client.rxcamview.timebar.ShowTimeProgressBar;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.timebar.VideoHourOfDayInfo;
import com.client.rxcamview.timebar.VideoOneDayInfo;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.CrashHandler;
import com.client.rxcamview.util.RalayStopTimerTask;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.client.rxcamview.viewdata.SnapshotInfo;
import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Lifecycle order matters: onCreateView inflates the layout, onActivityCreated builds the slot
 * records, the handler, the device singletons, the shared pager and time bar and then the
 * orientation views; onResume registers the data observer; onStop stops playback unless a picker
 * launch cleared isPlaybackToStop; onDestroy clears isOnLine and the handler so startRender and
 * the null-checked posting sites stop acting.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {

	private final static String TAG = RemoteVideoPlayActivity.class
			.getSimpleName();
	
    /**
     * This flag is static, so it is shared by all instances. startRender ignores frames until it
     * is true, and onDestroy clears it.
     */
    // 在线
	public static boolean isOnLine = false;
	
	private LinearLayout progressLayout;
	
    //在后台
	/** Whether the application is in the background running */
	private boolean isOnPauseBackground = false;
    /**
     * 是否在播放时打开了声音
     */
    //是否开启音频
	private boolean isOpenAudio = false;
    /**
     * 是否在Stop的时候需要停止播放视频，true 停止
     */
	private boolean isPlaybackToStop = true;
	private boolean isFullScreen = false;
    /**
     * 是否同步在播放
     */
    //回放是否同步
	/**
	 * When true, play time comes from the single sync clock, and stopping a view passes this flag
	 * to playStop.
	 */
	//true:同步回放，false：异步回放
	private boolean isSync = false;
	/**
	 * Counts playStart calls issued since the last sync start; in async mode startPlayVideo keeps
	 * it at 0, and playSync resets it after opening the sync session.
	 */
	private int countPlay = 0;
	/**
	 * Number of slots expected to start in a sync session, set from getAllVideoViewPlayedCount in
	 * onViewStopDragSync; each slot that fails rights, login or the day search takes one off so
	 * playSync can still fire once the others have started.
	 */
	private int countSyncPlay = 0;
	/** 推送 */
	private long pushPlayTime = 0L;
	private final int FLING_MIN_DISTANCE = 5;
	// 操作类型：0 截屏，1 录像
	private int isShowBarType = -1;
	/**
	 * Set by the capture-all worker while it runs so saveSnapshot does not start a second batch;
	 * cleared after releaseSnapshotCapture.
	 */
	private boolean isOnSnapShotAll = false;
    /**
     * 视频播放时的通道设备
     */
	// Device Connection
	private SCDevice mScDevice = null;
    /**
     * true 是由推流过来的视频
     */
	private boolean isPush = false;
	/**
	 * False until the layout listener from initTimbar has measured the time bar frame;
	 * initPortView and initLandView clear it so a rotation measures the new frame and rebuilds the
	 * bar at its width.
	 */
	private boolean isSetTimeBarWidth = false;
    /**
     * 播放视频的开始时间
     */
    //显示在屏上的当前时间日历，常用于刷新时间条进度
	private Calendar mCurrCalendar = Calendar.getInstance();
	/**
	 * Reused by refreshSelectVideoTimeBar to turn each reported play time into a Date.
	 */
	private Date mCurrDate = new Date();
	/**
	 * One timer for all relay auto-stop tasks from startRelayTimerTask; onDestroy cancels it,
	 * after which a java.util.Timer accepts no new tasks.
	 */
	private Timer relayStopTimer = new Timer();
	/**
	 * Tracks whether mPlaybackVideoViewerManager is registered with mDataUpdater, so onResume and
	 * onActivityResult register it once and onStop unregisters it.
	 */
	private boolean isRegister = false;
	/**
	 * Loop guard for the login-wait thread in initReusltData: the thread runs while it is false,
	 * sets it true after starting the search, and onStop sets it true to end a pending wait.
	 */
	private boolean isStopThread = true;
	/**
	 * One record per grid slot; onActivityCreated creates four, and the list index is the slot
	 * position used by the adapter, the handler messages and every lookup. Records are updated in
	 * place and the same list is handed to VideoViewerLayoutGroup.
	 */
	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

	/**
	 * Singletons fetched lazily in initDevice; the database helper stores the snapshot and record
	 * entries.
	 */
	private DBhelper mDBhelper;
	/**
	 * Data source observed by mPlaybackVideoViewerManager between onResume and onStop; initDevice
	 * gives it to SCDevice.
	 */
	private DataUpdater mDataUpdater;
	// 设备管理
	// 设备管理
	private DevicesManager mDevManager;
	// A view grid adapter.
	private DragGridViewAdapter mDragGridViewAdapter;
	/**
	 * Observer built with the handler in initDevice; registered with mDataUpdater while the
	 * fragment is visible.
	 */
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	/**
	 * Holds relay timer tasks by DDNS id; the stop paths remove a device's task only when no other
	 * used slot shares that id.
	 */
	private TimerTaskManager mTimerTaskManager;
	/**
	 * Bundle given by setPlayVideoBundle; onResume passes it to initReusltData for a pushed video,
	 * and initReusltData sets it to null after reading it.
	 */
	private Bundle playVideoBundle;
	/**
	 * Path of the last recording started by changeRecordState.
	 */
	private String videopath;
	/**
	 * Raw x of the last touch down; setTouchUp treats a release within 5 px horizontally as a tap.
	 */
	private float mRawX;

	//*******************************************************video view********************************************************
	/**
	 * 主界面View
	 */
	private View parentView;
	/**
	 * Kept with inflater from onCreateView so onConfigurationChanged can inflate the layout again
	 * into the same container.
	 */
	private ViewGroup container;
	private LayoutInflater inflater;
	/**
	 * Top bar of the landscape menu; setTouchUp uses its hit rectangle so taps on it do not hide
	 * the menu.
	 */
	private LinearLayout mPlaybackMenuTopLandLayout;
    /**
     * 竖屏时显示拉伸操作按钮的布局
     */
	private LinearLayout mPlaybackScreenLayout; //回放布局界面

	/**
	 * 弹出框
	 */
	// 侧边栏菜单控制类
	private ResideMenu resideMenu;
    /**
     * 显示设备名，通道号的文本控件
     */
	private TextView showChannelInfoText;
    /**
     * 显示视频播放速度的文本控件
     */
	private TextView playbackSpeedText;
	
	/**
	 * 播放图标
	 */
	private ButtonIcon mStopBtn;
    /**
     * 暂停按钮
     */
	private ButtonIcon mPauseBtn;
	private ButtonIcon mSlowBtn;
	private ButtonIcon mFastBtn;
	private ButtonIcon mStepBtn;
	private ButtonIcon mSoundBtn;
	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mRecordBtn;
	private ButtonIcon mToolArrowLeftBtn;
	private ButtonIcon mToolArrowRightBtn;

    //-----------平台回放进度---------------
	/**
	 * 时间刻度条
	 */
    /**
     * 时间进度条的工具类
     */
	// Time bar calculation tool
	private TimeBarUtil mTimeBarUtil;
    /**
     * 用于视频滑动播放的HorizontalScrollView控件
     */
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	//region 视频时间轴字段
    /**
     * 用于绘制拖动视频播放时全屏显示时间进度条
     */
	// 录像时间轴操作类
	private ShowTimeProgressBar mShowTimeProgressBar;
    /**
     * 用于绘制正常视频播放时的时间进度条
     */
	// 时间轴操作类
	private CalendarProgressBar mCalendarProgressBar;
	//endregion
    /**
     * 时间进度条布局
     */
	private LinearLayout mTimeBarLayout;
    //---------------------------------------------------
	
	/**
	 *视频图片展示框
	 */
    /**
     * 视频展示列表
     */
	// View paging group
	private VideoViewerLayoutGroup mLiveViewPager;
	/**
	 * Frame hosting the shared pager; the orientation init methods empty it first because a view
	 * can have only one parent at a time.
	 */
	private FrameLayout mLiveViewPagerLayout;
    /**
     * 展示时间进度条的FrameLayout
     */
	private FrameLayout progressbarInnerFrameLayout;
	private LayoutInflater mInflater;
	/**
	 * Restarts the delayed auto-hide of the controls after each click in onClickListener.
	 */
	private LayoutEffectManager mLayoutEffectManager;
	
	//*******************************************************video view********************************************************

	private static final int MAX_COUNT = 4;

	/**
	 * ProcessHandler for this fragment; onDestroy sets it to null, which is why worker threads and
	 * helpers check it before posting.
	 */
	private Handler mLiveHandler = null;
    /**
     * MulitViewlayout的显示组合
     */
	private List<MultiViewLayout> mPageViews;
	private int oldPage = 0;
	/**
	 * View count applied last time; selectedModeAndRefreshViews replays slots only when the new
	 * count differs from it.
	 */
	private int oldShowViews = 4; //原始的通道的个数
    /**
     * 回放视频的窗口数
     */
	private int showViews = 4; //当前的通道的个数
	/**
	 * Page count; mTotalViews is kept as mPages times showViews and bounds the DDNS-id sharing
	 * loops in the stop methods.
	 */
	private int mPages = 1; //当前页数
	private int mTotalViews = 4;
	/**
	 * Position selected before the latest itemPositionClick; used to drop its highlight and mute
	 * its audio.
	 */
	private int mOldCurrPosition = 0;
	//region 操作对应分屏字段-状态字段
    /**
     * 当前位置
     */
	// 当前操作位置
	private int mCurrPosition = 0;
	//endregion
    /**
     * 当前页
     */
    //当前视频播放组视图索引
	private int mCurrPageIndex = 0;
	/**
	 * Number of slots a picker result asked to play; stopPlayByNoData counts it down and shows the
	 * no-video toast at 0, so the toast appears when every requested slot had no recording.
	 */
	private int mSelVideosNum = -1; 
	/**
	 * Upper bound for the tag searches in getOperationPos and getRefreshBtnPos, which return at
	 * the first match.
	 */
	private int allWindowCount = 48;
	//region 播放状态-时间轴状态字段
    /**
     * 正常屏幕下的宽度
     */
	// 时间轴宽度
	private int mNormalScreenWidth;
    /**
     * 正常屏幕下的高度
     */
	// 时间轴高度
	private int mNormalScreenHeight;
	//endregion
    /**
     * 视频窗口内的视频拉伸按钮
     */
	private ButtonIcon mReduceBtn,mScaleBtn,mListBtn,mVideoScaleBtn;
    /**
     * 视频窗口内的拉伸播放操作按钮
     */
	private ButtonBGTextFlat mSixteenNineBtn,mFourThreeBtn,mStretchBtn,mOriginBtn;
	/**
	 * Two-page toolbar pager built by initPlayTool in portrait only; the arrow buttons switch
	 * between its pages.
	 */
	private ViewPager mToolBarViewPager;
	/**
	 * Opens the channel picker for an empty slot. isPlaybackToStop is cleared first so onStop,
	 * reached while the picker covers this screen, leaves playback running; onResume sets it back
	 * to true. The result arrives in onActivityResult, which reads it whatever the request code.
	 */
	View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isPlaybackToStop = false;
			int requestCode = 2;
			Intent it = new Intent(getActivity(), RemotePlaybackSelChannelActivity.class);
			Bundle data = new Bundle();
			data.putInt("requestCode", requestCode);
			it.putExtras(data);
			startActivityForResult(it,requestCode);
		}
	};
	
	/**
	 * On ACTION_DOWN, selects the slot whose plus button was touched, so the click that follows
	 * already acts on the new mCurrPosition. Returning false lets the click listener still get the
	 * event. The tag must be an Integer; getOperationPos returns -1 when no slot matches.
	 */
	View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int position = 0;
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				int tag = (Integer) v.getTag();
				position = getOperationPos(tag);
				onDragMultiViewListener.itemPositionClick(position);
			}
			return false;
		}
	};
	
	int mViewPageWidthPort = 0;
	int mViewPageHeightPort = 0;
	private List<ButtonIcon> toolLayoutsList = new ArrayList<ButtonIcon>();
	private ArrayList<View> viewList = new ArrayList<View>();
	int mViewPageWidthLand = 0;
	int mViewPageHeightLand = 0;
	int mLand = 0; 
	/**
	 * Handles every toolbar and scale button by view id, always for the slot at mCurrPosition.
	 * Nothing happens when mCurrPosition lies outside the slot list, since getPlayVideoData then
	 * returns null.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayVideoData pvd = getPlayVideoData(mCurrPosition);
			
			if(pvd == null) {
				return;
			}
			if(v.getId() == R.id.playback_stop_btn) {
				
				// A relay slot stopped by its countdown ignores stop and pause; its refresh button
				// restarts it through refreshRelayModeVideo.
				if(checkCurrPageVideoViewIsRelayModeStop(mCurrPosition)) {
					return ;
				}
				
				clickStopPlayVideo(false, mCurrPosition);
				
				// Cancels the slot's relay countdown so it cannot fire after the user stopped the
				// slot.
				cancelTimer(mCurrPosition);
			} else if(v.getId() == R.id.playback_pause_btn) {
				
				if(checkCurrPageVideoViewIsRelayModeStop(mCurrPosition)) {
					return ;
				}
				clickPausePlayVideo(false,mCurrPosition);
			} else if (v.getId() == R.id.playback_snapshot_btn) {//截图
				doSnapShot();
			} else if (v.getId() == R.id.playback_record_btn) {//录像
				doRecordPlaybackVideo();
			} else if (v.getId() == R.id.playback_sound_btn) {//声音
				setSound();
			} else if (v.getId() == R.id.playback_play_slow_btn) {//慢放
				
				// Steps the speed index down by one; the label shows the new speed and the pause
				// icon follows the isPause flag that videoPlayFF just set.
				String strSpeed = videoPlayFF(false);
				playbackSpeedText.setText(strSpeed);
				setCurrPauseIcon();
			} else if(v.getId() == R.id.playback_play_fast_btn) {//快放
				
				String strSpeed = videoPlayFF(true);
				playbackSpeedText.setText(strSpeed);
				setCurrPauseIcon();
			} else if(v.getId() == R.id.playstep_btn) {//单帧回放
				
				// playSingleFrame returns 1 when at least one slot stepped; only then do the icon
				// and label switch to single-frame state.
				int res = playSingleFrame();
				
				if(res == 1) {
					mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
					playbackSpeedText.setText(R.string.msg_sing_fram);
				}
			} else if(v.getId() == R.id.device_arrow_left_btn) {//左工具栏 
				// Page 0 of the portrait toolbar holds the first five tools, page 1 the rest.
				mToolBarViewPager.setCurrentItem(0);
			} else if(v.getId() == R.id.device_arrow_right_btn) {//右工具栏
				mToolBarViewPager.setCurrentItem(1);
			} else if(v.getId() == R.id.scale_button) {
				// 放大
				mTimeBarUtil.init(mTimeBarUtil.getPreviousType()); 
				// After switching to the util's previous scale type, the bar is rebuilt at the
				// measured width and scrolled so the selected time stays in view: e.g. selected
				// 02:30:00 with start 00:00:00 gives 9000000 ms, 9000 whole seconds, times the
				// width of one second.
				buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight,true);
				
				// 设置新一轮的滚动条到当前时间
				long StartTimeToSelectTime = mTimeBarUtil.getSelectTime().getTimeInMillis() -
												mTimeBarUtil.getStartTime().getTimeInMillis();
				mTimeBarHorizontalScrollView.setRefresh( true);
				// Integer division drops the milliseconds before the product is cast to int
				// pixels.
				mTimeBarHorizontalScrollView.scrollTo((int) ((StartTimeToSelectTime / 1000) * mTimeBarUtil.getOneSecWidth()) , 0);
			} else if(v.getId() == R.id.reduce_button) {
				// 缩小
				mTimeBarUtil.init(mTimeBarUtil.getNextType()); 
				// Same as the scale branch above, but with the util's next scale type.
				buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight,true);
				
				// 设置新一轮的滚动条到当前时间
				long StartTimeToSelectTime = mTimeBarUtil.getSelectTime().getTimeInMillis() -
												mTimeBarUtil.getStartTime().getTimeInMillis();
				mTimeBarHorizontalScrollView.setRefresh( true);
				mTimeBarHorizontalScrollView.scrollTo((int) ((StartTimeToSelectTime / 1000) * mTimeBarUtil.getOneSecWidth()) , 0);
			} else if(v.getId() == R.id.playback_list_btn) {
				//跳转到选择全部设备的界面
				gotoSelAllActivity();
			} else if(v.getId() == R.id.playback_videoscale_btn) { //视屏调整
				showVideoScaleBtn();
			} else if(v.getId() == R.id.playback_video_stretch) {
			    //拉伸
			    for (int i = 0; i < 4; i++) {
			 
			        // Gives the renderers of the first four adapter items the stretch scale type,
			        // then highlights the stretch button and resets the other three; the origin,
			        // 4:3 and 16:9 branches follow the same pattern.
			        VideoViewerLayout vvl = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
                    vvl.getVideoViewer().getGLView().getRenderer().setType(Intents.LIVE_VIDEOSCALE_STRETCH);
                    
                }
			    mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
			    mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			    mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			    mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if(v.getId() == R.id.playback_video_origin) {
			    //原始
                for (int i = 0; i < 4; i++) {
                    
                    VideoViewerLayout vvl = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
                    vvl.getVideoViewer().getGLView().getRenderer().setType(Intents.LIVE_VIDEOSCALE_ORIGIN);
                    
                }
                mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if(v.getId() == R.id.playback_video_four_three) {
			    //4:3
                for (int i = 0; i < 4; i++) {
                    
                    VideoViewerLayout vvl = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
                    vvl.getVideoViewer().getGLView().getRenderer().setType(Intents.LIVE_VIDEOSCALE_FOUR_THREE);
                    
                }
                mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if(v.getId() == R.id.playback_video_sixteen_nine) {
			    //16:9
                for (int i = 0; i < 4; i++) {
                    
                    VideoViewerLayout vvl = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
                    vvl.getVideoViewer().getGLView().getRenderer().setType(Intents.LIVE_VIDEOSCALE_SIXTEEN_NINE);
                    
                }
                mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
			}
			
			// Reached by every branch except the early returns above; restarts the auto-hide delay
			// for the controls.
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};
	
	/**
	 * Milliseconds in 23:59:59, that is 86399 seconds times 1000.
	 */
	private final int totalSeconds = 86399000;
	
    /**
     * 视频播放的速度信息
     */
	private int[] playSpeeds = {-16,-8,-4,-2,1,2,4,8,16};
	
	/**
	 * Cache of merged day results keyed by device id, channel and date. getVideoOneDayInfosList
	 * replaces entries and the time bar worker reads them; the lookup and replace methods
	 * synchronize on this fragment.
	 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();
	
	/**
	 * Toolbar row: in portrait it holds the toolbar pager, in landscape the buttons themselves.
	 * setTouchUp also uses its hit rectangle.
	 */
	private LinearLayout mPlaybackToolBarLayout;
    private RelativeLayout mPlaybackMenuLandLayout;
    
    /**
     * Callbacks from the slot grid; itemPositionClick is also called directly to reselect a slot
     * after touches, a successful stream open and view-mode changes.
     */
    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {

        @Override
        public void itemsCountChange(int newCounts) {
            // Stores the reported value as the current position.
            mCurrPosition = newCounts;
        }
        
        @Override
        public void itemPositionClick(int position) {
            // The old position and the page index are captured before mCurrPosition changes,
            // because the highlight, mute and label updates below need both slots.
            mOldCurrPosition = mCurrPosition;//原来的位置                        
            mCurrPageIndex =  mLiveViewPager.getCurrPageIndex();//当前页
       
            mCurrPosition = position;//当前点击的位置
            
            setSelectedVideoViewsBGColor();
            
            //设置图标
            setChannelMsg(mCurrPosition);  
            setCurrPauseIcon();
            
            // Audio follows the selection: the old slot is muted with -1 if it was playing, and
            // the new one gets 0 with audio on or -1 without, but only at speed index 4 (x1);
            // other speeds keep their mute state.
            if(mOldCurrPosition != mCurrPosition) {
                PlayVideoData oldPVD = mPlayVideoDataList.get(mOldCurrPosition);
                
                //原来位置还在播放之前的(原来位置有回放视屏)
                if(oldPVD.isUsed() && oldPVD.isPlayed()){
                    //关闭声音
                    mScDevice.playMute(oldPVD.getDvrId(), oldPVD.getChannel(), -1);
                }
                
                PlayVideoData pvd = mPlayVideoDataList.get(mCurrPosition);
                
                int multiple = pvd.getPlaySpeedIndex();
                
                if(pvd.isUsed()){
                    int isOpen = 0;
                    if(!isOpenAudio){
                        isOpen = -1;
                    }
                    //当前播放的视屏为原速时才打开声音
                    if(multiple == 4){
                        mScDevice.playMute(pvd.getDvrId(), pvd.getChannel(), isOpen);
                    }
                }
                
              //改变时间滚动条显示时间
                // 设置新的起始时间
                Calendar mStartDate = Calendar.getInstance();
                // Defaults to today, so an empty slot shows a bar for the current day. MONTH is
                // zero-based, so the stored month 1 to 12 is reduced by one, e.g. 7 becomes
                // Calendar.JULY.
                if(pvd.isUsed()) {
                    mStartDate.set(Calendar.YEAR, pvd.getYear());
                    mStartDate.set(Calendar.MONTH, pvd.getMonth() - 1);
                    mStartDate.set(Calendar.DAY_OF_MONTH, pvd.getDay());               
                }
                mTimeBarUtil.setStartDate(mStartDate);
                
                // haveCurrVideoTime is the used flag, so an empty slot gets a bar with no video
                // ranges.
                buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight,pvd.isUsed());
                
            } else {             
                
                // Clicking the already selected slot skips the audio switch and only rebuilds the
                // time bar for its date.
                PlayVideoData pvd = mPlayVideoDataList.get(mCurrPosition);
              //改变时间滚动条显示时间
                // 设置新的起始时间
                Calendar mStartDate = Calendar.getInstance();
                if(pvd.isUsed()) {
                    mStartDate.set(Calendar.YEAR, pvd.getYear());
                    mStartDate.set(Calendar.MONTH, pvd.getMonth() - 1);
                    mStartDate.set(Calendar.DAY_OF_MONTH, pvd.getDay());               
                }
                mTimeBarUtil.setStartDate(mStartDate);
                
                buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight,pvd.isUsed());
                
            }
        }
    };

    /**
     * The refresh button restarts a relay slot stopped by its countdown; getRefreshBtnPos maps the
     * tag back to a slot.
     */
    View.OnClickListener onLiveRefreshBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            int position = getRefreshBtnPos(tag);
            refreshRelayModeVideo(position);
        }
    };

    /**
     * Like the plus-button touch listener: selects the slot on ACTION_DOWN and returns false so
     * the click still fires.
     */
    View.OnTouchListener onLiveRefreshBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                int tag = (Integer) v.getTag();
                int position = getRefreshBtnPos(tag);
                onDragMultiViewListener.itemPositionClick(position);
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates without attaching; inflater and container are kept so onConfigurationChanged
        // can rebuild the layout.
        this.inflater = inflater;
        this.container = container;
        parentView = inflater.inflate(R.layout.remotevideoplay, container, false);
        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int i;
        // The four slot records must exist before the pager is built, since VideoViewerLayoutGroup
        // receives the list. The handler comes next because initDevice and initPageView pass it
        // on, and initTimbar needs the progress bar views made by initPageView. isOnLine is set
        // only afterwards, so startRender ignores frames until the views exist.
        for (i = 0; i < 4; i++) {
            PlayVideoData playVideoData = new PlayVideoData();
            mPlayVideoDataList.add(playVideoData);
        }
        mLiveHandler = new ProcessHandler(this);
        initDevice();
        initPageView();
        if (isOrientationPort())
            initPortView();
        if (isOrientationLand())
            initLandView();
        initTimbar();
        isOnLine = true;
        isPlaybackToStop = true;
        isOnPauseBackground = false;
        // Starts each of the showViews slots in stretch scale mode.
        for (i = 0; i < showViews; i++) {
            ((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView().getRenderer().setType(Intents.LIVE_VIDEOSCALE_STRETCH);
        }
    }

    private void initPageView() {
        // Builds the objects that survive rotation: the slot adapter and pager, and the time bar
        // stack where progressbarInnerFrameLayout holds a horizontal scroll view with the
        // CalendarProgressBar plus a ShowTimeProgressBar on top. The orientation init methods only
        // attach these to the current layout.
        mPageViews = new ArrayList<>();
        mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), onLivePlusImageBtnTouchListener, onLivePlusImageBtnClickListener, onLiveRefreshBtnTouchListener, onLiveRefreshBtnClickListener, mLiveHandler);
        mLiveViewPager = new VideoViewerLayoutGroup(getActivity(), mPlayVideoDataList, mLiveHandler);
        mLiveViewPager.setAdapter(mDragGridViewAdapter);
        mLiveViewPager.setRemotePlayType(true);
        mLiveViewPager.setOnDragMultiViewListener(onDragMultiViewListener);
        mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
        mLiveViewPager.setmShowViews(showViews);
        // Screen count 4 matches the four slot records.
        mLiveViewPager.setmScreenCount(4);
        mLiveViewPager.setCurrentItem(0);

        progressbarInnerFrameLayout = new FrameLayout(getActivity());
        progressbarInnerFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressbarInnerFrameLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.playback_playbar_bg));

        mTimeBarHorizontalScrollView = new TimeBarHorizontalScrollView(getActivity());
        FrameLayout.LayoutParams horizontalScrollViewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTimeBarHorizontalScrollView.setLayoutParams(horizontalScrollViewParam);
        LinearLayout mCalendarProgressBarLayout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams mCalendarProgressBarLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCalendarProgressBarLayout.setLayoutParams(mCalendarProgressBarLayoutParam);

        mCalendarProgressBar = new CalendarProgressBar(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCalendarProgressBar.setLayoutParams(lp);

        mCalendarProgressBarLayout.addView(mCalendarProgressBar);
        mTimeBarHorizontalScrollView.addView(mCalendarProgressBarLayout);
        mTimeBarHorizontalScrollView.setHorizontalScrollBarEnabled(false);

        progressbarInnerFrameLayout.addView(mTimeBarHorizontalScrollView);
        // The overlay uses the same match-parent params and is added second, so it draws above the
        // scrolling bar.
        mShowTimeProgressBar = new ShowTimeProgressBar(getActivity());
        mShowTimeProgressBar.setLayoutParams(horizontalScrollViewParam);

        progressbarInnerFrameLayout.addView(mShowTimeProgressBar);

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressLayout = (LinearLayout) mInflater.inflate(R.layout.progress, null);

    }

    public int getOperationPos(int tag) {
        // Returns the index of the slot whose plus button carries this tag, or -1.
        for (int i = 0; i < allWindowCount; i++) {
            VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
            if (((int) videoViewLayout.getVideoViewer().getmLivePlusImageBtn().getTag()) == tag) {
                return i;
            }
        }
        return -1;
    }

    private void initPortView() {
        // The shared pager and time bar still sit in the previous layout's containers; emptying
        // those first lets addView below attach them, since a view can have only one parent.
        if (mLiveViewPagerLayout != null)
            mLiveViewPagerLayout.removeAllViews();
        if (mTimeBarLayout != null)
            mTimeBarLayout.removeAllViews();
        mTimeBarLayout = (LinearLayout) parentView.findViewById(R.id.playback_progressbar_layout);
        mTimeBarLayout.addView(progressbarInnerFrameLayout);
        if (mPlaybackScreenLayout != null)
            mPlaybackScreenLayout.removeAllViews();
        mPlaybackScreenLayout = (LinearLayout) parentView.findViewById(R.id.playback_screen_tool_layout);
        mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.remotevideoplay_view);
        mStretchBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_video_stretch);
        mStretchBtn.setOnClickListener(onClickListener);
        mOriginBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_video_origin);
        mOriginBtn.setOnClickListener(onClickListener);
        mFourThreeBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_video_four_three);
        mFourThreeBtn.setOnClickListener(onClickListener);
        mSixteenNineBtn = (ButtonBGTextFlat) parentView.findViewById(R.id.playback_video_sixteen_nine);
        mSixteenNineBtn.setOnClickListener(onClickListener);
        // The pager frame has no size before its first layout pass, so width and height are read
        // once in a global layout listener; once mViewPageWidthPort is non-zero the size is
        // applied at once.
        if (mViewPageWidthPort == 0) {
            final ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mViewPageWidthPort == 0) {
                        mViewPageWidthPort = mLiveViewPagerLayout.getMeasuredWidth();
                        mViewPageHeightPort = mLiveViewPagerLayout.getMeasuredHeight();
                        setViewPagePortWidthAndHeight();
                    }
                }
            });
        } else {
            setViewPagePortWidthAndHeight();
        }
        mLiveViewPagerLayout.addView(mLiveViewPager);
        initHeadListener();
        // Lets initTimbar's layout listener measure the new time bar frame and rebuild the bar.
        isSetTimeBarWidth = false;
        initPlayTool();
    }

    private void setViewPagePortWidthAndHeight() {
    }

    private void initPlayTool() {
        // Collects the toolbar buttons in display order. Landscape puts the list button first and
        // lays all buttons in one row; portrait adds the scale button last and spreads the buttons
        // over a two-page pager.
        mPlaybackToolBarLayout = (LinearLayout) parentView.findViewById(R.id.playback_tool_bar);
        // Cleared first because this runs again after every rotation.
        toolLayoutsList.clear();
        mPauseBtn = (ButtonIcon) parentView.findViewById(R.id.playback_pause_btn);
        mPauseBtn.setOnClickListener(onClickListener);

        mStopBtn = (ButtonIcon) parentView.findViewById(R.id.playback_stop_btn);
        mStopBtn.setOnClickListener(onClickListener);
        mSnapshotBtn = (ButtonIcon) parentView.findViewById(R.id.playback_snapshot_btn);
        mSnapshotBtn.setOnClickListener(onClickListener);

        mRecordBtn = (ButtonIcon) parentView.findViewById(R.id.playback_record_btn);
        mRecordBtn.setOnClickListener(onClickListener);

        mSoundBtn = (ButtonIcon) parentView.findViewById(R.id.playback_sound_btn);
        mSoundBtn.setOnClickListener(onClickListener);
        mSlowBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_slow_btn);
        mSlowBtn.setOnClickListener(onClickListener);
        mFastBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_fast_btn);
        mFastBtn.setOnClickListener(onClickListener);

        mStepBtn = (ButtonIcon) parentView.findViewById(R.id.playstep_btn);
        mStepBtn.setOnClickListener(onClickListener);

        if (isOrientationPort()) {
            mToolArrowLeftBtn = (ButtonIcon) parentView.findViewById(R.id.device_arrow_left_btn);
            mToolArrowLeftBtn.setOnClickListener(onClickListener);
            mToolArrowRightBtn = (ButtonIcon) parentView.findViewById(R.id.device_arrow_right_btn);
            mToolArrowRightBtn.setOnClickListener(onClickListener);

            showChannelInfoText = (TextView) parentView.findViewById(R.id.playback_channelinfo_text);
            mVideoScaleBtn = (ButtonIcon) parentView.findViewById(R.id.playback_videoscale_btn);
            mVideoScaleBtn.setOnClickListener(onClickListener);
        } else {
            mListBtn = (ButtonIcon) parentView.findViewById(R.id.playback_list_btn);
            mListBtn.setOnClickListener(onClickListener);
        }

        playbackSpeedText = (TextView) parentView.findViewById(R.id.playback_Playff_text);


        if (isOrientationLand())
            toolLayoutsList.add(mListBtn);
        toolLayoutsList.add(mSlowBtn);
        toolLayoutsList.add(mPauseBtn);
        toolLayoutsList.add(mFastBtn);
        toolLayoutsList.add(mStepBtn);
        toolLayoutsList.add(mStopBtn);
        toolLayoutsList.add(mSnapshotBtn);
        toolLayoutsList.add(mRecordBtn);
        toolLayoutsList.add(mSoundBtn);
        if (isOrientationPort())
            toolLayoutsList.add(mVideoScaleBtn);
        mPlaybackToolBarLayout.removeAllViews();
        // Nine buttons in either orientation, counting the list button in landscape or the scale
        // button in portrait.
        int playToolBarSize = toolLayoutsList.size();
        if (isOrientationPort()) {
            viewList.clear();
            mToolBarViewPager = new ViewPager(getActivity());

            // Swap the pager's internal scroller to control the page-switch animation
            Field mScroller = null;
            try {
                // Replaces the pager's private scroller through reflection with a FixedScroller on
                // an accelerate-decelerate curve. If the field cannot be found or set, the
                // exception is swallowed and the pager keeps its own scroller.
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
                FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(), sInterpolator);
                mScroller.set(mToolBarViewPager, scroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout view1 = new LinearLayout(getActivity());
            view1.setLayoutParams(layoutParams);
            LinearLayout view2 = new LinearLayout(getActivity());
            view2.setLayoutParams(layoutParams);
            viewList.add(view1);
            viewList.add(view2);
            // Page one takes the first five buttons, slow through stop, then the right arrow.
            for (int i = 0; i < 5; i++) {
                ButtonIcon buttonIcon = toolLayoutsList.get(i);
                buttonIcon.setVisibility(LinearLayout.VISIBLE);
                view1.addView(buttonIcon);
            }
            if (playToolBarSize > 5) {
                mToolArrowRightBtn.setVisibility(android.view.View.VISIBLE);
                view1.addView(mToolArrowRightBtn);
            }

            // Page two takes the left arrow and the remaining buttons, then pads with empty
            // weight-1 slots up to five. With nine buttons that is four buttons and one spacer, so
            // both pages hold six items and the buttons keep equal width.
            if (playToolBarSize > 5) {
                mToolArrowLeftBtn.setVisibility(android.view.View.VISIBLE);
                view2.addView(mToolArrowLeftBtn);
                for (int i = 5; i < playToolBarSize; i++) {
                    ButtonIcon buttonIcon = toolLayoutsList.get(i);
                    buttonIcon.setVisibility(LinearLayout.VISIBLE);
                    view2.addView(buttonIcon);
                }
                int size2 = playToolBarSize - 5;
                if (size2 > 0) {
                    LinearLayout vLayout;
                    LinearLayout.LayoutParams params;
                    // Pad the second page with empty weighted slots so buttons keep their width
                    for (int i = 0; i < 5 - size2; i++) {
                        vLayout = new LinearLayout(getActivity());
                        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        vLayout.setLayoutParams(params);
                        view2.addView(vLayout);
                    }
                }
            }
            // Serves the two prebuilt pages; destroyItem only detaches a page, and viewList keeps
            // it for reuse.
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getCount() {
                    return viewList.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(viewList.get(position));
                }

                @Override
                public int getItemPosition(Object object) {
                    return super.getItemPosition(object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(viewList.get(position));
                    return viewList.get(position);
                }
            };
            mToolBarViewPager.setAdapter(pagerAdapter);
            mPlaybackToolBarLayout.addView(mToolBarViewPager);
            // The time bar scale buttons exist only in the portrait layout.
            mScaleBtn = (ButtonIcon) parentView.findViewById(R.id.scale_button);
            mScaleBtn.setOnClickListener(onClickListener);
            mReduceBtn = (ButtonIcon) parentView.findViewById(R.id.reduce_button);
            mReduceBtn.setOnClickListener(onClickListener);
        } else {
            // Landscape keeps every button in a single row.
            mPlaybackToolBarLayout.setVisibility(android.view.View.VISIBLE);
            for (int i = 0; i < playToolBarSize; i++) {
                ButtonIcon buttonIcon = toolLayoutsList.get(i);
                buttonIcon.setVisibility(LinearLayout.VISIBLE);
                mPlaybackToolBarLayout.addView(buttonIcon);
            }
        }

        mPlaybackToolBarLayout.requestLayout();
        mTimeBarHorizontalScrollView.setBackgroundResource(R.color.time_bar_bg);
    }

    private void initLandView() {
        // Landscape takes the full display size; the pager frame width is measured once into mLand
        // by a global layout listener, as in portrait.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        mViewPageWidthLand = metric.widthPixels;
        mViewPageHeightLand = metric.heightPixels;
        if (mLiveViewPagerLayout != null)
            mLiveViewPagerLayout.removeAllViews();
        if (mTimeBarLayout != null)
            mTimeBarLayout.removeAllViews();
        // Forces initTimbar's listener to re-measure the time bar after rotation.
        isSetTimeBarWidth = false;
        mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.remotevideoplay_view);
        if (mLand == 0) {
            final ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mLand == 0) {
                        mLand = mLiveViewPagerLayout.getMeasuredWidth();
                        setViewPageLandWidthAndHeight();
                    }
                }
            });


        } else {
            setViewPageLandWidthAndHeight();
        }


        // Attached only after the old containers were emptied above.
        mLiveViewPagerLayout.addView(mLiveViewPager);
        mPlaybackMenuLandLayout = (RelativeLayout) parentView.findViewById(R.id.playback_menu_layout_land);
        mPlaybackMenuTopLandLayout = (LinearLayout) parentView.findViewById(R.id.playback_menu_top_land);
        mTimeBarLayout = (LinearLayout) parentView.findViewById(R.id.playback_progressbar_layout);
        mTimeBarLayout.addView(progressbarInnerFrameLayout);
        initPlayTool();
    }

    private void setViewPageLandWidthAndHeight() {
        mLiveViewPagerLayout.requestLayout();
    }


    /* 觸控事件  */
    public void setTouchDown(float x) {
        mRawX = x;
    }

    public void setTouchUp(float pointX, float pointY) {
        // Only landscape reacts, and only to a tap, meaning under 5 px horizontal movement since
        // setTouchDown. A tap outside the top bar and toolbar hides the shown menu; a tap while it
        // is hidden shows it. The y coordinate is reduced by the status bar height and clamped at
        // 0 before the hit test, e.g. pointY 30 with a 48 px bar tests y 0.
        if (Math.abs(pointX - mRawX) < 5) {
            if (isOrientationLand()) {
                if (mPlaybackMenuLandLayout.isShown()) {
                    Rect frameProgressbar = new Rect();
                    Rect frameBottom = new Rect();
                    mPlaybackMenuTopLandLayout.getHitRect(frameProgressbar);
                    mPlaybackToolBarLayout.getHitRect(frameBottom);
                    int hight = AppUtil.getStatusBarHeight(getActivity());
                    int h = (int) (pointY - hight);
                    h = h < 0 ? 0 : h;
                    if ((!frameProgressbar.contains((int) pointX, h)) && (!frameBottom.contains((int) pointX, h))) {
                        mPlaybackMenuLandLayout.setVisibility(android.view.View.GONE);
                    }
                } else {
                    mPlaybackMenuLandLayout.setVisibility(android.view.View.VISIBLE);
                }
            }
        }
    }


    public void setSound() {
        // Toggles the shared audio flag for the selected slot. The device mute call is sent only
        // when the slot plays at index 4 (x1): 0 when switching on, 1 when switching off. At other
        // speeds only the flag and icon change; the next speed or selection change applies the
        // flag.
        PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
        if (!isOpenAudio) {
            isOpenAudio = true;
            if (playVideoData.getPlaySpeedIndex() == 4)
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
        } else {
            isOpenAudio = false;
            if (playVideoData.getPlaySpeedIndex() == 4)
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
        }
    }

    private void showVideoScaleBtn() {
        // isShowBarType 3 marks the scale panel as open. In portrait the panel and the time bar
        // swap places; the icon follows the state in both orientations.
        if (isShowBarType == 3) {// 拉伸播放按钮
            if (isOrientationPort()) {
                mTimeBarLayout.setVisibility(View.VISIBLE);
                mPlaybackScreenLayout.setVisibility(View.GONE);
            }
            mVideoScaleBtn.getIcon().setImageResource(R.drawable.live_video_scale);
            isShowBarType = -1;
        } else {
            if (isOrientationPort()) {
                mTimeBarLayout.setVisibility(View.GONE);
                mPlaybackScreenLayout.setVisibility(View.VISIBLE);
            }
            mStretchBtn.setVisibility(View.VISIBLE);
            mOriginBtn.setVisibility(View.VISIBLE);
            mFourThreeBtn.setVisibility(View.VISIBLE);
            mSixteenNineBtn.setVisibility(View.VISIBLE);
            mVideoScaleBtn.getIcon().setImageResource(R.drawable.live_video_scale_on);
            isShowBarType = 3;
        }
    }

    /**
     * 设置暂停按钮状态
     */
    private void setCurrPauseIcon() {
        PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
        // Single-frame mode counts as paused, so the button offers play.
        if (playVideoData.isPause() || playVideoData.isSingleFrame()) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
        } else {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
        }
    }

    private void clickStopPlayVideo(boolean isStopAll, int position) {
        // Updates the UI only when stopPlayVideo reports a slot was playing: play icon, x1 label,
        // and isShowBarType -1, which hides the snapshot and record buttons in every slot.
        if (stopPlayVideo(isStopAll, position)) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
            String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
            isShowBarType = -1;
            showOperationBtnInWindow();
        }
    }

    private void clickPausePlayVideo(boolean isPlayAll, int position) {
        // pausePlayVideo returns 1 when the result is paused, 0 when playing and -1 when nothing
        // could be toggled; -1 leaves the UI as it is. On 0 the slot is set back to x1 and unmuted
        // when audio is on.
        int flag = pausePlayVideo(isPlayAll);
        PlayVideoData playVideoData = getPlayVideoData(position);
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (dev != null) {
            mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
        }
        if (flag == 1) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
            String strSpeed = getString(R.string.msg_pause);
            playbackSpeedText.setText(strSpeed);
        } else if (flag == 0) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
            mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(),
                    playSpeeds[4], mDevPlayBackCap);
            if (isOpenAudio) {
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
            }
            String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
        }
    }

    /**
     * 视频回放暂停 -1 没有播放过、正在loading或无数据，0 ： 现在在播放
     * 1 ： 现在在暂停
     *
     * @param isPlayAll 是否暂停或播放所有窗口，true 是 ，false 不是
     * @return 返回当前状态
     */
    public int pausePlayVideo(boolean isPlayAll) {
        // In sync mode the group toggles together: status starts as 1 (pause) when no slot is
        // paused and 0 (resume) otherwise. E.g. one paused slot gives 0, so playResumeSync runs.
        // The sync speed is set to x1 first; with no used slot nothing is sent and 0 is returned.
        int status = 0;
        if (isSync) {
            if (!checkAllVideoViewIsPause()) {
                status = 1;
            }
            boolean isUse = checkAllVideoViewIsUsed();
            if (isUse) {
                mScDevice.playFFSync(playSpeeds[4]);
                if (status == 0) {
                    mScDevice.playResumeSync();
                } else {
                    mScDevice.playPauseSync();
                    status = 1;
                }
            } else {
                status = 0;
            }
            // Updates each slot's own flags; the per-slot method skips its per-channel speed and
            // pause commands while isSync is set, leaving those to the sync calls above.
            for (int i = 0; i < 4; i++) {
                pausePlayVideo(i);
            }
        } else if (isPlayAll) {
            // Play-all in async mode toggles each slot on its own and reports 1 when none was
            // paused.
            if (!checkAllVideoViewIsPause()) {
                status = 1;
            }
            for (int i = 0; i < 4; i++) {
                pausePlayVideo(i);
            }
        } else {
            status = pausePlayVideo(mCurrPosition);
        }
        return status;
    }

    /**
     * 视频回放暂停 -1 没有播放过、正在loading或无数据，0 ： 现在在播放
     * 1 ： 现在在暂停
     *
     * @param currPosition 播放或暂停的视频位置
     * @return 返回当前状态
     */
    public int pausePlayVideo(int currPosition) {
        int status = 0;
        PlayVideoData playVideoData = getPlayVideoData(currPosition);
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (dev != null) {
            mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
        }
        // Acts only on a slot that has been played and is not still loading; otherwise -1. A used
        // slot toggles: paused resumes at x1, playing pauses at x1 and returns 1. A played slot
        // that is no longer used is restarted through onViewStopDrag with count 1.
        if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isLoading()) {
            playVideoData.setNotOnlyShowTime(true);
            if (playVideoData.isUsed()) {
                if (playVideoData.isPause()) {
                    mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(),
                            playSpeeds[4], mDevPlayBackCap);
                    // The speed is set back to index 4 before resuming, so the audio check below
                    // depends only on isOpenAudio and applies only to the selected slot.
                    playVideoData.setPlaySpeedIndex(4);
                    playVideoData.setPause(false);
                    playVideoData.setSingleFrame(false);
                    mScDevice.playResume(playVideoData.getDvrId(), playVideoData.getChannel());
                    if (currPosition == mCurrPosition) {
                        if (isOpenAudio && playVideoData.getPlaySpeedIndex() == 4) {
                            mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
                        } else {
                            mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
                        }
                    }
                } else {
                    if (!isSync) {
                        mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(),
                                playSpeeds[4], mDevPlayBackCap);
                    }
                    playVideoData.setPlaySpeedIndex(4);
                    playVideoData.setPause(true);
                    playVideoData.setSingleFrame(false);
                    if (!isSync) {
                        mScDevice.playPause(playVideoData.getDvrId(), playVideoData.getChannel());
                    }
                    status = 1;
                }
            } else {
                if (!isSync) {
                    mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(),
                            playSpeeds[4], mDevPlayBackCap);
                }
                playVideoData.setPlaySpeedIndex(4);
                playVideoData.setPause(false);
                onViewStopDrag(playVideoData, mCurrPosition,
                        1, true);
            }
        } else {
            status = -1;
        }
        return status;
    }

    private boolean checkAllVideoViewIsPause() {
        // Returns true as soon as any slot is paused; false when none is or the list is empty.
        int size = mPlayVideoDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isPause()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查是否有窗体在使用中
     *
     * @return 只要有一个窗体在使用中就返回true，否则返回false
     */
    private boolean checkAllVideoViewIsUsed() {
        int size = mPlayVideoDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isUsed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示截屏
     */
    private void doSnapShot() {
        // Toggles snapshot mode (0). showOperationBtnInWindow then shows a capture button on each
        // used slot; pressing one posts ACTION_SNAPSHOT_PICTURE, which calls saveSnapshot.
        if (isShowBarType == 0) {
            isShowBarType = -1;
        } else {
            isShowBarType = 0;
        }
        showOperationBtnInWindow();
    }

    /**
     * 截屏信息
     *
     * @param pos 通道窗口的位置，超出范围时截取当前页所有窗口
     */
    private void saveSnapshot(int pos) {
        // Snapshots are skipped with a toast when external storage is unmountable, unmounted,
        // removed or shared.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_UNMOUNTABLE)
                || Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_UNMOUNTED)
                || Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_REMOVED)
                || Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_SHARED)) {
            showToast(R.string.nostorage);
            return;
        }
        // A position inside the view count captures that slot on a worker thread, with a file name
        // built from the channel plus one. A positive return stores the picture entry and posts
        // the success toast.
        if (pos >= 0 && pos < showViews) {
            final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
            if (playVideoData.isUsed() && (mScDevice != null)) {
                final String imagepath = AppUtil.getMediaFileName("IMAGE", String.valueOf(playVideoData.getChannel() + 1));
                final int dvrId = playVideoData.getDvrId();
                final int channel = playVideoData.getChannel();
                new Thread() {
                    public void run() {
                        int ret = SCDevice.snapshot(dvrId,
                                channel,
                                ApplicationAttr.getSnapshotImageDir() + imagepath,
                                0);
                        if (ret > 0) {
                            mDBhelper.savePicture(playVideoData.getDeviceName(), playVideoData.getChannel(), imagepath, String.valueOf(Calendar.getInstance().getTimeInMillis()));
                            if (mLiveHandler != null) {
                                mLiveHandler.sendEmptyMessage(Intents.ACTION_SNAPSHOT_ALL_FINISH);
                            }
                        }
                    }
                }.start();
            }
        } else {
            // Any other position captures the whole page. The worker brackets the captures with
            // snapshotCapture and releaseSnapshotCapture, stores used slots contiguously in info,
            // and gives every picture the same timestamp so the batch is saved together. The toast
            // is posted only when at least one capture succeeded.
            if (!isOnSnapShotAll) {
                new Thread() {
                    public void run() {
                        isOnSnapShotAll = true;
                        SCDevice.snapshotCapture();
                        int count = 0;
                        int num = 0;
                        int pageIndex = mCurrPageIndex;
                        int snapViews = showViews;
                        final SnapshotInfo[] info = new SnapshotInfo[snapViews];
                        for (int n = 0; n < snapViews; n++) {
                            info[n] = new SnapshotInfo();
                        }
                        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
                        for (int i = pageIndex; i < pageIndex + snapViews; i++) {
                            final PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                            if (playVideoData.isUsed() && (mScDevice != null)) {
                                info[num].dvrId = playVideoData.getDvrId();
                                info[num].channel = playVideoData.getChannel();
                                info[num].devName = playVideoData.getDeviceName();
                                // Batch file names use the slot index rather than the channel.
                                info[num].imagepath = AppUtil.getMediaFileName("IMAGE", String.valueOf(i));
                                info[num].gotPic = true;

                                num++;

                            }
                        }
                        for (int m = 0; m < snapViews; m++) {
                            if (info[m].gotPic) {
                                int ret = SCDevice.snapshot(info[m].dvrId,
                                        info[m].channel,
                                        ApplicationAttr.getSnapshotImageDir() + info[m].imagepath, 1);
                                if (ret > 0) {
                                    mDBhelper.savePicture(info[m].devName, info[m].channel, info[m].imagepath, time);
                                    count++;
                                }
                            }
                        }
                        SCDevice.releaseSnapshotCapture();
                        isOnSnapShotAll = false;
                        if (count > 0) {
                            if (mLiveHandler != null) {
                                mLiveHandler.sendEmptyMessage(Intents.ACTION_SNAPSHOT_ALL_FINISH);
                            }
                        }
                    }
                }.start();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void doRecordPlaybackVideo() {
        // Toggles record mode (1); the per-slot buttons then show the record icon, pressed for
        // slots already recording, and a press runs changeRecordState.
        if (isShowBarType == 1) {
            isShowBarType = -1;
        } else {
            isShowBarType = 1;
        }
        showOperationBtnInWindow();
    }

    /**
     * 用于视频切换时重置视频搜索条件
     *
     * @param bundle 参数数据包
     */
    private void initReusltData(Bundle bundle) {
        // Used for pushed and alarm videos: the bundle fills the selected slot, then a worker
        // waits for the device to log in and starts the day search.
        isStopThread = true;
        final PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
        if (bundle != null) {
            isPush = bundle.getBoolean("push");
            if (isPush) {
                playVideoData.setDeviceName(bundle.getString("devicename"));
                playVideoData.setChannel(bundle.getInt("channel"));
                long playTime = bundle.getLong("play_time");
                Calendar calendar = Calendar.getInstance();
                // A play_time of 0 or less keeps the current time; the month is stored as 1 to 12,
                // hence the +1 on Calendar.MONTH.
                if (playTime > 0L) {
                    calendar.setTimeInMillis(playTime);
                }
                playVideoData.setYear(calendar.get(Calendar.YEAR));
                playVideoData.setMonth(calendar.get(Calendar.MONTH) + 1);
                playVideoData.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                playVideoData.setAlarmType(bundle.getInt("type"));
            }
            playVideoBundle = null;
        }
        if (showChannelInfoText != null) {
            String str = "";
            // Without a bundle the label is cleared.
            if (bundle != null)
                str = playVideoData.getDeviceName() + "-" + getString(R.string.channel) + " " + (playVideoData.getChannel() + 1);
            showChannelInfoText.setText(str);
        }
        // The device is looked up by name; no match means no search.
        final EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
        if (dev != null) {
            new Thread() {
                public void run() {
                    isStopThread = false;
                    // Polls every 500 ms until the device logs in or isStopThread is set. A denied
                    // channel right posts message 106, the channel-no-right toast. Otherwise the
                    // slot gets the device id and a fresh flag, so the search reply can be matched
                    // to this request.
                    while (!isStopThread) {
                        if (dev.isLogined()) {
                            UserRightParam usrRight = getUserRight(dev.getDvrId());
                            if (usrRight != null &&
                                    !AppUtil.checkChannelRight(usrRight, playVideoData.getChannel(), 1)
                                    && mLiveHandler != null) {
                                mLiveHandler.sendEmptyMessage(106);
                                break;
                            }
                            playVideoData.setDvrId(dev.getDvrId());
                            playVideoData.setFlag(System.currentTimeMillis());

                            if (dev.isLogined()) {
                                mScDevice.searchDay(playVideoData.getDvrId(),
                                        playVideoData.getChannel(),
                                        playVideoData.getYear(),
                                        playVideoData.getMonth(),
                                        playVideoData.getDay(),
                                        playVideoData.getAlarmType(),
                                        playVideoData.getFlag(),
                                        playVideoData.getStreamType());
                            }
                            isStopThread = true;
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 初始化时间进度条类
     */
    private void initTimbar() {
        // The display calendar runs in UTC: refreshSelectVideoTimeBar reads its hour, minute and
        // second and sets them unchanged on a local-zone Calendar.
        mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTimeBarUtil = new TimeBarUtil(2);
        mCalendarProgressBar.setmTimeBarUtil(mTimeBarUtil);
        mShowTimeProgressBar.setMTimeBarUtil(mTimeBarUtil);
        mTimeBarHorizontalScrollView.init(mShowTimeProgressBar, mLiveHandler, mTimeBarUtil);
        // The frame is measured on the first layout after each orientation init, and the bar is
        // then built for the selected slot at that size.
        final ViewTreeObserver vto = progressbarInnerFrameLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!isSetTimeBarWidth) {
                            mNormalScreenWidth = progressbarInnerFrameLayout.getMeasuredWidth();
                            mNormalScreenHeight = progressbarInnerFrameLayout.getMeasuredHeight();
                            isSetTimeBarWidth = true;
                            PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
                            buildTimeBar(mCurrPosition,
                                    mNormalScreenWidth,
                                    mNormalScreenHeight, playVideoData.isUsed());
                        }
                    }
                });
    }

    private void initDevice() {
        // Each dependency is fetched only while null, so the device layer is initialised once per
        // fragment; the handler handed to DevicesManager and LayoutEffectManager must already
        // exist. A new PlaybackVideoViewerManager is built on every call.
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(getActivity());
            mDevManager.setPlayHandler(mLiveHandler);
        }
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            mScDevice.setDataUpdater(mDataUpdater);
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }
        mPlaybackVideoViewerManager = new PlaybackVideoViewerManager(mLiveHandler);
        if (mTimerTaskManager == null) {
            mTimerTaskManager = TimerTaskManager.getInstance();
        }
        if (mLayoutEffectManager == null) {
            mLayoutEffectManager = new LayoutEffectManager();
            mLayoutEffectManager.init(mLiveHandler, getActivity());
        }
    }

    /**
     * 获取用户权限
     */
    private UserRightParam getUserRight(int dvrId) {
        // Returns the rights read from the device, or null when mScDevice is null or the call
        // returns a negative code.
        UserRightParam userRightParam = null;
        if (mScDevice != null) {
            //获取用户权限
            UserRightParam tempUserRightParam = new UserRightParam();
            int ret = mScDevice.getUserRight(dvrId, tempUserRightParam);
            if (ret >= 0) {
                userRightParam = tempUserRightParam;
            }
        }
        return userRightParam;
    }


    /**
     * 绘制时间进度条
     *
     * @param position        数据位置
     * @param width           时间进度条宽度，父视图的宽度
     * @param height          时间进度条高度，父视图的高度
     * @param haveCurrVideoTime 当前存在视频
     */
    private void buildTimeBar(int position, int width, int height, final boolean haveCurrVideoTime) {
        // Only the selected slot owns the bar, so other positions are ignored.
        if (position == mCurrPosition) {
            final PlayVideoData playVideoData = getPlayVideoData(position);
            if (playVideoData != null) {
                ViewGroup.LayoutParams params = mCalendarProgressBar.getLayoutParams();
                // The bar width comes from TimeBarUtil after it is given the frame width; moveTo
                // then scrolls to the selected time.
                mTimeBarUtil.setTimeBarWidth(width);
                params.width = (int) mTimeBarUtil.getmTimeBarWidth();
                params.height = height;
                mCalendarProgressBar.setLayoutParams(params);
                moveTo();
                mCalendarProgressBar.setHasVideoTime(haveCurrVideoTime);
                final List<VideoOneDayInfo> list = getmVideoOneDayInfoList();
                // When the slot has video and the cache is not empty, a worker finds the cached
                // day for the slot's device, channel and date and hands it to the bar; the repaint
                // is posted through the handler because views are invalidated on the main thread.
                // Otherwise the bar repaints at once.
                if (haveCurrVideoTime && list != null && list.size() > 0) {
                    new Thread() {
                        public void run() {
                            //判断是否已经有查询的是当前年月日的结果，有，则返回该结果
                            VideoOneDayInfo videoOneDayInfo = getExistVideoOneDayInfosList(playVideoData.getDvrId(),
                                    playVideoData.getChannel(),
                                    playVideoData.getYear(),
                                    playVideoData.getMonth(),
                                    playVideoData.getDay());
                            mCalendarProgressBar.init(videoOneDayInfo);
                            if (mLiveHandler != null) {
                                mLiveHandler.sendEmptyMessage(Intents.ACTION_REFRESH_TIME_BAR_INFO);
                            }
                        }
                    }.start();
                } else {
                    mCalendarProgressBar.invalidate();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // isPlaybackToStop is false while the channel picker is open, so leaving for it keeps
        // playback. Otherwise all slots stop, overlay buttons hide, plus buttons show, countdowns
        // are cancelled and the observer is unregistered; isRegister is cleared so onResume
        // registers again.
        if (isPlaybackToStop) {
            isStopThread = true;
            isOnPauseBackground = true;
            stopAllPlayVideoViews();
            isShowBarType = -1;
            showOperationBtnInWindow();
            showPlusBtn();
            isRegister = false;
            cancelTimer();
            mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the observer once per visible period.
        if (!isRegister) {
            mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
            isRegister = true;
        }
        // A pushed video that is not returning from the background starts its search from the
        // saved bundle.
        if (!isOnPauseBackground && isPush) {
            initReusltData(playVideoBundle);
        }
        // A normal resume posts ACTION_RESTORE_DATA 100 ms later, which reapplies the view mode
        // and highlight. Returning from the picker instead sets isPlaybackToStop back to true and
        // clears isPush.
        if (isPlaybackToStop && !isPush) {
            if (mLiveHandler != null) {
                Message msg = mLiveHandler.obtainMessage();
                msg.what = Intents.ACTION_RESTORE_DATA;
                mLiveHandler.sendMessageDelayed(msg, 100);
            }
            int currPage = mLiveViewPager.getCurrentItem();
            if (currPage >= 0 && mPageViews.size() > currPage) {
                MultiViewLayout multiViewLayout = mPageViews.get(currPage);
                multiViewLayout.requestLayout();
            }
        } else {
            if (!isPlaybackToStop) {
                isPlaybackToStop = true;
            }
            if (isPush) {
                isPush = false;
            }
        }
    }

    /** 头部控制器 */
    private void initHeadListener() {
        // The next button opens the channel picker; the undo button opens the side menu, taken
        // from the host on first use, which requires the host to be MainActivity.
        mHead = (HeadLayout) parentView.findViewById(R.id.remoteplay_head);
        mHead.setTitle(R.string.home, R.string.title_menu_remote_play, 0, R.drawable.titlebar_select_dev);
        mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSelAllActivity();
			}
		});
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resideMenu == null) resideMenu = ((MainActivity) getActivity()).getResideMenu();
                resideMenu.setmHandler(mLiveHandler);
                resideMenu.openMenu(R.drawable.menu_live);
            }
        });
    }
    
    private void gotoSelAllActivity() {
    	// Keeps playback alive through onStop while the picker with request code 4 is open;
    	// fetchDevice is always 1.
    	isPlaybackToStop = false;//跳转回放观察用
		boolean flag = true;
		int req = 4;
		Intent remotePlaybackSelChannelIntent = new Intent(this.getActivity(), RemotePlaybackSelChannelActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", flag ? 1 : 0);
		bundle.putInt("requestCode", req);
		remotePlaybackSelChannelIntent.putExtras(bundle);
		startActivityForResult(remotePlaybackSelChannelIntent, req);
	}
    
    //---------------------------------------------------
    public void resetProgreeDrag(int position){
    	// Clears the drag flags so startRender resumes posting time bar refreshes; posted 500 ms
    	// after the first frame following a seek.
    	PlayVideoData playVideoData = getPlayVideoData(position);
    	playVideoData.setProgressDrag(false);
    	playVideoData.setProgressDragRun(false);
    }
    
    private void progressPlaySuccessful(PlayVideoData object){
    	// Matches the reply to a slot by device id, channel and the flag stored with the request,
    	// so replies to older requests find no slot. isPlaySuccessful makes the work run once per
    	// open.
    	int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
        if(position != -1){
        	PlayVideoData playVideoData = getPlayVideoData(position);
        	if(playVideoData.isUsed() && !playVideoData.isPlaySuccessful()){
        		
        		playVideoData.setPlaySuccessful(true);
        		if(playVideoData != null){
        			if(position == mCurrPosition){
        				// Reselecting the same slot takes the branch that only rebuilds the time
        				// bar, now with the slot's date.
        				onDragMultiViewListener.itemPositionClick(position);
        			}
        			VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
        			videoViewerLayout.getVideoViewer().playRefresh(object.getDvrId(), object.getChannel(), "");
        		}
        	    
        	    EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        	    String devName = dev != null ? dev.getDeviceName() : null;
        	    
        	    if(devName != null && !devName.equals("")){
        	    	if(playVideoData.isUsed()){
            		
            		StringBuffer currPlayText = new StringBuffer();
                    int AnalogChNum = 0;
                    if (dev.getLoginRsp() != null) {
                        // The analog channel count is passed only for MDVR devices, for
                        // getChannelName to name their channels.
                        if (AppUtil.getDeviceType(dev) == Intents.DEV_TYPE_MDVR) {
                            AnalogChNum = dev.getLoginRsp().getAnalogChNum();
                        }
                    }
                    currPlayText.append(devName + "-" );
                    currPlayText.append(AppUtil.getChannelName(getActivity(), playVideoData.getChannel(), dev, AnalogChNum));
                    if(showChannelInfoText != null) showChannelInfoText.setText(currPlayText);
            	}else{
            		if(showChannelInfoText != null) showChannelInfoText.setText("");
            	}
        	    }
        	    
        	    // Clearing loading and stop makes the slot count as playing for the pause and stop
        	    // checks.
        	    if(playVideoData.isLoading()){
            		playVideoData.setLoading(false);
            	}
            	if(playVideoData.isStop()){
            		playVideoData.setStop(false);
            	}
        	}
        }
    }
    
    private void progressPlayFail(PlayVideoData object){
    	getPlayVideoData(object.getDvrId(), object.getChannel(), object.getFlag());
    }
    
    private void moveTo() {
    	// Scroll offset is whole seconds since the bar's first time times one second's width, e.g.
    	// 01:30:00 after 00:00:00 gives 5400 times the width.
    	long i = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime()
                .getTimeInMillis();
    	mTimeBarHorizontalScrollView.setRefresh(true);
    	int moveToX = (int) (((i / 1000) * mTimeBarUtil.getOneSecWidth()));
    	mTimeBarHorizontalScrollView.scrollTo(moveToX, 0);
    	mShowTimeProgressBar.invalidate();
    }
    
    private void refreshSelectVideoTimeBar(long timestamp,int position) {
    	
    	// Acts only for the selected slot while its bar is not being dragged.
    	if(position == mCurrPosition){
    		PlayVideoData playVideoData = getPlayVideoData(position);
        	if(playVideoData != null){
        		if(!playVideoData.isDragingTimeBar()){
        			// The raw play time divided by 1000 is used as milliseconds; its fields, read
        			// in the UTC calendar, are copied into a local Calendar.
        			mCurrDate.setTime(timestamp / 1000);
        			mCurrCalendar.setTime(mCurrDate);
        			Calendar calendar = Calendar.getInstance();
        			calendar.set(mCurrCalendar.get(Calendar.YEAR), mCurrCalendar.get(Calendar.MONTH),//月是从0开始的，1表示2月。
        					mCurrCalendar.get(Calendar.DAY_OF_MONTH), mCurrCalendar.get(Calendar.HOUR_OF_DAY),
        					mCurrCalendar.get(Calendar.MINUTE), mCurrCalendar.get(Calendar.SECOND));
    				long currTime = calendar.getTimeInMillis();//计划播放时间
    				long vaule = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis() - currTime);//vaule 小于500毫秒不同步
    				// The bar moves only when the gap to the selected time is over 500 ms and at
    				// most 86399 s, and the selected time is before the stop time. E.g. a gap of
    				// 2000 ms moves it, one of 300 ms does not.
    				if (vaule <= 86399*1000 && vaule > 500
    						&& mTimeBarUtil.getSelectTime().getTimeInMillis() < mTimeBarUtil.getStopCalendar().getTimeInMillis()) {
    					mTimeBarUtil.getSelectTime().setTimeInMillis(currTime);
    					long mTemp = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime().getTimeInMillis();
    			    	mTimeBarHorizontalScrollView.setRefresh(true);
    			    	int moveToX = (int) (((mTemp / 1000) * mTimeBarUtil.getOneSecWidth()));
    			    	mTimeBarHorizontalScrollView.scrollTo(moveToX, 0);
    			    	mShowTimeProgressBar.invalidate();
    				}
        		}
        	}
    		
    	}
    	
	}
    
    public synchronized void dragStopToPlay(final int position) {
    	// Synchronized with dragStopToPlayVideoView. In sync mode every used, played slot seeks to
    	// the selected time, the sync session is stopped and started again and each slot's replay
    	// is resumed; otherwise only the given slot seeks.
    	if(isSync){
    		int i = 0;
    		PlayVideoData playVideoData = null;
    		for (i = 0; i < 4; i++) {	//只有四个视图则4
    			playVideoData = getPlayVideoData(i);
        		if (playVideoData.isUsed() && playVideoData.isPlayed()) {
        			dragStopToPlayVideoView(i);
        		}
    		}
    		mScDevice.stopPlaySync(false);
    		mScDevice.startPlaySync();
    		for (i = 0; i < 4; i++) {	//只有四个视图则4
    			playVideoData = getPlayVideoData(i);
        		if (playVideoData.isUsed() && playVideoData.isPlayed()) {
        			mScDevice.playReplayRecord(playVideoData.getDvrId(), playVideoData.getChannel());
        		}
    		}
    	}else{
    		dragStopToPlayVideoView(position);
    	}
    	
    }
    
    public synchronized void dragStopToPlayVideoView(int position) {

		final PlayVideoData playVideoData = getPlayVideoData(position);
		// progressDrag makes startRender wait for ACTION_RESET_PROGRESSDRAG before refreshing the
		// bar, and clearing the dragging flag lets play time update it again. largeTimeCount 0
		// with playCount 90 makes startTimeBarRefresh take a large jump only after 90 far reports.
		playVideoData.setProgressDrag(true);
		playVideoData.setDragingTimeBar(false);//播放才能刷新时间
		playVideoData.setLargeTimeCount(0);
		playVideoData.setPlayCount(90);
		if (playVideoData.isUsed()) {
			// The seek runs on a worker thread from the selected hour, minute and second on the
			// slot's own date up to 23:59:59.
			Calendar calendar = mTimeBarUtil.getSelectTime();
			final int hour = calendar.get(Calendar.HOUR_OF_DAY);
			final int min = calendar.get(Calendar.MINUTE);
			final int sec = calendar.get(Calendar.SECOND);
			
			new Thread() {
	    		@Override
	    		public void run() {
					mScDevice.playSeek(playVideoData.getDvrId(),
							playVideoData.getChannel(),
							playVideoData.getYear(),
							playVideoData.getMonth(),
							playVideoData.getDay(), hour, min, sec, 23, 59, 59,isSync);
					super.run();
	    		}
	    	}.start();
		   }
	}

    private void resetMediaStatus() {
    	mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
    	mTimeBarHorizontalScrollView.scrollTo(0, 0);
    }
    
    public int playSingleFrame(){//有视图被单帧播放时返回1，否则返回0
    	// In sync mode the first used, played slot triggers one playSingleFrameSync, then each
    	// such slot is stepped on its own channel and marked paused and single-frame; the selected
    	// slot is muted with 1 when audio is on.
    	int returnPlayed = 0;
    	if(isSync){
    		boolean firstPlayed = true;
    		for (int i = 0; i < 4; i++) {
    			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            	if (playVideoData != null && playVideoData.isPlayed()
            			&& playVideoData.isUsed()) {
            		if(firstPlayed){
            			mScDevice.playSingleFrameSync();
            			firstPlayed = false;
            		}
            		int dvrId = playVideoData.getDvrId();
        			int channel = playVideoData.getChannel();
        			playVideoData.setPause(true);
        			playVideoData.setSingleFrame(true);
        			mScDevice.playSingleFrame(dvrId, channel);
        			returnPlayed = 1;
        			if(mCurrPosition == i){
        				if(isOpenAudio){
        					mScDevice.playMute(dvrId, channel, 1);
        				}
					}
            	}
    		}
    	}else{
    		returnPlayed = playSingleFrame(mCurrPosition);
    	}
    	
    	return returnPlayed;
    }
    
    private int playSingleFrame(int currPosition){
    	// Returns 1 after stepping a used, played slot and 0 otherwise; the selected slot is muted
    	// before the step.
    	int returnPlayed = 1;
    	PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
    	if(playVideoData != null && playVideoData.isPlayed()&& playVideoData.isUsed()){
    		int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			if(currPosition == mCurrPosition){
				if(isOpenAudio){
					mScDevice.playMute(dvrId, channel, 1);
				}
			}
    		mScDevice.playSingleFrame(dvrId, channel);//这种是提供单帧模式
			playVideoData.setSingleFrame(true);
			playVideoData.setPause(true);
    	}else{
    		returnPlayed = 0;
    	}
    	return returnPlayed;
    }
    
    private void progressManyOpteration(PlayVideoData object){
    	
    	// Handles the device's mutual-exclusion reply: the channel's playback stops, the play icon
    	// and bar start are restored, the bar is rebuilt without video and a toast shown.
    	PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(), object.getChannel(), object.getFlag());
        if(playVideoData != null){
        	String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
            if(mScDevice != null) {
                mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(),false);
            }
            resetMediaStatus();
            int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
            buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight,false);
            showToast(R.string.msg_mutex_playback);
            
        }
    }
    
    public void startRender(PlayVideoData object){
    	// isOnLine drops frames that arrive before the views exist or after onDestroy; slots off
    	// the current page are ignored.
    	if(!isOnLine || object == null){
    		return;
    	}
    	int view = getRenderView(object.getDvrId(), object.getChannel(), object.getFlag());
    	if(view == -1 || view < mCurrPageIndex || view >= mCurrPageIndex + showViews){
    		return;
    	}
    	
    	final PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData != null) {
			if (view == mCurrPosition) { //当前组的才更新
				if (playVideoData.isDragingTimeBar() == false) {
					// After a seek, one ACTION_RESET_PROGRESSDRAG is posted 500 ms later, guarded
					// by progressDragRun; until it runs frames do not move the bar. In normal play
					// every frame posts ACTION_REFRESH_PLAYBACKTIME_BARS.
					if (playVideoData.isProgressDrag()) {
						if (!playVideoData.isProgressDragRun()) {
							Message msg = mLiveHandler.obtainMessage();
							msg.what = Intents.ACTION_RESET_PROGRESSDRAG;
							msg.arg1 = view;
							mLiveHandler.sendMessageDelayed(msg, 500);
							playVideoData.setProgressDragRun(true);
						}
					} else {
						Message msg = mLiveHandler.obtainMessage();
						msg.what = Intents.ACTION_REFRESH_PLAYBACKTIME_BARS;
						msg.arg1 = view;
						mLiveHandler.sendMessage(msg);
					}
				}
			}
			// Drawing waits until the stream open succeeded.
			if (playVideoData.isUsed() && playVideoData.isPlaySuccessful()) {// 再画
				VideoViewerLayout viewLay = (VideoViewerLayout) mDragGridViewAdapter
						.getItem(view);
				viewLay.videoViewerDraw();
			}
		}
    }
    
    
    public int getRenderView(int dvrId,int channel,long flag){
    	
    	int size = mPlayVideoDataList.size();
    	int position = -1;
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getChannel() == channel
					&& playVideoData.getDvrId() == dvrId
					&& playVideoData.getFlag() == flag) {
				position = i;
				break;
			}
		}
		return position;
    }
    
    /**
     * p2p转发自动断开线程
     */
    private void startRelayTimerTask(final int dvrId, final int position) {
        // Starts a ten-minute (600000 ms) auto-stop only for a DDNS-id device connected through
        // P2P relay that has no task yet. When it fires and the slot is still selected, it posts
        // ACTION_RESET_DEFAULT_TIME_BAR with the DDNS id in the bundle.
        final EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(dvrId);
        EyeHomeDevice eyeHomeDevice = dev;
        if (eyeHomeDevice != null && eyeHomeDevice.isUseDDNSid() && eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()
                && !mTimerTaskManager.isTimerTaskExist(eyeHomeDevice.getDdnsid())) {
            RalayStopTimerTask ralayTimerTask = new RalayStopTimerTask(eyeHomeDevice.getDdnsid()) {
                @Override
                public void run() {
                	String ddnsid = getDdnsid();
                    if (mLiveHandler != null) {
                    	if(position == mCurrPosition){
                    		Message msg = mLiveHandler.obtainMessage();
                            msg.what = Intents.ACTION_RESET_DEFAULT_TIME_BAR;
                            msg.arg1 = position;
                            Bundle stopBundle = new Bundle();
                            stopBundle.putString("ddnsid", ddnsid);
                            msg.setData(stopBundle);
                            mLiveHandler.sendMessage(msg); // 通知终止转发
                       }
                    }
                }
            };
            relayStopTimer.schedule(ralayTimerTask, 600000L);
            showToast(R.string.msg_relay);
        }
    }
    
    public Handler getHandler(){
    	return mLiveHandler;
    }
    
    public String videoPlayFF(boolean isaccelerate){
    	// In sync mode each used slot steps its index and the label shows the last result. One
    	// playFFSync then applies the index of the last used, played slot to the whole group;
    	// per-slot speed commands are skipped while isSync is set.
    	String strSpeed = "";
    	if(isSync){
    		int multiple = 0;
    		for (int i = 0; i < 4; i++) {
    			PlayVideoData playVideoData = getPlayVideoData(i);
            	if (playVideoData.isUsed()) {
            		strSpeed = videoPlayFF(isaccelerate,i);
            	}
            	if (playVideoData != null && playVideoData.isPlayed()
            			&& playVideoData.isUsed()) {
            		multiple = playVideoData.getPlaySpeedIndex();
            	}
    		}
    		mScDevice.playFFSync(playSpeeds[multiple]);
    	}else{
    		strSpeed = videoPlayFF(isaccelerate,mCurrPosition);
    	}
    	
    	return strSpeed;
    }
    
    /**
     * 前进和后退的总口
     */
    public String videoPlayFF(boolean isaccelerate,int currPosition) {//控制播放速度部分
    	// The index steps by one through playSpeeds (0 to 8, x1 at 4). Inside the range it is
    	// stored, sent in async mode, and the selected slot gets mute 0 only at x1 with audio on,
    	// 1 otherwise. Past either end the index stays, the label shows the end speed, and that
    	// speed is sent only to leave single-frame mode. E.g. index 8 plus one is 9, so the label
    	// stays x16.
    	String strSpeed = getSpeedInfo(4);
    	PlayVideoData playVideoData = getPlayVideoData(currPosition);
    	
    	EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if(dev != null && dev.getLoginRsp() != null){
        	mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
        }
        	
        if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
        	int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
        	int multiple = playVideoData.getPlaySpeedIndex();
            if (isaccelerate) {//控制播放速度部分
                ++multiple;
            } else {
                --multiple;
            }
            
            if (-1 < multiple && multiple < playSpeeds.length) {
                playVideoData.setPlaySpeedIndex(multiple);
                if(!isSync){//isSync时,控制速度由ffSync在外层执行
                	mScDevice.playFF(dvrId, channel, playSpeeds[multiple], mDevPlayBackCap);
                }
                
                if(mCurrPosition == currPosition){
        			if(isOpenAudio && multiple == 4){
        				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(),0);
        	        } else {
        	        	mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
        	        }
				}
                strSpeed = getSpeedInfo(multiple);
            }else if(multiple >= playSpeeds.length){
            	strSpeed = getSpeedInfo(playSpeeds.length - 1);
            	if(playVideoData.isSingleFrame()){
            		mScDevice.playFF(dvrId, channel, playSpeeds[playSpeeds.length - 1],mDevPlayBackCap);
            		playVideoData.setSingleFrame(false);
            	}
            }else if(multiple < 0){
            	strSpeed = getSpeedInfo(0);
            	if(playVideoData.isSingleFrame()){
            		mScDevice.playFF(dvrId, channel, playSpeeds[0],mDevPlayBackCap);
            		playVideoData.setSingleFrame(false);
            	}
            }
        	
        	// Any speed other than x1 counts as paused here, so the pause button shows play.
        	playVideoData.setSingleFrame(false);
        	if(multiple != 4){
        		playVideoData.setPause(true);
        	}else{
        		playVideoData.setPause(false);
        	}
        }
        return strSpeed;
    }
    
    private String getSpeedInfo(int multiple) {
        // Labels index 0 to 8 to match playSpeeds, whose slow entries are stored negative: index 0
        // (-16) shows x1/16 and index 8 shows x16. Any other index gives an empty string.
        String strPeed = "";
        if (multiple == 0) {
            strPeed = "x1/16";
        } else if (multiple == 1) {
            strPeed = "x1/8";
        } else if (multiple == 2) {
            strPeed = "x1/4";
        } else if (multiple == 3) {
            strPeed = "x1/2";
        } else if (multiple == 4) {
            strPeed = "x1";        
        } else if (multiple == 5) {
            strPeed = "x2";
        } else if (multiple == 6) {
            strPeed = "x4";
        } else if (multiple == 7) {
            strPeed = "x8";
        } else if (multiple == 8) {
            strPeed = "x16";
        }
        return strPeed;
    }

    @Override
    public void onDestroy() {
    	// Cleared first so startRender drops frames arriving during teardown.
    	isOnLine = false;
        
    	// Relay auto-stops cannot be scheduled after this, since a cancelled java.util.Timer
    	// accepts no tasks.
    	relayStopTimer.cancel();
        
        isOnPauseBackground = false;
        // With the handler null, worker threads and helpers that check it stop posting.
        mLiveHandler = null;
        resideMenu = null;
        clearmVideoOneDayInfoList();
        
        mLiveViewPager.removeAllViews();
        super.onDestroy();
    }
    
    public synchronized VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId, int channel,
			int year, int month, int day) {
    	// Returns the first cached day with at least one segment that matches all five keys, or
    	// null; synchronized with the methods that change the list.
    	int size = mVideoOneDayInfoList.size();
		for (int i = 0; i < size; i++) {
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo != null && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0
					&& videoOneDayInfo.getDvrId() == dvrId
					&& videoOneDayInfo.getChannel() == channel
					&&  videoOneDayInfo.getYear() == year
					&&  videoOneDayInfo.getMonth() == month
					&&  videoOneDayInfo.getDay() == day) {
				return videoOneDayInfo;
			}
		}
		return null;
	}
	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}
	public void clearmVideoOneDayInfoList() {
			 mVideoOneDayInfoList.clear();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // 清除原视频组
		container.removeAllViews();
		// Rebuilds the layout for the new orientation inside the same container, this time
		// attached, and reattaches the shared pager and time bar; the current page is restored
		// with that orientation's width. The label and pause icon are redrawn because the new
		// views start blank.
		parentView = inflater.inflate(R.layout.remotevideoplay, container, true);
		if(isOrientationPort()){
			initPortView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mViewPageWidthPort);
		}else{
			initLandView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mViewPageWidthLand);
		}
		
		setChannelMsg(mCurrPosition);
		
	    setCurrPauseIcon();
	    
        super.onConfigurationChanged(newConfig);
	}
	
	private boolean isOrientationPort(){
		// A square or undefined orientation makes both checks false, so neither orientation branch
		// runs.
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	private boolean isOrientationLand(){
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Posts the current play time of the selected view to the handler so that
	 * the time bar follows the playback.
	 * 
	 * @param position index of the view that reports its play time
	 */
	public void startTimeBarRefresh(int position) {

		// Only the selected slot reports, and only while it is played, used, not stopped and not
		// being dragged; sync mode reads the shared clock instead of the channel's.
		if (position == mCurrPosition) {
			PlayVideoData playVideoData = getPlayVideoData(position);

			if (!playVideoData.isDragingTimeBar()) {
				if (playVideoData.isPlayed()) {
					if (playVideoData.isUsed()) {
						if (!playVideoData.isStop()) {
							long time = -1;
							if (!isSync) {
								time = mScDevice.getPlayTime(playVideoData.getDvrId(), playVideoData.getChannel());
							} else {
								time = mScDevice.getPlayTimeSync();
							}

							if (time >= 0) {
								long currTime = TimeBarUtil.getTimeInMillis(time);
								long selTime = mTimeBarUtil.getSelectTime().getTimeInMillis();
								// A report under 3000 ms ahead counts as near. Far reports raise
								// largeTimeCount and pass only on every playCount-th one (10 after
								// a start, 90 after a seek) or while the bar sits at its first
								// time. E.g. with playCount 10 and the counter at 0, a time 5 s
								// ahead is ignored nine times and taken on the tenth.
								boolean isLarge = currTime - selTime < 3000;

								if (!isLarge) {
									playVideoData.setLargeTimeCount(playVideoData.getLargeTimeCount() + 1);
								}

								if (playVideoData.getLargeTimeCount() == playVideoData.getPlayCount()) {
									isLarge = true;
									playVideoData.setLargeTimeCount(0);
								}

								if (selTime == mTimeBarUtil.getFirstTime().getTimeInMillis()) {
									isLarge = true;
									playVideoData.setLargeTimeCount(0);
								}

								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(currTime);

								// Only forward moves over 500 ms are posted. In sync mode one
								// message per slot goes out from short-lived threads, and
								// refreshSelectVideoTimeBar acts on the selected one.
								if (mLiveHandler != null && currTime > selTime && (currTime - selTime) > 500 && isLarge) {
									if (!isSync) {
										Message msg = mLiveHandler.obtainMessage();
										msg.what = Intents.ACTION_REFRESH_TIME_BAR;
										msg.arg1 = position;
										Bundle data = new Bundle();
										data.putLong("timestamp", time);
										msg.setData(data);
										mLiveHandler.sendMessage(msg);
									} else {
										for (int i = 0; i < 4; i++) {
											final int pos = i;
											final long timestamp = time;
											new Thread() {
												@Override
												public void run() {
													Message msg = mLiveHandler.obtainMessage();
													msg.what = Intents.ACTION_REFRESH_TIME_BAR;
													msg.arg1 = pos;
													Bundle data = new Bundle();
													data.putLong("timestamp", timestamp);
													msg.setData(data);
													mLiveHandler.sendMessage(msg);
												}
											}.start();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Broadcast notification of information processing ;
	 */
	public void progressReceive(String action, Bundle bundle) {
		// The alarm video action fills the selected slot through initReusltData. Screen on after a
		// background stop resets the speed label to x1; screen off needs nothing.
		if (action.equals("com.raysharp.intent.action.PLAY_ALARM_VIDEO")) {
			initReusltData(bundle);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (isOnPauseBackground == true) {
				isOnPauseBackground = false;
				// Back in the foreground: reset the speed display.
				int speedIndex = 4;
				String strSpeed = getSpeedInfo(speedIndex);
				playbackSpeedText.setText(strSpeed);
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

		}

	}

	// Set the selected video background highlight.
	private void setSelectedVideoViewsBGColor() {
		// Cancel the background highlight of the previously selected video.
		VideoViewerLayout viewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(mOldCurrPosition);

		// The previously selected slot gets setBgColor(true), the new one setBgColor(false).
		if (viewerLayout != null) {
			viewerLayout.setBgColor(true);
		}

		viewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(mCurrPosition);

		if (viewerLayout != null) {
			viewerLayout.setBgColor(false);
		}
	}

	private void setChannelMsg(int viewnum) {
		// Positions outside mTotalViews are ignored, and only the selected slot updates the
		// labels.
		if (viewnum < 0 || viewnum >= mTotalViews) {
			return;
		}

		PlayVideoData playVideoData = mPlayVideoDataList.get(viewnum);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

		if (dev != null && playVideoData != null) {
			if (viewnum == mCurrPosition) {
				if (playVideoData.isUsed()) {
					StringBuffer currPlayText = new StringBuffer();
					// Channels are shown one-based; P2P devices using a DDNS id get [RELAY] or
					// [P2P] from their connect status.
					currPlayText.append(playVideoData.getDeviceName() + "-" + getString(R.string.channel))
							.append(" "+(playVideoData.getChannel() + 1));
					if (dev.getP2pType() != 0) {
						if (dev.isUseDDNSid()) {
							int tunnelStatus = dev.getP2pConnectStatus();

							if (tunnelStatus == PlayInfo.NetTypeP2PRelay.getValue()) {
								currPlayText.append(" [RELAY]");
							} else {
								currPlayText.append(" [P2P]");
							}
						}
					}

					if (showChannelInfoText != null) {
						showChannelInfoText.setText(currPlayText);
					}

					// Single-frame mode shows its own text instead of a speed.
					if (!playVideoData.isSingleFrame()) {
						int speedIndex = playVideoData.getPlaySpeedIndex();
						String strSpeed = getSpeedInfo(speedIndex);
						playbackSpeedText.setText(strSpeed);
					} else {
						playbackSpeedText.setText(R.string.msg_sing_fram);
					}

				} else {
					if (showChannelInfoText != null) {
						showChannelInfoText.setText("");
					}

					int speedIndex = 4;
					String strSpeed = getSpeedInfo(speedIndex);
					playbackSpeedText.setText(strSpeed);
				}
			}
		} else {
			if (viewnum == mCurrPosition) {
				if (showChannelInfoText != null) {
					showChannelInfoText.setText("");
				}

				int speedIndex = 4;
				String strSpeed = getSpeedInfo(speedIndex);
				playbackSpeedText.setText(strSpeed);
			}
		}

	}

	/**
	 * Removing all views of window from multi-view layouts.
	 */
	private void removeAllViewsInMultiViewLayout() {

		final int LEN = mPageViews.size();
		// Clears every page from the second on; the first page keeps its views.
		for (int i = 1; i < LEN; i++) {
			mPageViews.get(i).removeAllViews();
		}
	}

	private void restoreLiveStatus() {
		FragmentActivity activity = this.getActivity();
		try {
			// When attached to an activity, reapplies the four-view mode; any exception is
			// swallowed.
			if (activity != null) {

				String data = "";

				if ("".equals(data)) {
					selectedModeAndRefreshViews(4, false);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	private void selectedModeAndRefreshViews(int showViews, boolean isUseOldStreamType) {
		// Resets the grid to showViews per page from the first page: full-screen views shrink,
		// slots at or past showViews stop, and if the count changed, slots played but no longer
		// used are replayed through onActivityResult with their stored source. Slot 0 is then
		// selected.
		setAllVideoViewsToNormalScreen();
		oldPage = 0;
		this.showViews = showViews;
		// With one page of four, mTotalViews is 4 and the stop loop below does nothing.
		mTotalViews = mPages * showViews;
		mCurrPageIndex = 0;
		if (mLiveViewPager.getCurrentItem() != 0) {
			mLiveViewPager.setCurrentItem(0);
		}

		PlayVideoData playVideoData;

		// Stop the videos that lie beyond the new view count.
		for (int i = showViews; i < mTotalViews; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isPlayed()) {
				stopLivePlay(i, false);
			}
		}

		// Re-playing video.
		if (oldShowViews != showViews) {
			for (int i = 0; i < showViews; i++) {
				playVideoData = mPlayVideoDataList.get(i);

				if (!playVideoData.isStop() && playVideoData.isPlayed()) {
					if (!playVideoData.isUsed()) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("devicename", playVideoData.getDeviceName());
						bundle.putInt("channel", playVideoData.getChannel());
						bundle.putInt("dvrId", playVideoData.getDvrId());
						bundle.putInt("year", playVideoData.getYear());
						bundle.putInt("month", playVideoData.getMonth());
						bundle.putInt("day", playVideoData.getDay());
						bundle.putInt("alarm_type", playVideoData.getAlarmType());
						bundle.putInt("count", 1);

						intent.putExtras(bundle);
						// Request code 3 and result 2 go through the picker-result path, which
						// reads only the bundle.
						onActivityResult(3, 2, intent);
					}
				}
			}
		}

		oldShowViews = showViews;
		onDragMultiViewListener.itemPositionClick(0);
	}

	/**
	 * Restoring the state of all window viewing to a small window.
	 */
	private void setAllVideoViewsToNormalScreen() {

		MultiViewLayout view;
		final int LEN = mPageViews.size();
		for (int i = 0; i < LEN; i++) {
			view = mPageViews.get(i);

			if (view.isScaledToFull) {
				view.isScaledToFull = false;
				view.resizeDragItemByNormalScreen();
			}

		}
	}

	private void stopLivePlay(int stopView, boolean isClose) {

		// Stops one slot: labels reset when it is selected, recording and audio end, playback
		// stops and its view refresh halts. isClose then wipes the source so the slot is empty.
		if (stopView == mCurrPosition) {
			if (showChannelInfoText != null) {
				showChannelInfoText.setText("");
			}
			int speedIndex = 4;
			String strSpeed = getSpeedInfo(speedIndex);
			playbackSpeedText.setText(strSpeed);
		}

		PlayVideoData playVideoData = mPlayVideoDataList.get(stopView);

		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}

		if ((playVideoData.isUsed() || playVideoData.isLoading()) && mScDevice != null) {
			final int stopdvrId = playVideoData.getDvrId();
			final int stopChannel = playVideoData.getChannel();
			
			if (playVideoData.isRecording()) {
				changeRecordState(stopView, false);
			}

			if (mCurrPosition == stopView) {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
			}

			mScDevice.playStop(stopdvrId, stopChannel, isSync);

			// Remove the video window from the surface and stop the
			// SurfaceView refresh timer ;
			removeLiveAnimAndView(stopView, 0);

			// A relay timer task keyed by the DDNS id is removed only when no other used slot
			// within mTotalViews reaches the same id, compared ignoring case.
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			if (dev.isUseDDNSid()) {
				String ddnsid = dev.getDdnsid();
				int usedDDSNIDCount = 0;
				for (int i = 0; i < mTotalViews; i++) {
					PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(i);
					if (playVideoDataTemp.isUsed()) {
						if (i != stopView) {
							EyeHomeDevice otherDev = mDevManager
									.getEyeHomeDeviceByDvrID(playVideoDataTemp.getDvrId());
							if (otherDev.isUseDDNSid()) {
								if (ddnsid.equalsIgnoreCase(otherDev.getDdnsid())) {
									usedDDSNIDCount++;
								}
							}
						}

					}
				}

				if (usedDDSNIDCount == 0) {
					if (mTimerTaskManager.isTimerTaskExist(ddnsid)) {
						mTimerTaskManager.removeTimerTask(ddnsid);
					}
				}
			}

			playVideoData.setUsed(false);
			playVideoData.setLoading(false);
		}

		// isClose resets every field to the empty-slot defaults: ids -1, date 0, speed index 4.
		if (isClose) {
			playVideoData.setDeviceName("");
			playVideoData.setDvrId(-1);
			playVideoData.setChannel(-1);
			playVideoData.setOldDvrId(-1);
			playVideoData.setOldChannel(-1);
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

		}
	}

	private void removeLiveAnimAndView(int view, int count) {
		// count above 0 halts the first count slots; otherwise only the given view.
		if (count > 0) {
			for (int i = 0; i < count; i++) {

				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
				videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
				videoViewerLayout.hidePTZArrowTool();

			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(view);
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(view);
			videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
			videoViewerLayout.hidePTZArrowTool();
		}

	}

	// Toggle recording of a single view.
	private void changeRecordState(int pos, boolean isShowMsg) {
		// Acts only on a used slot at a valid index with a device layer; without mounted storage
		// it only shows a toast and changes nothing.
		PlayVideoData videoViewsParam = null;
		if (mPlayVideoDataList.size() > pos && pos >= 0) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
			if (playVideoData.isUsed()) {
				videoViewsParam = playVideoData;
			}
		}

		if (videoViewsParam == null || mScDevice == null) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.nostorage);
		} else {
			final int dvrId = videoViewsParam.getDvrId();
			final int channel = videoViewsParam.getChannel();
			// Starting sets the flag first so the slot button shows recording; the thumbnail
			// snapshot and playRecordStart run on separate worker threads, and the record entry is
			// saved at once with names built from the one-based channel.
			if (!videoViewsParam.isRecording()) {
				videoViewsParam.setRecording(true);
				showOperationBtnInWindow(pos);
				// Snapshot for the record entry.
				String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
				final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageName;
				String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel + 1));
				videopath = ApplicationAttr.getRecordVideoDir() + videoName;
				final String recordVideoPath = videopath;
				new Thread() {
					@Override
					public void run() {
						SCDevice.snapshot(dvrId, channel, imagepath, 0);
						super.run();
					}
				}.start();
				new Thread() {
					@Override
					public void run() {
						mScDevice.playRecordStart(dvrId, channel, recordVideoPath);
					}
				}.start();
				mDBhelper.saveRecord(videoViewsParam.getDeviceName(), videoViewsParam.getChannel(), videoName,
						imageName, String.valueOf(Calendar.getInstance().getTimeInMillis()));

			} else {
				// Stopping sends playRecordStop on a worker thread; the toast shows only when
				// isShowMsg is set.
				if (videoViewsParam.isRecording()) {

					videoViewsParam.setRecording(false);
					showOperationBtnInWindow(pos);
					// Tell the device to stop recording.
					new Thread() {
						@Override
						public void run() {
							mScDevice.playRecordStop(dvrId, channel);
						}
					}.start();
					if (isShowMsg) {
						showToast(R.string.record_done);
					}
				}
			}
		}
	}

	private void startALLRecordState() {
		// Starts recording on every used slot of the current page that is not recording yet, with
		// the live record call; all entries share one timestamp. The slot buttons are redrawn
		// afterwards.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.nostorage);
		} else {
			PlayVideoData videoViewsParam;
			String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
			for (int index = 0; index < showViews; index++) {
				int pos = index + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					videoViewsParam = mPlayVideoDataList.get(pos);
					if (videoViewsParam != null) {
						if (videoViewsParam.isUsed()) {
							if (mScDevice != null) {
								final int dvrId = videoViewsParam.getDvrId();
								final int channel = videoViewsParam.getChannel();
								if (!videoViewsParam.isRecording()) {
									videoViewsParam.setRecording(true);

									// Snapshot for the record entry.
									String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
									final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageName;
									String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel + 1));
									final String videopath = ApplicationAttr.getRecordVideoDir() + videoName;
									new Thread() {
										@Override
										public void run() {
											SCDevice.snapshot(dvrId, channel, imagepath, 0);
											super.run();
										}
									}.start();
									new Thread() {
										@Override
										public void run() {
											mScDevice.liveStartRecord(dvrId, channel, videopath);
										}
									}.start();
									mDBhelper.saveRecord(videoViewsParam.getDeviceName(), videoViewsParam.getChannel(),
											videoName, imageName, time);

								}
							}
						}
					}
				}
			}
			showOperationBtnInWindow();
		}
	}

	private void stopALLRecordState() {

		// Stops every recording slot on the current page; the toast shows only if at least one was
		// recording.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.nostorage);
		} else {
			PlayVideoData videoViewsParam;
			boolean isExist = false;

			for (int index = 0; index < showViews; index++) {
				int pos = index + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					videoViewsParam = mPlayVideoDataList.get(pos);
					if (videoViewsParam != null) {
						if (videoViewsParam.isUsed()) {

							if (mScDevice != null) {
								final int dvrId = videoViewsParam.getDvrId();
								final int channel = videoViewsParam.getChannel();
								if (videoViewsParam.isRecording()) {
									videoViewsParam.setRecording(false);
									isExist = true;
									// Tell the device to stop recording.
									new Thread() {
										@Override
										public void run() {
											mScDevice.liveStopRecord(dvrId, channel);
										}
									}.start();

								}
							}
						}
					}
				}

			}

			if (isExist) {
				showToast(R.string.record_done);
			}
			showOperationBtnInWindow();
		}

	}

	private void showOperationBtnInWindow() {

		// Redraws the operation button of each of the four slots.
		for (int i = 0; i < 4; i++) {
			final int pos = i;
			showOperationBtnInWindow(pos);
		}
	}

	private void showOperationBtnInWindow(int pos) {
		// The button shows only on used slots while snapshot (0) or record (1) mode is on; record
		// mode uses the pressed icon for slots already recording.
		VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
		ButtonIcon buttonIcon = videoViewLayout.getmOperationBtn();

		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);

		if (playVideoData.isUsed()) {
			if (isShowBarType == 0 || isShowBarType == 1) {
				buttonIcon.setVisibility(View.VISIBLE);
				if (isShowBarType == 1) {
					if (playVideoData.isRecording()) {
						buttonIcon.getIcon().setImageResource(R.drawable.record_btn_pre_selector);
					} else {
						buttonIcon.getIcon().setImageResource(R.drawable.record_btn_selector);
					}
				} else if (isShowBarType == 0) {
					buttonIcon.getIcon().setImageResource(R.drawable.snapshot_btn_selector);
				}
			} else {
				buttonIcon.setVisibility(View.GONE);
			}
		} else {
			buttonIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// onStop may have unregistered the observer while the picker was open, so it is registered
		// again here.
		if(!isRegister){
			mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
			isRegister = true;
		}
		
		if (data != null) {
			Bundle bundle = data.getExtras();

			int dvrId;
			String deviceName;
			int channel;
			// The bundle is read whatever the codes: a single channel comes as dvrId, devicename
			// and channel, several as sel_list. alarm_type and streamType default to -1, count to
			// 1.
			int year = bundle.getInt("year");
			int month = bundle.getInt("month");
			int day = bundle.getInt("day");
			int alarmType = bundle.getInt("alarm_type", -1);
			int count = bundle.getInt("count", 1);
			int streamType = bundle.getInt("streamType", -1);

			ArrayList<ChildInfo> mSelList = bundle.getParcelableArrayList("sel_list");

			// mSelVideosNum counts the slots expected to play, for the no-video toast in
			// stopPlayByNoData.
			if (mSelList != null) {
				mSelVideosNum = mSelList.size();
			} else {
				mSelVideosNum = 1;
			}

			// Resets the sync start counters before new plays begin.
			countSyncPlay = countPlay = 0;
			PlayVideoData playVideoData;
			// A single channel goes to the selected slot; sync mode restarts the whole group
			// around it.
			if (mSelList == null) {
				dvrId = bundle.getInt("dvrId");
				deviceName = bundle.getString("devicename");
				channel = bundle.getInt("channel");

				playVideoData = new PlayVideoData();
				playVideoData.setDvrId(dvrId);
				playVideoData.setDeviceName(deviceName);
				playVideoData.setChannel(channel);
				playVideoData.setAlarmType(alarmType);
				playVideoData.setYear(year);
				playVideoData.setMonth(month);
				playVideoData.setDay(day);
				playVideoData.setStreamType(streamType);
				if (isSync) {
					onViewStopDragSync(playVideoData, count, true);
				} else {
					onViewStopDrag(playVideoData, mCurrPosition, count, true);
				}

			} else {
				// A list replaces everything: all slots stop, then item i plays in slot i, in
				// async mode only.
				stopAllPlayVideoViews();
				if (!isSync) {
					int size = mSelList.size();
					for (int i = 0; i < size; i++) {
						ChildInfo childInfo = mSelList.get(i);
						playVideoData = new PlayVideoData();
						playVideoData.setDvrId(childInfo.getDvrId());
						playVideoData.setDeviceName(childInfo.getDeviceName());
						playVideoData.setChannel(childInfo.getChannel());
						playVideoData.setAlarmType(alarmType);
						playVideoData.setYear(year);
						playVideoData.setMonth(month);
						playVideoData.setDay(day);
						playVideoData.setStreamType(streamType);

						onViewStopDrag(playVideoData, i, count, true);
					}
				}
			}
		}
	}

    public int getPlayVideoDataPos(int dvrId, int channel, long flag) {
        // First slot matching device id, channel and flag, or -1.
        for (int i = 0, size = mPlayVideoDataList.size(); i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            if (dvrId == playVideoData.getDvrId() && channel == playVideoData.getChannel() && flag == playVideoData.getFlag()) {
                return i;
            }
        }
        return -1;
    }

    public void onViewStopDragSync(PlayVideoData data, int count, boolean isNotOnlyShowTime) {
        // If the device is not logged in, count 1 posts a fail for position and a larger count one
        // per slot from the page start. Otherwise the channel is taken out of other slots, loaded
        // into its slot, the group stopped and every played slot restarted; countSyncPlay is set
        // to the played count first so playSync opens the session only after all of them called
        // playStart.
        EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        int position = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());
        if (!eyeHomeDevice.isLogined()) {
            if (mLiveHandler != null) {
                if (count == 1) {
                    Message msg = mLiveHandler.obtainMessage();
                    msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
                    msg.arg1 = position;
                    mLiveHandler.sendMessage(msg);
                } else if (count > 1) {
                    for (int i = 0; i < count; i++) {
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
                        msg.arg1 = mCurrPageIndex + i;
                        mLiveHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            if (isSync && count == 1) {
                stopExistLiveMiniView(data.getDeviceName(), data.getChannel(), mCurrPosition);
                setPlayVideoData(data, position, isNotOnlyShowTime);
                countSyncPlay = getAllVideoViewPlayedCount();
                countPlay = 0;
                stopPlayVideo(false, position);
                for (int i = 0; i < 4; i++) {
                    PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                    if (playVideoData.isPlayed()) {
                        playVideoData.setPause(false);
                        playVideoData.setProgressDrag(false);
                        playVideoData.setProgressDragRun(false);
                        // Pause and drag flags are cleared so each slot restarts from its day
                        // search.
                        onViewStopDrag(playVideoData, i, 1, isNotOnlyShowTime);
                    }
                }
            }
        }
    }

    public void onViewStopDrag(PlayVideoData data, int position, int count, boolean isNotOnlyShowTime) {
        EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        // A device that is not logged in only gets fail messages; the handler then resets each
        // slot and shows the connect-fail toast.
        if (!eyeHomeDevice.isLogined()) {
            if (mLiveHandler != null) {
                if (count == 1) {
                    Message msg = mLiveHandler.obtainMessage();
                    msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
                    msg.arg1 = position;
                    mLiveHandler.sendMessage(msg);
                } else if (count > 1) {
                    for (int i = 0; i < count; i++) {
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
                        msg.arg1 = mCurrPageIndex + i;
                        mLiveHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            if (isNotOnlyShowTime) {
                // Up to four slots are prepared: flags set to loading with playCount 10 and the
                // loading view shown. A single request first stops the same channel in other slots
                // unless this slot is reopening; a multi request ends the sync session and stops
                // played slots from count to 3. E.g. count 2 prepares slots 0 and 1 and stops 2
                // and 3.
                int liveCounts = count;
                if (count > 4) {
                    liveCounts = 4;
                }
                for (int i = 0; i < liveCounts; i++) {
                    int pos = 0;
                    PlayVideoData playVideoData;
                    if (liveCounts == 1) {
                        pos = position;
                        int channum = data.getChannel();
                        playVideoData = getPlayVideoData(pos);
                        if (playVideoData != null && !playVideoData.isReopen() && playVideoData.isNotOnlyShowTime() && liveCounts == 1) {
                            stopExistLiveMiniView(data.getDeviceName(), channum, pos);
                        }
                    } else {
                        pos = i;
                        playVideoData = getPlayVideoData(pos);
                    }
                    playVideoData.setPush(false);
                    playVideoData.setPlayCount(10);
                    playVideoData.setLoading(true);
                    playVideoData.setDragingTimeBar(false);
                    playVideoData.setProgressDrag(false);
                    playVideoData.setProgressDragRun(false);
                    playVideoData.setPlaySuccessful(false);
                    VideoViewerLayout vLayout = getVideoViewerLayout(pos);
                    vLayout.getVideoViewer().loadingRefresh(-1, -1, "");
                }
                if (count > 1) {
                    if (isSync) {
                        mScDevice.stopPlaySync(true);
                    }
                    for (int i = count; i < 4; i++) {
                        PlayVideoData playVideoData = getPlayVideoData(i);
                        if (playVideoData.isPlayed() && playVideoData.isNotOnlyShowTime()) {
                            stopPlayVideoView(i, false, true, true);
                        }
                    }
                }
                playVoide(data, position, liveCounts, isNotOnlyShowTime);
            } else {
                // Time-only requests skip the preparation and go straight to playVoide.
                playVoide(data, position, count, isNotOnlyShowTime);
            }
        }
    }





    private boolean checkCurrPageVideoViewIsPause() {
        // True when a played slot on the current page is marked stopped; false when the list is
        // shorter than the page.
        boolean playPause = false;
        int size = mPlayVideoDataList.size();
        int currSize = mCurrPageIndex + showViews;
        if (size > 0 && size >= currSize) {
            for (int i = mCurrPageIndex; i < currSize; i++) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isPlayed()) {
                    if (playVideoData.isStop()) {
                        playPause = true;
                        break;
                    }
                }
            }
        }
        return playPause;
    }

    // Play the favorite channel
    private void progressFavoriteListPlay() {
        // Loads favourite channels and plays them from the first page. The grid size comes from
        // getPageViews, slots past the favourites stop, and each favourite starts with stream type
        // 2 for IPC1 devices and 1 otherwise. The loop returns at the first unknown device or one
        // with preview right 0.
        EyeHomeDevice[] devices = mDevManager.getAllDevices();
        if (devices == null || devices.length <= 0) {
            return;
        }
        List<ChildInfo> childInfos = mDBhelper.loadFavoriteChannels(devices);
        if (childInfos == null) {
            return;
        }
        int count = childInfos.size();
        oldPage = 0;
        showViews = getPageViews(count);
        oldShowViews = showViews;
        mPages = 1;
        mTotalViews = showViews * mPages;
        mCurrPageIndex = 0;
        setAllVideoViewsToNormalScreen();
        if (mLiveViewPager.getCurrentItem() != 0) {
            mLiveViewPager.setCurrentItem(0);
        }
        if (count > mTotalViews) {
            count = mTotalViews;
        }
        int showVideos = showViews;
        if (count < showViews) {
            showVideos = count;
        }
        for (int pos = count; pos < 4; pos++) {
            stopPreVideoView(pos, false);
        }
        for (int i = 0; i < count; i++) {
            ChildInfo childInfo = childInfos.get(i);
            EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
            int streamType = 0;
            if (eDevice != null && eDevice.getDeviceType() == Intents.DEV_TYPE_IPC1) {
                streamType = 2;
            } else {
                streamType = 1;
            }
            if (eDevice == null) {
                return;
            }
            UserRightParam right = eDevice.getUsrRight();
            if (right != null && right.UserPreview == 0) {
                toastUserAuthorized();
                return;
            }
            if (i < showVideos) {
                playVideoAfterStopPreVideo(i, childInfo.getDeviceName(), childInfo.getChannel(), true, true, streamType);
            } else {
                playVideoAfterStopPreVideo(i, childInfo.getDeviceName(), childInfo.getChannel(), false, false, streamType);
            }
        }
    }

    // Play the selected channels
    private void progressPlayVideoList(ArrayList<ChildInfo> selList) {
        // Plays selected channels from the first page: all slots are closed first, devices not
        // found or not logged in are skipped, and the loop stops at slot 4 or at a device without
        // preview right. Slots past the visible count are filled without playing.
        EyeHomeDevice[] devices = mDevManager.getAllDevices();
        if (devices == null || devices.length <= 0) {
            return;
        }
        int size = selList.size();
        if (size <= 0) {
            return;
        }
        oldPage = 0;
        showViews = getPageViews(size);
        oldShowViews = showViews;
        mPages = 1;
        mTotalViews = showViews * mPages;
        mCurrPageIndex = 0;
        setAllVideoViewsToNormalScreen();
        if (mLiveViewPager.getCurrentItem() != 0) {
            mLiveViewPager.setCurrentItem(0);
        }
        if (size > mTotalViews) {
            size = mTotalViews;
        }
        int showVideos = showViews;
        if (size < showViews) {
            showVideos = size;
        }
        stopAllLiveVideoViews(true);
        for (int pos = 0; pos < size; pos++) {
            ChildInfo childInfo = selList.get(pos);
            EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDvrID(childInfo.getDvrId());
            if (eDevice == null || !eDevice.isLogined()) {
                continue;
            }
            int streamType = 0;
            if (eDevice != null && eDevice.getDeviceType() == Intents.DEV_TYPE_IPC1) {
                streamType = 2;
            } else {
                streamType = 1;
            }
            UserRightParam right = eDevice.getUsrRight();
            if (right != null && right.UserPreview == 0) {
                toastUserAuthorized();
                return;
            }
            if (pos >= 4) {
                return;
            }
            if (pos < showVideos) {
                playVideoAfterStopPreVideo(pos, eDevice.getDeviceName(), childInfo.getChannel(), true, true, streamType);
            } else {
                playVideoAfterStopPreVideo(pos, eDevice.getDeviceName(), childInfo.getChannel(), false, false, streamType);
            }
        }
    }

    private void stopAllLiveVideoViews(boolean isClose) {
        // Resets the labels, drops every relay timer task and ends the sync session before
        // stopping each used slot.
        if (showChannelInfoText != null) {
            showChannelInfoText.setText("");
        }
        String strSpeed = getSpeedInfo(4);
        playbackSpeedText.setText(strSpeed);
        stopAllRelayTimerTask();
        int size = mPlayVideoDataList.size();
        if (mScDevice != null) {
            if (isSync) {
                mScDevice.stopPlaySync(true);
            }
            for (int i = 0; i < size; i++) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isUsed()) {
                    stopLivePlay(i, isClose);
                }
            }
        }
    }

    // Stop the videos of all views except the specified one
    private void stopAppointedLiveVideoViews(boolean isClose, int view) {
        if (showChannelInfoText != null) {
            showChannelInfoText.setText("");
        }
        String strSpeed = getSpeedInfo(4);
        playbackSpeedText.setText(strSpeed);
        stopAllRelayTimerTask();
        int size = mPlayVideoDataList.size();
        if (mScDevice != null) {
            if (isSync) {
                mScDevice.stopPlaySync(true);
            }
            for (int i = 0; i < size; i++) {
                // Skips the slot given by view.
                if (i != view) {
                    PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                    if (playVideoData.isUsed()) {
                        stopLivePlay(i, isClose);
                    }
                }
            }
        }
    }

    private void stopAllRelayTimerTask() {
        mTimerTaskManager.clearTimerTask();
    }

    private int getPageViews(int count) {
        // Maps a channel count to a grid size: 0 to 4 gives 4, 5 to 6 gives 6, 7 to 8 gives 8, 9
        // gives 9 and more gives 16; negative counts keep 4. E.g. 7 gives 8.
        int views = 4;
        if (count >= 0 && count <= 4) {
            views = 4;
        } else if (4 < count && count <= 6) {
            views = 6;
        } else if (6 < count && count <= 8) {
            views = 8;
        } else if (8 < count && count <= 9) {
            views = 9;
        } else if (count > 9) {
            views = 16;
        }
        return views;
    }



    private void startPlayVideo(PlayVideoData playVideoData, int startHour, int startMin, int startSec, boolean
            isRefresh) {
        EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (eyeHomeDevice != null) {
            mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
        }
        // A fresh flag is set before playStart, so frames and replies for the earlier request stop
        // matching this slot. playStart runs from the given time to 23:59:59 on the slot's date
        // and is skipped for time-only slots.
        playVideoData.setFlag(System.currentTimeMillis());
        if (playVideoData.isNotOnlyShowTime()) {
            mScDevice.playStart(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(), playVideoData.getMonth
                    (), playVideoData.getDay(), startHour, startMin, startSec, 23, 59, 59, isSync, playVideoData.getFlag(), playVideoData
                    .getAlarmType(), playVideoData.getStreamType(), mDevPlayBackCap);
        }
        // Sync mode counts the start and lets playSync open the session once every expected slot
        // has started; async mode keeps the counter at 0.
        if (isSync) {
            countPlay++;
        } else {
            countPlay = 0;
        }
        playSync(playVideoData.isNotOnlyShowTime());
        int position = getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
        // When the source changed since the last setPlayVideoData and the slot index equals
        // mCurrPageIndex, the bar is reset to its default through the handler.
        if (isRefresh && (playVideoData.getDvrId() != playVideoData.getOldDvrId() || playVideoData.getChannel() != playVideoData
                .getOldChannel() || playVideoData.getYear() != playVideoData.getOldYear() || playVideoData.getMonth() != playVideoData
                .getOldMonth() || playVideoData.getDay() != playVideoData.getOldDay()) && mLiveHandler != null && position == mCurrPageIndex) {
            Message msg = mLiveHandler.obtainMessage();
            msg.what = Intents.ACTION_RESET_DEFAULT_TIME_BAR;
            msg.arg1 = position;
            mLiveHandler.sendMessage(msg);
        }
        if (playVideoData.isNotOnlyShowTime()) {
        }
        // Audio is set only for the selected slot: 0 when audio is open, otherwise 1.
        if (playVideoData.isNotOnlyShowTime() && position == mCurrPosition) {
            PlayVideoData currPlayVideoData = getPlayVideoData(position);
            if (isOpenAudio && currPlayVideoData != null) {
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
            } else {
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
            }
        }
    }

    private void playSync(boolean isNotOnlyShowTime) {
        // Opens the sync session when the number of started slots reaches countSyncPlay, then
        // resets the counter. E.g. countSyncPlay 3: the third playStart makes countPlay 3 and
        // opens it; a failed slot lowers countSyncPlay to 2 instead. Time-only plays reset the
        // counter without opening it.
        if (countSyncPlay == countPlay && isSync) {
            if (isNotOnlyShowTime) {
                mScDevice.startPlaySync();
            }
            countPlay = 0;
        }
    }

    public PlayVideoData getPlayVideoData(int position) {
        PlayVideoData playVideoData = null;
        int size = mPlayVideoDataList.size();
        // Null for a position outside the list.
        if (size > position && position >= 0) {
            playVideoData = mPlayVideoDataList.get(position);
        }
        return playVideoData;
    }

    public PlayVideoData getPlayVideoData(int dvrId, int channel) {
        PlayVideoData playVideoData = null;
        // First slot with this device id and channel, ignoring the flag; null when none.
        for (int i = 0, size = mPlayVideoDataList.size(); i < size; i++) {
            playVideoData = mPlayVideoDataList.get(i);
            if (dvrId == playVideoData.getDvrId() && channel == playVideoData.getChannel()) {
                break;
            } else {
                playVideoData = null;
            }
        }
        return playVideoData;
    }

    // Find the mini window of the corresponding equipment
    public PlayVideoData getPlayVideoData(int dvrId, int channel, long flag) {
        // First slot with this device id, channel and flag; null when none.
        PlayVideoData playVideoData = null;
        for (int i = 0, size = mPlayVideoDataList.size(); i < size; i++) {
            playVideoData = mPlayVideoDataList.get(i);
            if (dvrId == playVideoData.getDvrId() && channel == playVideoData.getChannel() && flag == playVideoData.getFlag()) {
                break;
            } else {
                playVideoData = null;
            }
        }
        return playVideoData;
    }



    // Stop playing the video of the current view
    private void stopPreVideoView(int pos, boolean isPlay) {
        // Stops a slot before new live content. With isPlay the slot stays marked played and
        // loading and shows the loading view for the next start; otherwise it is cleared. Either
        // way device id and channel become -1 and the device's cached user right is dropped, so
        // the next start reads it again.
        if (pos == mCurrPosition) {
            if (showChannelInfoText != null) {
                showChannelInfoText.setText("");
            }
            String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
        }
        EyeHomeDevice dev = null;
        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
        videoViewerLayout.hidePTZArrowTool();
        PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
        if (playVideoData != null) {
            playVideoData.setPlaySuccessful(false);
        }
        if (isPlay) {
            videoViewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
        } else {
            videoViewerLayout.getVideoViewer().stopRefresh(-1, -1);
        }
        if ((playVideoData.isUsed() || playVideoData.isLoading()) && mScDevice != null) {
            dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int stopdvrId = playVideoData.getDvrId();
            int stopChannel = playVideoData.getChannel();
            if (playVideoData.isRecording()) {
                changeRecordState(pos, false);
            }
            if (mCurrPosition == pos) {
                mScDevice.playMute(stopdvrId, stopChannel, -1);
            }
            mScDevice.playStop(stopdvrId, stopChannel, false);
            // The relay task is removed only when no other used slot shares the DDNS id.
            if (dev != null && dev.isUseDDNSid()) {
                String ddnsid = dev.getDdnsid();
                int usedDDSNIDCount = 0;
                for (int i = 0; i < mTotalViews; i++) {
                    PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(i);
                    if (playVideoDataTemp.isUsed() && i != pos) {
                        EyeHomeDevice otherDev = mDevManager.getEyeHomeDeviceByDvrID(playVideoDataTemp.getDvrId());
                        if (otherDev.isUseDDNSid() && ddnsid.equalsIgnoreCase(otherDev.getDdnsid())) {
                            usedDDSNIDCount++;
                        }
                    }
                }
                if (usedDDSNIDCount == 0) {
                    if (mTimerTaskManager.isTimerTaskExist(ddnsid)) {
                        mTimerTaskManager.removeTimerTask(ddnsid);
                    }
                }
            }
        }
        playVideoData.setUsed(false);
        if (isPlay) {
            playVideoData.setLoading(true);
            playVideoData.setPlayed(true);
        } else {
            playVideoData.setLoading(false);
            playVideoData.setPlayed(false);
        }
        playVideoData.setChannel(-1);
        if (dev != null) {
            dev.setUsrRight(null);
        }
        playVideoData.setDvrId(-1);
        playVideoData.setStop(true);
    }

    // Start playing video after stopping current video
    private void playVideoAfterStopPreVideo(int pos, final String deviceName, final int channel, boolean isPlay, boolean
            isStopSameVideo, final int streamType) {
        // Order matters: stopPreVideoView sets this slot's channel to -1, so the same-channel
        // search below cannot hit the slot itself. The slot then gets its source and a fresh flag,
        // and handleLiveStart continues on a worker thread.
        stopPreVideoView(pos, isPlay);
        if (isStopSameVideo) {
            checkAndStopSameVideoView(deviceName, channel);
        }
        final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
        playVideoData.setChannel(channel);
        playVideoData.setDeviceName(deviceName);
        playVideoData.setPlayed(true);
        playVideoData.setStop(false);
        playVideoData.setFlag(System.currentTimeMillis());
        final int view = pos;
        final boolean isPlayVideo = isPlay;
        new Thread() {
            public void run() {
                handleLiveStart(deviceName, channel, view, isPlayVideo, streamType);
                super.run();
            }
        }.start();

    }

    // To verify and stop playing the same channel's video
    private void checkAndStopSameVideoView(String deviceName, int channel) {
        // Stops the first slot showing this channel of a device with the same name, ignoring case.
        for (int i = 0, size = mPlayVideoDataList.size(); i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            if (playVideoData.getChannel() == channel && playVideoData.getDeviceName().equalsIgnoreCase(deviceName)) {
                stopPreVideoView(i, false);
                break;
            }
        }
    }

    // Start video playing
    private void handleLiveStart(String deviceName, int channel, int view, boolean isPlay, int streamType) {
        // Runs on a worker thread. With isPlay it waits for login in 500 ms steps while the slot
        // stays used, checks user and channel rights, and on a denied channel hides the view and
        // marks the slot idle; otherwise it stores the stream type and sets the selected slot's
        // mute, 0 with audio on and -1 without.
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(deviceName);
        int dvrId = dev.getDvrId();
        PlayVideoData playVideoData = mPlayVideoDataList.get(view);
        if (playVideoData != null) {
            playVideoData.setPlaySuccessful(false);
        }
        playVideoData.setDvrId(dvrId);
        if (isPlay) {
            while (!dev.isLogined()) {
                if (!playVideoData.isUsed()) {// Stop waiting once the view is no longer used
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            checkUserAuthority(dev, view, dvrId, channel, playVideoData);
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), playVideoData.getChannel(), 1)) {
                toastHideVideoView(view);
                toastChannelAuthorized();
                playVideoData.setLoading(false);
                playVideoData.setUsed(false);
                return;
            }

            playVideoData.setStreamType(streamType);
            if (view == mCurrPosition) {
                int type = 0;
                if (!isOpenAudio) {
                    type = -1;
                }
                mScDevice.playMute(dvrId, channel, type);
            }
        }
    }

    private void checkUserAuthority(EyeHomeDevice dev, int view, int dvrId, int channel, PlayVideoData playVideoData) {
        // Runs only when the device has no cached rights: up to ten reads, 500 ms apart while the
        // slot stays used, about five seconds in all. Rights are cached on the device; preview
        // right 0 hides the view and marks the slot idle. If every read fails,
        // ACTION_LIVE_PLAY_FAIL is posted with view, device id and channel.
        if (dev.getUsrRight() == null) {
            UserRightParam right = getUserRight(dev.getDvrId());
            int count = 0;
            while (!(count == 10)) {
                count++;
                if (right != null) {
                    dev.setUsrRight(right);
                    if (right.UserPreview == 0) {// There is no permission to preview
                        toastHideVideoView(view);
                        toastUserAuthorized();
                        playVideoData.setLoading(false);
                        playVideoData.setUsed(false);
                    }
                    return;
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    if (playVideoData.isUsed()) {
                        right = getUserRight(dev.getDvrId());
                    } else {// The view is no longer used, stop waiting
                        return;
                    }
                }
            }
            if (mLiveHandler != null) {
                Message message = mLiveHandler.obtainMessage();
                message.what = Intents.ACTION_LIVE_PLAY_FAIL;
                Bundle data = new Bundle();
                data.putInt("view", view);
                data.putInt("dvrId", dvrId);
                data.putInt("channel", channel);
                message.setData(data);
                mLiveHandler.sendMessage(message);
            }
        }
    }

    private void toastHideVideoView(int view) {
        // Posts ACTION_HIDE_VIDEO_VIEW, which halts the slot's view refresh on the main thread.
        if (mLiveHandler != null) {
            Message failMsg = mLiveHandler.obtainMessage();
            failMsg.what = Intents.ACTION_HIDE_VIDEO_VIEW;
            failMsg.arg1 = view;
            mLiveHandler.sendMessage(failMsg);
        }
    }

    private void toastChannelAuthorized() {
        if (mLiveHandler != null) {
            // Message 106 shows the channel-no-right toast, as in initReusltData.
            mLiveHandler.sendEmptyMessage(106);
        }
    }

    private void toastUserAuthorized() {
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(Intents.ACTION_USER_NO_RIGHT);
        }
    }

	/**
	 * 关闭指定的播放视图
	 * isPopView 将视图放回队列
	 */
	public void stopPlayVideoView(int viewId, boolean isPopView, boolean isStop, boolean isResetData){
		// Halts the viewer refresh, optionally returns the viewer to the layout's queue, then
		// resets the slot through resetLiveMiniView with isLoading false.
		VideoViewerLayout vLayout = getVideoViewerLayout(viewId);
		PlayVideoData playVideoData = getPlayVideoData(viewId);
		vLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
		
		if(isPopView) {
			vLayout.pushVideoViewer();
		}

		resetLiveMiniView(viewId, isStop, isResetData, false);
	}

	public VideoViewerLayout getVideoViewerLayout(int viewId){
		// Null for a negative id or before the adapter exists.
		if(mDragGridViewAdapter != null && viewId>=0) {
			return (VideoViewerLayout) mDragGridViewAdapter.getItem(viewId);
		} else {
			return null;
		}
	}

	private void resetLiveMiniView(int position, boolean isStop, boolean isResetData, boolean isLoading) {
		String deviceName;
		EyeHomeDevice eyeHomeDevice;
		PlayVideoData playVideoData = getPlayVideoData(position);

		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		
		// Acts on a slot that is used, loading or played. The relay reconnect task is removed only
		// when this is the one slot showing the device by name and it logs in through a DDNS id
		// with login type 1 over relay.
		if (playVideoData != null && (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed())) {
			// changeRecordState only acts on a used slot with mounted storage; when it does not,
			// the recording flag stays set and stopRecord below ends the recording.
			if (playVideoData.isRecording()) {
				changeRecordState(position, false);
			}
			
			if(mCurrPosition == position) {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
			}
			
			//记录该设备有几个liveminiView在预览
			if (getLiveMiniViewByName(playVideoData.getDeviceName()) == 1) {
				deviceName = playVideoData.getDeviceName();
				eyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
				//关闭定时重连步骤
				if (eyeHomeDevice != null && eyeHomeDevice.isUseDDNSid() && eyeHomeDevice.getLoginType() == 1 && eyeHomeDevice.getConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
					removeRelayPlayTimerTask(eyeHomeDevice.getDdnsid());
				}
			}
			
			//判断该视图是否在录像,如果播录像，先停止录像
			if (playVideoData.isRecording()) {
				stopRecord(playVideoData);
			}
			
			//判断视图是否正在播放,如果播先停止播放
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
			}

			// isResetData empties the slot; otherwise it keeps its source so it can be restarted,
			// and only the play state resets, unless isLoading keeps the loading state.
			if (isResetData) {
				playVideoData.setDeviceName("");
				playVideoData.setDvrId(-1);
				playVideoData.setChannel(-1);
				playVideoData.setOldDvrId(-1);
				playVideoData.setOldChannel(-1);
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
				playVideoData.setPlaySpeedIndex(4);// 正常播放
				playVideoData.setPush(false);
			} else {
				if (!isLoading) {
					playVideoData.setStop(true);
					playVideoData.setUsed(false);
					playVideoData.setLoading(false);
				}
				playVideoData.setRecording(false);
				playVideoData.setPlaySpeedIndex(4);// 正常播放
				playVideoData.setPush(false);
			}
			// Every reset slot leaves time-only mode and reopen mode.
			playVideoData.setNotOnlyShowTime(true);
			if (playVideoData.isReopen()) {
				playVideoData.setReopen(false);
			}
		}
	}

	public int getLiveMiniViewByName(String deviceName){
		// Counts slots whose device name equals deviceName, ignoring case; deviceName must not be
		// null.
		int count = mPlayVideoDataList.size();
		int pos = 0;
		for(int i=0; i<count; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if(deviceName.equalsIgnoreCase(playVideoData.getDeviceName())) {
				pos++;
			}
		}
		return pos;
	}

	/**
	 * 关闭设备重连
	 * @param cid
	 */
	public void removeRelayPlayTimerTask(String cid) {
		// Null or empty ids are skipped.
		if(cid!=null && !cid.equals("")) {
			mTimerTaskManager.removeTimerTask(cid);
		}
	}

	public void stopRecord(PlayVideoData playVideoData) {
		playVideoData.setRecording(false);
		mScDevice.playRecordStop(playVideoData.getDvrId(), playVideoData.getChannel());
	}
	
	/**
	 * 停止已经在预览的liveMiniViewsWithid
	 * @param name
	 * @param channel
	 * @param position 为避免停止掉本次预览操作的liveMiniview需过滤本LiveMiniViewID
	 */
	private void stopExistLiveMiniView(String name,int channel,int position) {
		// Ends the whole sync session first, then stops the first other slot with this device
		// name, compared with case here, and channel; position is skipped so the slot being
		// started survives.
		int size = mPlayVideoDataList.size();

		//先停止整个同步回放
		if(isSync){
			mScDevice.stopPlaySync(true);
		}
		
		for (int i=0; i < size; i++) {
			//过滤本LiveMiniViewID
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (position != i && name.equals(playVideoData.getDeviceName())) {
				if (channel == playVideoData.getChannel()) {
					stopPlayVideoView(i, false, true, true);
					break;
				}
			}
		}
	}
	
	private void setPlayVideoData(PlayVideoData data, int viewid, boolean isNotOnlyShowTime){
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewid);
		// The previous source goes into the old fields so startPlayVideo can tell whether the bar
		// must be reset. Time-only data marks the slot played but not used and keeps its pause
		// flag.
		playVideoData.setOldChannel(playVideoData.getChannel());
		playVideoData.setOldDvrId(playVideoData.getDvrId());
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());
		
		if(isNotOnlyShowTime) {
			playVideoData.setUsed(true);
		}
		playVideoData.setPlayed(true);
		playVideoData.setDvrId(data.getDvrId());
		playVideoData.setChannel(data.getChannel());
		playVideoData.setDeviceName(data.getDeviceName());
		playVideoData.setYear(data.getYear());
		playVideoData.setMonth(data.getMonth());
		playVideoData.setDay(data.getDay());
		playVideoData.setAlarmType(data.getAlarmType());
		playVideoData.setStreamType(data.getStreamType());
		playVideoData.setSingleFrame(false);
		if(isNotOnlyShowTime) {
			playVideoData.setPause(false);
		}
		playVideoData.setNotOnlyShowTime(isNotOnlyShowTime);
	}
	
	public int getAllVideoViewPlayedCount(){
		// Counts played slots; onViewStopDragSync uses it as the number of sync starts to wait
		// for.
		int size = mPlayVideoDataList.size();
		int playCount = 0;
		PlayVideoData playVideoData;
		
		if (size > 0) {
			for(int i =0; i<size; i++) {
				playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					playCount++;
				}
			}
		}
		
		return playCount;
	}
	
	public boolean stopPlayVideo(boolean isStopAll, int currPosition){
		// Sync mode ends the session, stops all four slots and sets the group speed back to x1;
		// async stops all four or only currPosition. Returns whether any slot, or the given one,
		// was playing.
		boolean ret = false;
		if(isSync) {
			mScDevice.stopPlaySync(true);
			ret = checkAllVideoViewIsPlayed();
			
			for(int i = 0; i<4; i++){
				stopPlayVideo(i);
			}
			
			mScDevice.playFFSync(playSpeeds[4]);
		} else {
			if(isStopAll) {
				ret = checkAllVideoViewIsPlayed();
				for(int i = 0; i<4; i++){
					stopPlayVideo(i);
				}
			} else {
				ret = stopPlayVideo(currPosition);
			}
		}
		
		return ret;
	}
	
	public boolean checkAllVideoViewIsPlayed(){
		int size = mPlayVideoDataList.size();
		PlayVideoData playVideoData;
		
		if (size > 0) {
			for(int i =0; i<size; i++) {
				playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean stopPlayVideo(int currPosition) {
		boolean ret = false;
		PlayVideoData playVideoData;
		EyeHomeDevice eyeHomeDevice;
		
		// The bar scrolls to its start whatever the slot's state.
		mTimeBarHorizontalScrollView.scrollTo(0, 0);

		playVideoData = getPlayVideoData(currPosition);
		eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		
		int mDevPlayBackCap = 0;
		if(eyeHomeDevice != null) {
			mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		// A played slot is set back to x1, in async mode on the device too, then stopped with its
		// source kept (isResetData false). It stays played but unused, so the pause button
		// restarts it through onViewStopDrag. The selected slot's bar time goes back to its reset
		// value.
		if (playVideoData != null && playVideoData.isPlayed()) {

			//异步回放时先恢复正常倍速
			if (!isSync) {
				mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			}
			
			playVideoData.setPlaySpeedIndex(4);// 正常播放
			stopPlayVideoView(currPosition, false, true, false);

			playVideoData.setPause(true);
			playVideoData.setSingleFrame(false);
			ret = true;
			
			if(currPosition == mCurrPosition) {
				//无进度条显示，进度置为00：00
				mTimeBarUtil.resetSelectTime();
			}
		}
		
		return ret;
	}
	
	private void playVoide(PlayVideoData data, int position, int viewCount, boolean isNotOnlyShowTime){
		// Needs a device id above 0. One view plays at position; more play in consecutive slots
		// from the page start.
		if (data != null && data.getDvrId() > 0) {
			if (viewCount == 1) {
				startPlayVideo(data, position, isNotOnlyShowTime);
			} else if (viewCount > 1) {
				for(int i=0; i<viewCount; i++) {
					startPlayVideo(data, mCurrPageIndex+i, isNotOnlyShowTime);
				}
			}
		}
	}
	
	private void startPlayVideo(PlayVideoData data, final int position, final boolean isNotOnlyShowTime) {
		// Reads the user rights up to ten times, back to back. Preview right 0 or a denied channel
		// resets the slot, posts a toast message and takes it out of the sync count. With rights,
		// any recording and play on the slot end, the data is loaded, and a worker waits for
		// login, up to ten checks 500 ms apart while the slot is used, then posts
		// ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST after one second, or a fail.
		PlayVideoData playVideoData = getPlayVideoData(position);
		final EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());
		boolean isHasRight = true;

		UserRightParam usrRight = null;
		int count = 0;
		usrRight = getUsrRight(data.getDvrId());
		// 最多尝试10次获取用户权限
		while (count != 10) {
			count++;
			if (null != usrRight) {
				eyeHomeDevice.setUsrRight(usrRight);
				
				if(usrRight.UserPreview == 0) {
					isHasRight = false;
				}
				
				if(!isHasRight) {
					stopPlayVideoView(position, false, true, true);

					Message msg = null;
					if(mLiveHandler != null) {
						msg = mLiveHandler.obtainMessage();
						msg.what = Intents.ACTION_USER_NO_RIGHT;
						mLiveHandler.sendMessage(msg);
					}

					if(isSync) {
						countSyncPlay--;
					}
					playSync(isNotOnlyShowTime);
				} else if(!AppUtil.checkChannelRight(eyeHomeDevice.getUsrRight(), data.getChannel(), 1)) {
					stopPlayVideoView(position, false, true, true);

					Message msg;
					if(mLiveHandler != null) {
						msg = mLiveHandler.obtainMessage();
						msg.what = Intents.ACTION_USE_CHANNEL_NO_RIGHT;
						mLiveHandler.sendMessage(msg);
					}

					if(isSync) {
						countSyncPlay--;
					}
					playSync(isNotOnlyShowTime);
				} else {
					//如果是在录像，那么先停止录像
					if(isNotOnlyShowTime && mCurrPosition == position && playVideoData.isRecording()) {
						stopRecord(playVideoData);
					}

					//如果是在播放，就先停止播放
					if(isNotOnlyShowTime && playVideoData.isUsed()) {
						mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
					}
					
					setPlayVideoData(data, position, isNotOnlyShowTime);

					if(isNotOnlyShowTime) {
						// Only slot 0 takes the push flag, and isPush is consumed here.
						if (position == 0 && isPush) {
							playVideoData.setPush(true);
							isPush = false;
						}
					}

					// 等待设备登录后开始搜索当天录像
					new Thread() {
						@Override
						public void run() {
							int count = 0;
							while (true) {
								if (count == 10) {
									if (isNotOnlyShowTime) {
										Message msg = null;
										if (mLiveHandler != null) {
											msg = mLiveHandler.obtainMessage();
											msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
											msg.arg1 = position;
											mLiveHandler.sendMessage(msg);

											if (isSync){
												countSyncPlay--;
											}
											playSync(isNotOnlyShowTime);
										}
									}
									break;
								}
								count++;
								
								if (eyeHomeDevice.isLogined()) {
									if(mLiveHandler != null) {
										Message msg = mLiveHandler.obtainMessage();
										msg.what = Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST;
										msg.arg1 = position;
										mLiveHandler.sendMessageDelayed(msg, 1000);
									}
									break;
								} else {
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
				}
				return;
			} else {
				usrRight = getUsrRight(data.getDvrId());
			}
		}
		
		// Ten failed reads report a fail for visible plays and release the slot's place in the
		// sync count.
		if (count == 10) {
			if(isNotOnlyShowTime) {
				Message msg = null;
				if(mLiveHandler != null) {
					msg = mLiveHandler.obtainMessage();
					msg.what = Intents.ACTION_REFRESH_PLAY_FAIL;
					msg.arg1 = position;
					mLiveHandler.sendMessage(msg);
				}
			}

			if(isSync) {
				countSyncPlay--;
			}
			playSync(isNotOnlyShowTime);
		}
	}

	public UserRightParam getUsrRight(int dvrId) {
		// Same as getUserRight: null when the device layer is absent or the read returns a
		// negative code.
		UserRightParam usrRightPrms = null;
		UserRightParam param;
		int nRet;
		if(mScDevice != null) {
			param = new UserRightParam();
			nRet = mScDevice.getUserRight(dvrId, param);
			if(nRet >= 0) {
				usrRightPrms = param;
			}
		}
		
		return usrRightPrms;
	}

	/**
	 * 搜索指定视图的录像时间
	 */
	private void searchPlayTimeByChannel(int position) {
		// Starts the day search once the slot exists.
		PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData!=null) {
			searchDay(position);
		}
	}

	private void delSelectVideoOneDayInfo(int position){
		// Removes the first cached day whose channel equals the given value.
		int size = mVideoOneDayInfoList.size();
		int index = -1;
		for(int i=0; i<size; i++) {
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if(videoOneDayInfo.getChannel()== position) {
				index = i;
				break;
			}
		}

		if(index!=-1 && index<size) {
			mVideoOneDayInfoList.remove(index);
		}
	}

	/**
	 * 搜天
	 */
	public void searchDay(int position) {
		// The slot must exist. A fresh flag is stored before the request so searchDayDetail can
		// discard replies to older ones.
		PlayVideoData playVideoData = getPlayVideoData(position);
		/** For determining whether the current response of this date is based on this flag */
		playVideoData.setFlag(System.currentTimeMillis());
		mScDevice.searchDay(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(),
				playVideoData.getMonth(), playVideoData.getDay(), playVideoData.getAlarmType(), playVideoData.getFlag(), playVideoData.getStreamType());
	}

	/**
	 * 已经获取到响应的天
	 */
	public void searchDayDetail(PlayVideoData object) {
		// The reply is matched by device id and channel, then by flag: a different flag means a
		// reply to an older request. A current reply with at least one segment starts playback at
		// 00:00:00, or at pushPlayTime for a pushed slot; no segments stop the slot. Each failure
		// path takes the slot out of the sync count before playSync.
		PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(), object.getChannel());

		if (playVideoData != null) {
			if (object.getFlag() != playVideoData.getFlag()) {
				stopPlayByNoData(object);
				if(isSync) {
					countSyncPlay--;
				}
				playSync(true);
			} else {
				VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(true, playVideoData, 3);
				//找到的videoOneDayInfo中的1天的录像组信息超过0个
				if (videoOneDayInfo != null &&
						(videoOneDayInfo == null || videoOneDayInfo.getVideoHourOfDayInfoList().size()>0)) {
					//有录像
					if (playVideoData.isPush()) {
						Calendar calendar = Calendar.getInstance();
						if (pushPlayTime > 0) {
							calendar.setTimeInMillis(pushPlayTime);
							startPlayVideo(playVideoData, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),true);
						} else {
							startPlayVideo(playVideoData, 0, 0, 0, true);
						}
						playVideoData.setPush(false);
					} else {
						startPlayVideo(playVideoData, 0, 0, 0, true);
					}
				} else {
					//无录像
					stopPlayByNoData(object);
					if (isSync) {
						countSyncPlay--;
					}
					playSync(playVideoData.isNotOnlyShowTime());
				}
			}
		} else {
			stopPlayByNoData(object);
			if(isSync) {
				countSyncPlay--;
			}
			playSync(true);
		}
	}
	
	/**
	 * Reads the day's search result from the device, merges adjacent segments of the same type
	 * and stores the result in the list.
	 * @param isUse if false, nothing is read and null is returned
	 * @return the day's info, or null if nothing was read
	 */
	public synchronized VideoOneDayInfo getVideoOneDayInfosList(boolean isUse, PlayVideoData playVideoData, int type){
		VideoHourOfDayInfo videoHourOfDayInfo;
		SearchChannelObject searchChannelObject;

		VideoOneDayInfo videoOneDayInfoTemp = null;
		int iDvrID = playVideoData.getDvrId();
		int channel = playVideoData.getChannel();
		int year = playVideoData.getYear();
		int month = playVideoData.getMonth();
		int day = playVideoData.getDay();
		SearchChannelObject searchDateTemp;

		// Each device segment joins the running one when it has the same type and starts no later
		// than one second after the running end; otherwise the running segment is stored and the
		// new one begins. E.g. 08:00:00 to 08:59:59 and 09:00:00 to 09:30:00 of one type give
		// 32399 and 32400 seconds, so they merge into 08:00:00 to 09:30:00; a 2 s gap or a type
		// change keeps them apart.
		if (isUse) {
			ArrayList<SearchChannelObject> searchChannelObjectsTemp = mScDevice
					.searchDayDetail(iDvrID, channel);
			if (searchChannelObjectsTemp != null) {
				videoOneDayInfoTemp = new VideoOneDayInfo(iDvrID, channel, year, month, day);
				//临时变量 ，用于记录开始时间>=>结束时间
				searchDateTemp = new SearchChannelObject();
				for (int i=0, size = searchChannelObjectsTemp.size(); i<size; i++) {
					searchChannelObject = searchChannelObjectsTemp.get(i);
					if (i==0) {
						searchDateTemp.type = searchChannelObject.type;
						searchDateTemp.startHour = searchChannelObject.startHour;
						searchDateTemp.startMin = searchChannelObject.startMin;
						searchDateTemp.startSec = searchChannelObject.startSec;
						searchDateTemp.endHour = searchChannelObject.endHour;
						searchDateTemp.endMin = searchChannelObject.endMin;
						searchDateTemp.endSec = searchChannelObject.endSec;
					} else {
						int endSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec);
						int startSeconds = TimeBarUtil.getSecondes(searchChannelObject.startHour, searchChannelObject.startMin, searchChannelObject.startSec);
						//合并一些可以前后频的开始与结束时间(可能有毫秒级的误差，目前按照相隔1s进行合并)
						if ((endSecondsTemp<startSeconds && endSecondsTemp+1!=startSeconds) || (searchDateTemp.type != searchChannelObject.type)) {
							//上一组开始时间
							int startSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec);
							//上一组项
							videoHourOfDayInfo = new VideoHourOfDayInfo(searchDateTemp.type, searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec, searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec, startSecondsTemp,
									endSecondsTemp);
							//加入本组（按照小时组）
							videoOneDayInfoTemp.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);
							
							//记录上一组最新项
							searchDateTemp.type = searchChannelObject.type;
							searchDateTemp.startHour = searchChannelObject.startHour;
							searchDateTemp.startMin = searchChannelObject.startMin;
							searchDateTemp.startSec = searchChannelObject.startSec;
							searchDateTemp.endHour = searchChannelObject.endHour;
							searchDateTemp.endMin = searchChannelObject.endMin;
							searchDateTemp.endSec = searchChannelObject.endSec;
						} else {
							// Merging keeps the start and takes the later segment's end.
							searchDateTemp.endHour = searchChannelObject.endHour;
							searchDateTemp.endMin = searchChannelObject.endMin;
							searchDateTemp.endSec = searchChannelObject.endSec;
						}
					}
					// The running segment is stored after the last item.
					if (i == size-1) {
						int startSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec);
						int endSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec);
						videoHourOfDayInfo = new VideoHourOfDayInfo(searchDateTemp.type, searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec, searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec, startSecondsTemp,
								endSecondsTemp);
						//加入本组（按照小时组）
						videoOneDayInfoTemp.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);
					}
				}
				// Replaces the cached day for the same key before adding the new one, so lookups
				// find the latest search.
				deleteSameExistVideoOneDayInfo(iDvrID, channel, year, month, day);
				mVideoOneDayInfoList.add(videoOneDayInfoTemp);
			}
		}

		return videoOneDayInfoTemp;
	}
	
	private void stopPlayByNoData(PlayVideoData object){
		// For a slot matched by device, channel and flag: the slot is emptied, the bar cleared and
		// the overlay buttons hidden. mSelVideosNum counts down, and the no-video toast shows when
		// it reaches 0.
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if (position != -1) {
			stopPlayVideoView(position, false, false, true);
			buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, false);
			isShowBarType = -1;
			showOperationBtnInWindow();
			
			mSelVideosNum--;
			// 如果全部为没有录像则提示
			if(mSelVideosNum == 0){
				showToast(R.string.msg_pb_video_nofound);
			}
		}
	}
	
	/** 设置推送过来的播放时间 */
	public void setPushPlayTime(long pushPlayTime){
		// Marks the next start as pushed; slot 0 takes the flag in startPlayVideo and
		// searchDayDetail then starts at this time.
		isPush = true;
		this.pushPlayTime = pushPlayTime;
	}
	
	public void stopAllPlayVideoViews(){
		// Ends the sync session, empties every slot in use, loading or played, and resets the bar
		// to today with no video.
		if(isSync) {
			mScDevice.stopPlaySync(true);
		}

		for (int i=0; i<4; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true, true);
			}
		}
		
		Calendar startDate = Calendar.getInstance();
		mTimeBarUtil.setStartDate(startDate);
		buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, false);
	}

	public void setPlayVideoBundle(Bundle playVideoBundle) {
		// playVideoBundle must not be null; push defaults to false.
		this.playVideoBundle = playVideoBundle;
		isPush = playVideoBundle.getBoolean("push", false);
	}

	/**
	 * 设置页面信息bar信息
	 */
	private void setInformationBar(int dvrId, int channel, int data, long flag) {
		EyeHomeDevice dev;
		// Ignores unknown devices, channel -1 and frames for no slot. The label is built from
		// device and channel name, with MDVR devices passing their analog channel count, and is
		// shown only on NetMsgRecordPlayOpenStreamSuccess. The relay countdown starts for relay
		// devices whatever the message.
		dev = mDevManager.getEyeHomeDeviceByDvrID(dvrId);
		if(dev == null || channel == -1){
			return;
		}
		int viewnum = getRenderView(dvrId, channel, flag);
		if(viewnum == -1){
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewnum);
		VideoViewerLayout mVideoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(viewnum);
		VideoViewer videoViewer = mVideoViewLayout.getVideoViewer();
		TextView mInformationBar = null;
		StringBuffer currPlayText = new StringBuffer();
		int AnalogChNum = 0;
		if (dev.getLoginRsp() != null) {
			if (AppUtil.getDeviceType(dev) == Intents.DEV_TYPE_MDVR) {
				AnalogChNum = dev.getLoginRsp().getAnalogChNum();
			}
		}
		currPlayText.append(dev.getDeviceName() + "-");
		currPlayText.append(AppUtil.getChannelName(getActivity(), playVideoData.getChannel(), dev, AnalogChNum));
		if (mVideoViewLayout != null) {
			mInformationBar = mVideoViewLayout.getVideoViewer().getInformationBar();
		}
		if(data == PlayInfo.NetMsgConnectStart.getValue() || data == PlayInfo.NetMsgPreviewOpenStream.getValue() || data == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()){

		} else if (data == PlayInfo.NetMsgOverMaxUser.getValue()) {
			currPlayText.append("\u5f53\u524d\u94fe\u63a5\u7528\u6237\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
		}
		if (mInformationBar != null) {
			if(data == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()){
				mInformationBar.setText(currPlayText.toString());
			}
		}
		startCountDownTimer(dev, playVideoData, videoViewer, viewnum);
	}

	/**
	 * 刷新中转模式下的view
	 */
	private void refreshRelayModeVideo(int viewNum) {
		int size = mPlayVideoDataList.size();
		// Restarts a played slot that a relay stop left stopped, if it lies on the current page;
		// the position passed on is relative to the page start.
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewNum);
		int pos = viewNum - mCurrPageIndex;
		if(playVideoData.isPlayed() && playVideoData.isStop() && pos >= 0 && pos < showViews){
			onViewStopDrag(playVideoData, pos, 1, true);
		}
	}

	/**
	 * 显示加号按钮
	 */
	private void showPlusBtn() {
		// Every slot shows its plus button again and hides its refresh button.
		int size = mPlayVideoDataList.size();
		for(int i = 0; i < size; i ++){
			VideoViewerLayout videoViewerlayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
			VideoViewer videoViewer = videoViewerlayout.getVideoViewer();
			videoViewer.getmLiveRefreshBtn().setVisibility(View.GONE);
			videoViewer.getmLivePlusImageBtn().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 启动停止超时倒计时
	 */
	private void startCountDownTimer(EyeHomeDevice dev, PlayVideoData playVideoData, VideoViewer videoViewer, int viewnum) {
		// Only relay connections get the countdown. The slot is marked as active relay play, the
		// timer gets handler, slot, device and data, and it starts only when finished or
		// cancelled, so a running countdown is not restarted.
		if(dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()){
			playVideoData.setRelayModeStop(false);
			playVideoData.setRelayMode(true);
			playVideoData.setStop(false);
			CustomCountDownTimer countDownTimer = (CustomCountDownTimer) videoViewer.getmCountDownTimer();
			countDownTimer.setmHandler(mLiveHandler);
			countDownTimer.setPosition(viewnum);
			countDownTimer.setDevice(dev);
			countDownTimer.setPlayVideoData(playVideoData);
			if(countDownTimer.isFinish() || countDownTimer.ismCancelled()){
				countDownTimer.start();
			}
		}
	}

	/**
	 * 取消超时倒计时
	 */
	private void cancelTimer() {
		// Cancels the countdown of every slot.
		int size = mPlayVideoDataList.size();
		for(int i = 0; i < size; i ++){
			PlayVideoData data = mPlayVideoDataList.get(i);
			VideoViewerLayout videoViewerlayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
			VideoViewer videoViewer = videoViewerlayout.getVideoViewer();
			CustomCountDownTimer countDownTimer = (CustomCountDownTimer) videoViewer.getmCountDownTimer();
			countDownTimer.cancel();
		}
	}

	/**
	 * 停止预览
	 * @param stopView 停止的视频窗口
	 * @param isClose 是否完全关闭
	 * @param isRelayMode 是否是中转模式
	 */
	private void stopLivePlay(int stopView, boolean isClose, boolean isRelayMode) {
		// Same steps as the two-argument stopLivePlay, but isRelayMode is passed to the viewer's
		// stopRefresh.
		if(stopView == mCurrPosition){
			if(showChannelInfoText != null){
				showChannelInfoText.setText("");
			}
			String strSpeed = getSpeedInfo(4);
			playbackSpeedText.setText(strSpeed);
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(stopView);
		if(playVideoData != null){
			playVideoData.setPlaySuccessful(false);
		}
		if(playVideoData.isUsed() || playVideoData.isLoading()){
			if(mScDevice != null){
				int stopdvrId = playVideoData.getDvrId();
				int stopChannel = playVideoData.getChannel();
				if(playVideoData.isRecording()){
					changeRecordState(stopView, false);
				}
				if(mCurrPosition == stopView) {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
				}
				mScDevice.playStop(stopdvrId, stopChannel, isSync);
				removeLiveAnimAndView(stopView, 0, isRelayMode);
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				if(dev.isUseDDNSid()){
					String ddnsid = dev.getDdnsid();
					int usedDDSNIDCount = 0;
					for(int i = 0; i < mTotalViews; i ++){
						PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(i);
						if(playVideoDataTemp.isUsed() && i != stopView){
							EyeHomeDevice otherDev = mDevManager.getEyeHomeDeviceByDvrID(playVideoDataTemp.getDvrId());
							if(otherDev.isUseDDNSid() && ddnsid.equalsIgnoreCase(otherDev.getDdnsid())){
								usedDDSNIDCount ++;
							}
						}
					}
					if(usedDDSNIDCount == 0){
						if(mTimerTaskManager.isTimerTaskExist(ddnsid)){
							mTimerTaskManager.removeTimerTask(ddnsid);
						}
					}
				}
				playVideoData.setUsed(false);
				playVideoData.setLoading(false);
			}
		}
		if(isClose){
			playVideoData.setDeviceName("");
			playVideoData.setDvrId(-1);
			playVideoData.setChannel(-1);
			playVideoData.setOldDvrId(-1);
			playVideoData.setOldChannel(-1);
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
		}
	}

	/**
	 * 删除预览动画和视频窗口
	 */
	private void removeLiveAnimAndView(int view, int count, boolean isRelayMode) {
		// Like removeLiveAnimAndView(int, int), passing isRelayMode on to stopRefresh.
		if(count > 0){
			for(int i = 0; i < count; i ++){
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
				videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel(), isRelayMode);
				videoViewerLayout.hidePTZArrowTool();
			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(view);
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(view);
			videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel(), isRelayMode);
			videoViewerLayout.hidePTZArrowTool();
		}
	}

	public int getRefreshBtnPos(int tag){
		// Scans slots for the refresh button with this tag; -1 when none.
		for(int i = 0; i < allWindowCount; i ++) {
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
			if(((Integer) videoViewLayout.getVideoViewer().getmLiveRefreshBtn().getTag()).intValue() == tag){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 检查当前页面的中转模式是否已经停止
	 */
	private boolean checkCurrPageVideoViewIsRelayModeStop(int pos) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		// True only when the slot runs in relay mode and its countdown stopped it.
		return playVideoData.isRelayModeStop() && playVideoData.isRelayMode();
	}

	/**
	 * 取消倒计时
	 */
	public void cancelTimer(int pos) {
		// Cancels the countdown of one slot, if its layout exists.
		VideoViewerLayout vLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
		if(vLayout != null){
			VideoViewer videoViewer = vLayout.getVideoViewer();
			CustomCountDownTimer countDownTimer = (CustomCountDownTimer) videoViewer.getmCountDownTimer();
			countDownTimer.cancel();
		}
	}

	/**
	 * 暂停或播放单路
	 */
	private void pageViewClickPausePlayVideo(boolean isPlayAll, int position) {
		// Same flow as clickPausePlayVideo, but through pageViewPausePlayVideo.
		int flag = pageViewPausePlayVideo(isPlayAll, position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if (dev != null) {
			mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
		}
		if (flag == 1) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
			String strSpeed = getString(R.string.msg_pause);
			playbackSpeedText.setText(strSpeed);
		} else if (flag == 0){
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
			mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			if(isOpenAudio) mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
			String strSpeed = getSpeedInfo(4);
			playbackSpeedText.setText(strSpeed);
		}

	}

	/**
	 * 根据当前播放进度的不同状况进行暂停或播放的操作
	 */
	public int pageViewPausePlayVideo(int currPosition) {
		int flag = 0;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if (dev != null) {
			mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
		}
		// Same as pausePlayVideo(int), except that an unused played slot is restarted at
		// currPosition.
		if(playVideoData != null && !playVideoData.isLoading() && playVideoData.isPlayed()){
			playVideoData.setNotOnlyShowTime(true);
			if(playVideoData.isUsed()){
				if(playVideoData.isPause()){
					mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(false);
					playVideoData.setSingleFrame(false);
					mScDevice.playResume(playVideoData.getDvrId(), playVideoData.getChannel());
					if(currPosition == mCurrPosition){
						if(isOpenAudio && playVideoData.getPlaySpeedIndex() == 4){
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
						} else {
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
						}
					}
				} else {
					if(!isSync) mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(true);
					playVideoData.setSingleFrame(false);
					if(!isSync) mScDevice.playPause(playVideoData.getDvrId(), playVideoData.getChannel());
					flag = 1;
				}
			} else {
				if(!isSync) mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPause(false);
				onViewStopDrag(playVideoData, currPosition, 1, true);
			}
		} else {
			flag = -1;
		}
		return flag;
	}

	/**
	 * 根据当前播放进度的一些列情况进行暂停或播放的一系列操作
	 */
	public int pageViewPausePlayVideo(boolean isPlayAll, int position) {
		int flag = 0;
		// Same group logic as pausePlayVideo(boolean); only the single-slot case differs.
		if(isSync){
			if (!checkAllVideoViewIsPause()) {
				flag = 1;
			}
			boolean isUse = checkAllVideoViewIsUsed();
			if(isUse){
				mScDevice.playFFSync(playSpeeds[4]);
				if(flag == 0){
					mScDevice.playResumeSync();
				} else {
					mScDevice.playPauseSync();
					flag = 1;
				}
			} else {
				flag = 0;
			}
			for(int page = 0; page < 4; page ++){
				pausePlayVideo(page);
			}
		} else if(isPlayAll){
			if (!checkAllVideoViewIsPause()) {
				flag = 1;
			}
			for(int page = 0; page < 4; page ++){
				pausePlayVideo(page);
			}
		} else {
			flag = pageViewPausePlayVideo(position);
		}
		return flag;
	}

	/**
	 * 选择页面模式并且刷新视频窗口个数
	 */
	private void selectedPageModeAndRefreshViews(int showViews, boolean isUseOldStreamType) {
		// Applies play state to the view count: with one view every other slot not paused is
		// paused and the slot at mCurrPageIndex resumes if paused; with four views every paused
		// slot of the four resumes.
		oldPage = 0;
		this.showViews = showViews;
		if(showViews == 1){
			for(int i = 0; i < mTotalViews; i ++){
				if(i != mCurrPageIndex){
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if(!playVideoData.isPause()){
						pageViewClickPausePlayVideo(false, i);
					}
				}
			}
			PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPageIndex);
			if(playVideoData.isPause()){
				pageViewClickPausePlayVideo(false, mCurrPageIndex);
			}
		}
		if(showViews == 4){
			for(int i = 0; i < showViews; i ++){
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if(playVideoData.isPause()){
					pageViewClickPausePlayVideo(false, i);
				}
			}
		}
		oldShowViews = showViews;
	}

	/**
	 * 删除回放某一天的信息
	 */
	public void deleteSameExistVideoOneDayInfo(int dvrId, int channel, int year, int month, int day) {
		// Removes every cached day with segments for this key; stepping i and size back keeps the
		// scan correct after a removal.
		int size = mVideoOneDayInfoList.size();
		for(int i = 0; i < size; i ++){
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if(videoOneDayInfo != null){
				if (videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
					if(videoOneDayInfo.getDvrId() == dvrId && videoOneDayInfo.getChannel() == channel && videoOneDayInfo.getYear() == year && videoOneDayInfo.getMonth() == month && videoOneDayInfo.getDay() == day){
						mVideoOneDayInfoList.remove(i);
						i --;
						size --;
					}
				}
			}
		}
	}

	/**
	 * 预览页面改变监听器
	 */
	class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// At scroll state 1 the current page index is read and the pager's view count applied
			// through selectedPageModeAndRefreshViews.
			if (state == 1) {
				int currentItem = mLiveViewPager.getCurrentItem();
				mCurrPageIndex = mLiveViewPager.getCurrPageIndex();
				selectedPageModeAndRefreshViews(mLiveViewPager.getmShowViews(), false);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}
	/**
	 * Start time of a play and whether one was found.
	 */
	class PlayHourInfo{
		boolean hasTime = false;
		int startHour = 0;
		int startMin = 0;
		int startSec = 0;
	}

	//region 嵌套处理消息类
	static class ProcessHandler extends Handler {	//	静态Handler内部类，持有弱引用
        WeakReference<RemoteVideoPlayActivity> mWeakReference;	//	使用弱引用指向外部类实例
        public ProcessHandler(RemoteVideoPlayActivity remoteVideoPlayActivity) {
            mWeakReference = new WeakReference<>(remoteVideoPlayActivity);
        }
        @Override
        public void handleMessage(Message msg) {
			Bundle updataData;	// 数据传递
			if (null == mWeakReference) {
				CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-889");
			} else {
				RemoteVideoPlayActivity mRemoteVideoPlayActivity = mWeakReference.get();
				if (null == mRemoteVideoPlayActivity) {
					CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-888");
				} else {
					updataData = msg.getData();	// 消息传递数据
					switch (msg.what) {
						case Intents.ACTION_REFRESH_VIDEO_VIEW: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.startRender(playVideoData);
							}
							break;
						}
						// 1002 marks the selected slot's bar as being dragged, which stops
						// play-time updates; 1001 ends the drag by seeking.
						case 1002: {
							mRemoteVideoPlayActivity.getPlayVideoData(
									mRemoteVideoPlayActivity.mCurrPosition).setDragingTimeBar(true);
							break;
						}
						case 1001: {
							mRemoteVideoPlayActivity.dragStopToPlay(mRemoteVideoPlayActivity.mCurrPosition);
							break;
						}
						case Intents.ACTION_SEARCH_DAY_DONE: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.searchDayDetail(playVideoData);
							}
							break;
						}
						case Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST: {
							mRemoteVideoPlayActivity.searchPlayTimeByChannel(msg.arg1);
							break;
						}
						case Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.progressPlaySuccessful(playVideoData);
							}
							break;
						}
						case Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.progressPlayFail(playVideoData);
							}
							break;
						}
						case Intents.NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.progressManyOpteration(playVideoData);
							}
							break;
						}
						case Intents.ACTION_REFRESH_PLAYBACKTIME_BARS: {
							mRemoteVideoPlayActivity.startTimeBarRefresh(msg.arg1); // 录像时间轴刷新
							break;
						}
						// A failed start resets the slot completely and shows the connect-fail
						// toast.
						case Intents.ACTION_REFRESH_PLAY_FAIL: {
							mRemoteVideoPlayActivity.stopPlayVideoView(msg.arg1, false, true, true);
							mRemoteVideoPlayActivity.showToast(R.string.connect_fail);
							break;
						}
						// arg1 is the pressed button's tag; the current mode picks snapshot or
						// record for the slot it maps to.
						case Intents.ACTION_SNAPSHOT_PICTURE: {
							int pos = mRemoteVideoPlayActivity.getOperationPos(msg.arg1);
							if (0 == mRemoteVideoPlayActivity.isShowBarType) {
								mRemoteVideoPlayActivity.saveSnapshot(pos); // 截屏
							} else if (1 == mRemoteVideoPlayActivity.isShowBarType) {
								mRemoteVideoPlayActivity.changeRecordState(pos, true); // 开始或者停止录像
							}
							break;
						}
						case Intents.ACTION_USER_NO_RIGHT: {
							mRemoteVideoPlayActivity.showToast(R.string.msg_no_authority);
							break;
						}
						case Intents.ACTION_USE_CHANNEL_NO_RIGHT:{
							mRemoteVideoPlayActivity.showToast(R.string.channel_authority_limited);
							break;
						}
						case Intents.ADD_DEV_CON_FAIL: {
							mRemoteVideoPlayActivity.showToast(R.string.connect_fail);
							break;
						}
						case Intents.ACTION_SNAPSHOT_ALL_FINISH: {
							mRemoteVideoPlayActivity.showToast(R.string.msg_screenshot_save_succeed);
							break;
						}
						case Intents.ACTION_RESET_DEFAULT_TIME_BAR: {
							mRemoteVideoPlayActivity.buildTimeBar(msg.arg1,
									mRemoteVideoPlayActivity.mNormalScreenWidth,
									mRemoteVideoPlayActivity.mNormalScreenHeight, false);
							break;
						}
						case Intents.ACTION_REFRESH_TIME_BAR: {
							mRemoteVideoPlayActivity.refreshSelectVideoTimeBar(msg.getData()
									.getLong("timestamp"), msg.arg1); // 刷新时间轴
							break;
						}
						case Intents.ACTION_RESET_PROGRESSDRAG: {
							mRemoteVideoPlayActivity.resetProgreeDrag(msg.arg1);
							break;
						}
						case Intents.ACTION_RESTORE_DATA: {
							mRemoteVideoPlayActivity.restoreLiveStatus();
							mRemoteVideoPlayActivity.setSelectedVideoViewsBGColor();
							break;
						}
						case Intents.ACTION_HIDE_VIDEO_VIEW: {
							mRemoteVideoPlayActivity.removeLiveAnimAndView(msg.arg1, 0);
							break;
						}
						// arg1 0 passes a LinearLayout whose first child is an ImageView; any
						// other value passes the ImageView itself with the drawable id in arg2.
						case Intents.REFRASH_BUTTON_BACKGROUND: {
							if (msg.arg1 == 0) {
								LinearLayout linearLayout = (LinearLayout) msg.obj;
								linearLayout.setClickable(true);
								ImageView iv = (ImageView) linearLayout.getChildAt(0);
								linearLayout.setBackgroundResource(R.drawable.imagebutton);
								iv.setVisibility(View.VISIBLE);
							} else {
								ImageView iv = (ImageView) msg.obj;
								iv.setBackgroundResource(R.drawable.imagebutton);
								iv.setImageResource(msg.arg2);
							}
							break;
						}
						case Intents.ACTION_REFRESH_TIME_BAR_INFO: {
							mRemoteVideoPlayActivity.mCalendarProgressBar.invalidate(); // 时间轴刷新
							mRemoteVideoPlayActivity.mShowTimeProgressBar.invalidate();
							break;
						}
						// Relay stop from the countdown; isRelayMode comes from the bundle and
						// defaults to false.
						case Intents.ACTION_STOP_SHANYUN_RELAYMODE_VIDEO: {
							boolean isRelayMode = false;
							if (null != updataData) {
								isRelayMode = updataData.getBoolean("isRelayMode");
							}
							mRemoteVideoPlayActivity.stopLivePlay(msg.arg1, false, isRelayMode);
							break;
						}
						// arg1 is the device id and arg2 the channel; data and flag come from the
						// bundle, both -1 by default.
						case Intents.ACTION_CHANGE_INFORMATION_BAR_STATUS: {
							Bundle bundle = msg.getData();
							int data = bundle.getInt("data", -1);
							long flag = bundle.getLong("flag", -1);
							mRemoteVideoPlayActivity.setInformationBar(msg.arg1, msg.arg2, data,
									flag);
							break;
						}
						case Intents.GOBACK_TO_MAINMENU: {
							if (null != mRemoteVideoPlayActivity.resideMenu) {
								mRemoteVideoPlayActivity.resideMenu.openMenu(R.drawable.menu_live);
							}
							break;
						}
						default:
							break;
					}

				}
			}
        }
    }
    //endregion
}
