package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.customwidget.VideoViewerLayoutGroup;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.timebar.ShowTimeProgressBar;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.timebar.VideoOneDayInfo;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.RalayStopTimerTask;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class RemoteVideoPlayActivity extends AppBaseFragment {

    private View parentView;
    private LayoutInflater inflater; 
    private ViewGroup container; 
    private VideoViewerLayoutGroup mLiveViewPager;
    /**
     * This flag is static, so it is shared by all instances. startRender ignores frames until it
     * is true, and onDestroy clears it.
     */
    public static boolean isOnLine = false;// 在线
    private boolean isOnPauseBackground = false;//在后台
    private boolean isOpenAudio = false;//是否开启音频
    private boolean isPlaybackToStop = true;
    private boolean isSync = false;//回放是否同步
    
    private ResideMenu resideMenu;
    private Handler mLiveHandler;
    private SCDevice mScDevice;
    private Calendar mCurrCalendar;//显示在屏上的当前时间日历，常用于刷新时间条进度
	private Date mCurrDate;
	private int[] playSpeeds;
    private int mCurrPageIndex;//当前视频播放组视图索引
    private int mCurrPosition;
    private int showViews;
    private ButtonIcon mPauseBtn;
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private TextView showChannelInfoText;
    private TextView playbackSpeedText;
    private TimerTaskManager mTimerTaskManager;
    private Timer relayStopTimer;
    private int mNormalScreenWidth;
    private int mNormalScreenHeight;
	private List<VideoOneDayInfo> mVideoOneDayInfoList;
	private DragGridViewAdapter mDragGridViewAdapter;
	private DevicesManager mDevManager;// 设备管理
	int mViewPageWidthPort;
	int mViewPageWidthLand;

	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;
    //-----------平台回放进度---------------
    private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
    private ShowTimeProgressBar mShowTimeProgressBar;
    private TimeBarUtil mTimeBarUtil;
	
    //---------------------------------------------------

    /** 头部控制器 */
    private void initHeadListener() {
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
    	isPlaybackToStop = false;//跳转回放观察用
		boolean flag = true;
		int req = 4;
		Intent remotePlaybackSelChannelIntent = new Intent(this.getActivity(), RemotePlaybackSelChannelActivity.class);
		Bundle bundle = new Bundle();
		// The flag is always true, so fetchDevice is always 1. The same request code 4 is sent in
		// the extras and used for the result.
		bundle.putInt("fetchDevice", flag ? 1 : 0);
		bundle.putInt("requestCode", req);
		remotePlaybackSelChannelIntent.putExtras(bundle);
		startActivityForResult(remotePlaybackSelChannelIntent, req);
	}
    
    //---------------------------------------------------
    public void resetProgreeDrag(int position){
    	PlayVideoData playVideoData = getPlayVideoData(position);
    	playVideoData.setProgressDrag(false);
    	playVideoData.setProgressDragRun(false);
    }
    
    private void progressPlaySuccessful(PlayVideoData object){
    	int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
        if(position != -1){
        	PlayVideoData playVideoData = getPlayVideoData(position);
        	// Only the first success report for a used view acts, so repeated reports do not
        	// refresh the viewer or channel text again.
        	if(playVideoData.isUsed() && !playVideoData.isPlaySuccessful()){
        		
        		playVideoData.setPlaySuccessful(true);
        		if(playVideoData != null){
        			if(position == mCurrPosition){
        				onDragMultiViewListener.itemPositionClick(position);
        			}
        			VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
        			videoViewerLayout.getVideoViewer().playRefresh(object.getDvrId(), object.getChannel(), "");
        		}
        	    
        	    EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        	    String devName = dev != null ? dev.getDeviceName() : null;
        	    
        	    // The channel label is only set when the device is found and has a non-empty name.
        	    if(devName != null && !devName.equals("")){
        	    	if(playVideoData.isUsed()){
            		
            		StringBuffer currPlayText = new StringBuffer();
                    int AnalogChNum = 0;
                    if (dev.getLoginRsp() != null) {
                        // The analog channel count is read only for device type 6. Other types
                        // pass 0.
                        if (AppUtil.getDeviceType(dev) == 6) {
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
    	long i = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime()
                .getTimeInMillis();
    	mTimeBarHorizontalScrollView.setRefresh(true);
    	// Only whole seconds count toward the scroll offset: a 90,500 ms gap with a one-second
    	// width of 3 scrolls to 90 × 3 = 270.
    	int moveToX = (int) (((i / 1000) * mTimeBarUtil.getOneSecWidth()));
    	mTimeBarHorizontalScrollView.scrollTo(moveToX, 0);
    	mShowTimeProgressBar.invalidate();
    }
    
    private void refreshSelectVideoTimeBar(long timestamp,int position) {
    	
    	if(position == mCurrPosition){
    		PlayVideoData playVideoData = getPlayVideoData(position);
        	if(playVideoData != null){
        		if(!playVideoData.isDragingTimeBar()){
        			// The incoming timestamp is divided by 1000 before it reaches Date, which
        			// takes milliseconds, so it arrives in microseconds; for example,
        			// 1,700,000,000,000,000 becomes 1,700,000,000,000 ms.
        			mCurrDate.setTime(timestamp / 1000);
        			mCurrCalendar.setTime(mCurrDate);
        			Calendar calendar = Calendar.getInstance();
        			calendar.set(mCurrCalendar.get(Calendar.YEAR), mCurrCalendar.get(Calendar.MONTH),//月是从0开始的，1表示2月。
        					mCurrCalendar.get(Calendar.DAY_OF_MONTH), mCurrCalendar.get(Calendar.HOUR_OF_DAY),
        					mCurrCalendar.get(Calendar.MINUTE), mCurrCalendar.get(Calendar.SECOND));
    				long currTime = calendar.getTimeInMillis();//计划播放时间
    				long vaule = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis() - currTime);//vaule 小于500毫秒不同步
    				// The time bar only follows playback when the gap is over 500 ms and at most
    				// 86,399,000 ms, one day less one second, and the selected time is still
    				// before the stop calendar. Larger gaps and positions past the stop time leave
    				// the bar where it is.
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
    	if(isSync){
    		int i = 0;
    		PlayVideoData playVideoData = null;
    		// In sync mode every used and played slot among the first four is seeked first, then
    		// the sync session is restarted, then each of them is added back to it. Keep this
    		// order so all views rejoin the session after their seek.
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
		playVideoData.setProgressDrag(true);
		playVideoData.setDragingTimeBar(false);//播放才能刷新时间
		playVideoData.setLargeTimeCount(0);
		playVideoData.setPlayCount(90);
		if (playVideoData.isUsed()) {
			// The hour, minute and second are read from the time bar now, before the thread
			// starts, so later drags cannot change this seek. The date comes from the view's own
			// data, and the seek always ends at 23:59:59.
			Calendar calendar = mTimeBarUtil.getSelectTime();
			final int hour = calendar.get(Calendar.HOUR_OF_DAY);
			final int min = calendar.get(Calendar.MINUTE);
			final int sec = calendar.get(Calendar.SECOND);
			
			// The seek runs off the calling thread so the device call does not block it.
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
    
    /**
     * In sync mode, playSingleFrameSync is sent once, before the first per-view single-frame call.
     */
    public int playSingleFrame(){//有视图被单帧播放时返回1，否则返回0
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
    
    /**
     * This returns 0 when the slot is empty, not played or unused. Otherwise it steps that view
     * one frame and marks it paused.
     */
    private int playSingleFrame(int currPosition){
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
    	
    	PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(), object.getChannel(), object.getFlag());
        if(playVideoData != null){
        	String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
            if(mScDevice != null) {
                mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(),false);
            }
            resetMediaStatus();
            int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
            // Stopping this view, resetting the label to x1 and rebuilding its time bar leave the
            // view in its stopped state before the toast appears.
            buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight,false);
            showToast(R.string.msg_mutex_playback);
            
        }
    }
    
    public void startRender(PlayVideoData object){
    	if(!isOnLine || object == null){
    		return;
    	}
    	int view = getRenderView(object.getDvrId(), object.getChannel(), object.getFlag());
    	// Frames are handled only for views on the visible page: with mCurrPageIndex 4 and
    	// showViews 4, that is views 4 to 7.
    	if(view == -1 || view < mCurrPageIndex || view >= mCurrPageIndex + showViews){
    		return;
    	}
    	
    	final PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData != null) {
			if (view == mCurrPosition) { //当前组的才更新
				if (playVideoData.isDragingTimeBar() == false) {
					// While a progress drag is pending, only one delayed message 210 is queued per
					// drag. The ProgressDragRun flag blocks repeats until resetProgreeDrag clears
					// it.
					if (playVideoData.isProgressDrag()) {
						if (!playVideoData.isProgressDragRun()) {
							Message msg = mLiveHandler.obtainMessage();
							msg.what = 210;
							msg.arg1 = view;
							mLiveHandler.sendMessageDelayed(msg, 500);
							playVideoData.setProgressDragRun(true);
						}
					} else {
						Message msg = mLiveHandler.obtainMessage();
						msg.what = 209;
						msg.arg1 = view;
						mLiveHandler.sendMessage(msg);
					}
				}
			}
			if (playVideoData.isUsed() && playVideoData.isPlaySuccessful()) {// 再画
				VideoViewerLayout viewLay = (VideoViewerLayout) mDragGridViewAdapter
						.getItem(view);
				viewLay.videoViewerDraw();
			}
		}
    }
    
    
    /**
     * This returns the first slot matching DVR id, channel and flag, or -1 if there is none.
     */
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
        final EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(dvrId);
        EyeHomeDevice eyeHomeDevice = dev;
        // A relay stop is scheduled only for a device that uses a DDNS id, is connected through a
        // P2P relay and has no timer registered for that id yet.
        if (eyeHomeDevice != null && eyeHomeDevice.isUseDDNSid() && eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()
                && !mTimerTaskManager.isTimerTaskExist(eyeHomeDevice.getDdnsid())) {
            RalayStopTimerTask ralayTimerTask = new RalayStopTimerTask(eyeHomeDevice.getDdnsid()) {
                @Override
                public void run() {
                	String ddnsid = getDdnsid();
                    // At fire time the handler may already be null after onDestroy. The stop
                    // message is also dropped if this view is no longer the current one.
                    if (mLiveHandler != null) {
                    	if(position == mCurrPosition){
                    		Message msg = mLiveHandler.obtainMessage();
                            msg.what = 204;
                            msg.arg1 = position;
                            Bundle stopBundle = new Bundle();
                            stopBundle.putString("ddnsid", ddnsid);
                            msg.setData(stopBundle);
                            mLiveHandler.sendMessage(msg); // 通知终止转发
                       }
                    }
                }
            };
            // The delay is 600,000 ms, which is 10 minutes.
            relayStopTimer.schedule(ralayTimerTask, 600000L);
            showToast(R.string.msg_relay);
        }
    }
    
    public Handler getHandler(){
    	return mLiveHandler;
    }
    
    public String videoPlayFF(boolean isaccelerate){
    	String strSpeed = "";
    	if(isSync){
    		// The speed sent to playFFSync is the index of the last used and played view in slots
    		// 0 to 3. If none is playing it stays 0, the slowest entry in playSpeeds.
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
            
            // A step past either end leaves the stored index unchanged and only shows the end
            // label. A view in single-frame mode is resumed at that end speed.
            if (-1 < multiple && multiple < playSpeeds.length) {
                playVideoData.setPlaySpeedIndex(multiple);
                // This is skipped in sync mode because the caller sends one playFFSync for all
                // views after stepping each index.
                if(!isSync){//isSync时,控制速度由ffSync在外层执行
                	mScDevice.playFF(dvrId, channel, playSpeeds[multiple], mDevPlayBackCap);
                }
                
                if(mCurrPosition == currPosition){
        			// The third argument is 0 only for the current view at index 4 (x1) with audio
        			// open. Every other speed passes 1.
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
        	
        	playVideoData.setSingleFrame(false);
        	// Every speed except index 4 marks the view paused, and x1 clears it.
        	if(multiple != 4){
        		playVideoData.setPause(true);
        	}else{
        		playVideoData.setPause(false);
        	}
        }
        return strSpeed;
    }
    
    /**
     * Indices 0 to 8 map to speeds doubling from x1/16 to x16, with index 4 as x1. Any other index
     * gives an empty string.
     */
    private String getSpeedInfo(int multiple) {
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
    	isOnLine = false;
        
    	// This cancels relay stops still waiting. The handler is set to null just below, so a task
    	// already running sends nothing.
    	relayStopTimer.cancel();
        
        isOnPauseBackground = false;
        mLiveHandler = null;
        resideMenu = null;
        clearmVideoOneDayInfoList();
        
        mLiveViewPager.removeAllViews();
        super.onDestroy();
    }
    
    public VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId, int channel,
			int year, int month, int day) {
    	int size = mVideoOneDayInfoList.size();
		for (int i = 0; i < size; i++) {
			VideoOneDayInfo videoOneDayInfo = (VideoOneDayInfo) mVideoOneDayInfoList.get(i);
			// Entries with no hour data are skipped, so a cached but empty day returns null.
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
		// The layout is inflated again and attached straight into the cleared container. The page
		// is then restored using the width for the new orientation.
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
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	private boolean isOrientationLand(){
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
