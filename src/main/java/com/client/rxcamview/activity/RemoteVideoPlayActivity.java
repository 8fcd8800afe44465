package com.client.rxcamview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.MultiViewLayout;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.customwidget.VideoViewerLayoutGroup;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.layouteffect.LayoutEffectManager;
import com.client.rxcamview.mediamanager.PlaybackVideoViewerManager;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.timebar.CalendarProgressBar;
import com.client.rxcamview.timebar.ShowTimeProgressBar;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.timebar.VideoOneDayInfo;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Fragment that plays recorded video from remote devices in a grid of windows. It provides
 * per-window playback controls, a zoomable day time bar and video aspect modes.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {

	private final static String TAG = RemoteVideoPlayActivity.class
			.getSimpleName();
	
	/**
	 * This flag is static, so it is shared by every instance.
	 */
	public static boolean isOnLine = false;
	
	private LinearLayout progressLayout;
	
	private boolean isOnPauseBackground = false;
	private boolean isOpenAudio = false;
	private boolean isPlaybackToStop = true;
	private boolean isFullScreen = false;
	private boolean isSync = false;
	private int countPlay = 0;
	private int countSyncPlay = 0;
	private long pushPlayTime = 0L;
	private final int FLING_MIN_DISTANCE = 5;
	private int isShowBarType = -1;
	private boolean isOnSnapShotAll = false;
	private SCDevice mScDevice = null;
	private boolean isPush = false;
	private boolean isSetTimeBarWidth = false;
	private Calendar mCurrCalendar = Calendar.getInstance();
	private Date mCurrDate = new Date();
	private Timer relayStopTimer = new Timer();
	private boolean isRegister = false;
	private boolean isStopThread = true;
	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

	private DBhelper mDBhelper;
	private DataUpdater mDataUpdater;
	private DevicesManager mDevManager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	private TimerTaskManager mTimerTaskManager;
	private Bundle playVideoBundle;
	private String videopath;
	private float mRawX;

	//*******************************************************video view********************************************************
	/**
	 * 主界面View
	 */
	private View parentView;
	private ViewGroup container;
	private LayoutInflater inflater;
	private LinearLayout mPlaybackMenuTopLandLayout;
	private LinearLayout mPlaybackScreenLayout; //回放布局界面

	/**
	 * 弹出框
	 */
	private ResideMenu resideMenu;
	private TextView showChannelInfoText;
	private TextView playbackSpeedText;
	
	/**
	 * 播放图标
	 */
	private ButtonIcon mStopBtn;
	private ButtonIcon mPauseBtn;
	private ButtonIcon mSlowBtn;
	private ButtonIcon mFastBtn;
	private ButtonIcon mStepBtn;
	private ButtonIcon mSoundBtn;
	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mRecordBtn;
	private ButtonIcon mToolArrowLeftBtn;
	private ButtonIcon mToolArrowRightBtn;

	/**
	 * 时间刻度条
	 */
	private TimeBarUtil mTimeBarUtil;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private CalendarProgressBar mCalendarProgressBar;
	private LinearLayout mTimeBarLayout;
	
	/**
	 *视频图片展示框
	 */
	private VideoViewerLayoutGroup mLiveViewPager;
	private FrameLayout mLiveViewPagerLayout;
	private FrameLayout progressbarInnerFrameLayout;
	private LayoutInflater mInflater;
	private LayoutEffectManager mLayoutEffectManager;
	
	//*******************************************************video view********************************************************

	private static final int MAX_COUNT = 4;

	private Handler mLiveHandler = null;
	private List<MultiViewLayout> mPageViews;
	private int oldPage = 0;
	private int oldShowViews = 4; //原始的通道的个数
	private int showViews = 4; //当前的通道的个数
	private int mPages = 1; //当前页数
	private int mTotalViews = 4;
	private int mOldCurrPosition = 0;
	private int mCurrPosition = 0;
	private int mCurrPageIndex = 0;
	private int mSelVideosNum = -1; 
	private int allWindowCount = 48;
	private int mNormalScreenWidth;
	private int mNormalScreenHeight;
	private ButtonIcon mReduceBtn,mScaleBtn,mListBtn,mVideoScaleBtn;
	private ButtonBGTextFlat mSixteenNineBtn,mFourThreeBtn,mStretchBtn,mOriginBtn;
	private ViewPager mToolBarViewPager;
	View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// requestCode 2 is sent both as an extra and as the result code, so the returned
			// result can be matched to this request.
			isPlaybackToStop = false;
			int requestCode = 2;
			Intent it = new Intent(getActivity(), RemotePlaybackSelChannelActivity.class);
			Bundle data = new Bundle();
			data.putInt("requestCode", requestCode);
			it.putExtras(data);
			startActivityForResult(it,requestCode);
		}
	};
	
	View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int position = 0;
			// Only ACTION_DOWN selects the window. Returning false leaves the event unconsumed, so
			// the click listener still fires.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// The view tag must be an Integer; a missing tag fails on unboxing.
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
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayVideoData pvd = getPlayVideoData(mCurrPosition);
			
			// Every button here, including zoom and toolbar arrows, does nothing while the current
			// window has no PlayVideoData.
			if(pvd == null) {
				return;
			}
			if(v.getId() == R.id.playback_stop_btn) {
				
				// A window that is stopped in relay mode ignores stop and pause; it is restarted
				// through the refresh button instead.
				if(checkCurrPageVideoViewIsRelayModeStop(mCurrPosition)) {
					return ;
				}
				
				// The window is stopped first and then its timer is cancelled.
				clickStopPlayVideo(false, mCurrPosition);
				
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
				
				// false steps the speed down and true steps it up; the returned label is shown as
				// is.
				String strSpeed = videoPlayFF(false);
				playbackSpeedText.setText(strSpeed);
				setCurrPauseIcon();
			} else if(v.getId() == R.id.playback_play_fast_btn) {//快放
				
				String strSpeed = videoPlayFF(true);
				playbackSpeedText.setText(strSpeed);
				setCurrPauseIcon();
			} else if(v.getId() == R.id.playstep_btn) {//单帧回放
				
				int res = playSingleFrame();
				
				// A result of 1 means single-frame mode was entered, so the pause button now shows
				// the play icon.
				if(res == 1) {
					mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
					playbackSpeedText.setText(R.string.msg_sing_fram);
				}
			} else if(v.getId() == R.id.device_arrow_left_btn) {//左工具栏 
				mToolBarViewPager.setCurrentItem(0);
			} else if(v.getId() == R.id.device_arrow_right_btn) {//右工具栏
				mToolBarViewPager.setCurrentItem(1);
			} else if(v.getId() == R.id.scale_button) {
				// 放大
				mTimeBarUtil.init(mTimeBarUtil.getPreviousType()); 
				buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight,true);
				
				// 设置新一轮的滚动条到当前时间
				long StartTimeToSelectTime = mTimeBarUtil.getSelectTime().getTimeInMillis() -
												mTimeBarUtil.getStartTime().getTimeInMillis();
				mTimeBarHorizontalScrollView.setRefresh( true);
				mTimeBarHorizontalScrollView.scrollTo((int) ((StartTimeToSelectTime / 1000) * mTimeBarUtil.getOneSecWidth()) , 0);
			} else if(v.getId() == R.id.reduce_button) {
				// 缩小
				mTimeBarUtil.init(mTimeBarUtil.getNextType()); 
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
			 
			        VideoViewerLayout vvl = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
                    vvl.getVideoViewer().getGLView().getRenderer().setType(0);
                    
                }
			    // Only the chosen mode's button gets the selected colour; the other three are
			    // reset.
			    mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
			    mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			    mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			    mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if(v.getId() == R.id.playback_video_origin) {
			    //原始
                for (int i = 0; i < 4; i++) {
                    
                    VideoViewerLayout vvl = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
                    vvl.getVideoViewer().getGLView().getRenderer().setType(1);
                    
                }
                mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if(v.getId() == R.id.playback_video_four_three) {
			    //4:3
                for (int i = 0; i < 4; i++) {
                    
                    VideoViewerLayout vvl = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
                    vvl.getVideoViewer().getGLView().getRenderer().setType(2);
                    
                }
                mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if(v.getId() == R.id.playback_video_sixteen_nine) {
			    //16:9
                for (int i = 0; i < 4; i++) {
                    
                    VideoViewerLayout vvl = (VideoViewerLayout)mDragGridViewAdapter.getItem(i);
                    vvl.getVideoViewer().getGLView().getRenderer().setType(3);
                    
                }
                mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
			}
			
			// Runs after every branch, but not after the early returns above, so ignored clicks do
			// not restart the icon-hide delay.
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};
	
	/**
	 * Despite the name this is milliseconds: 86,399 s × 1000, i.e. 23:59:59 counted from midnight,
	 * one second short of a full day.
	 */
	private final int totalSeconds = 86399000;
	
	/**
	 * Speeds are indexed by a window's play speed index; index 4 holds 1, the normal rate.
	 * itemPositionClick only unmutes when that index is 4, so the 1 must stay at index 4 if
	 * entries are added.
	 */
	private int[] playSpeeds = {-16,-8,-4,-2,1,2,4,8,16};
	
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();
	
	private LinearLayout mPlaybackToolBarLayout;
    private RelativeLayout mPlaybackMenuLandLayout;
    
    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {

        @Override
        public void itemsCountChange(int newCounts) {
            mCurrPosition = newCounts;
        }
        
        @Override
        public void itemPositionClick(int position) {
            mOldCurrPosition = mCurrPosition;//原来的位置                        
            mLiveViewPager.getCurrentItem();
            mCurrPageIndex =  mLiveViewPager.getCurrPageIndex();//当前页
       
            mCurrPosition = position;//当前点击的位置
            
            setSelectedVideoViewsBGColor();
            
            //设置图标
            setChannelMsg(mCurrPosition);  
            setCurrPauseIcon();
            
            // Re-selecting the same window leaves the audio as it is and only rebuilds the time
            // bar.
            if(mOldCurrPosition != mCurrPosition) {
                // Both positions index mPlayVideoDataList directly, so the list needs an entry for
                // every window position or get() throws.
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
                if(pvd.isUsed()) {
                    mStartDate.set(Calendar.YEAR, pvd.getYear());
                    // Calendar.MONTH is zero-based while the stored month is one-based, e.g. a
                    // stored 3 becomes 2 (March).
                    mStartDate.set(Calendar.MONTH, pvd.getMonth() - 1);
                    mStartDate.set(Calendar.DAY_OF_MONTH, pvd.getDay());               
                }
                mTimeBarUtil.setStartDate(mStartDate);
                
                buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight,pvd.isUsed());
                
            } else {             
                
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

    View.OnClickListener onLiveRefreshBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            int position = getRefreshBtnPos(tag);
            refreshRelayModeVideo(position);
        }
    };

    View.OnTouchListener onLiveRefreshBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // Selecting the window on touch-down makes it current before the click listener
                // refreshes it.
                int tag = (Integer) v.getTag();
                int position = getRefreshBtnPos(tag);
                onDragMultiViewListener.itemPositionClick(position);
            }
            return false;
        }
    };
}
