/*
 * Plays back one recorded video file from the app's record directory through SCMediaPlayer and
 * draws its frames into an OpenGLSurfaceView, in either a portrait or a landscape layout. onCreate
 * reads the file and device details from the intent, builds the layout for the current
 * orientation, creates the player and starts playback. Player callbacks arrive through
 * DataObserver: viewUpdate draws a frame and polls the play time, and messages posted to
 * ProcessHandler update the duration, seekbar and end-of-file state on the main thread. The seek
 * listener, the refresh check and a background thread share the drag state (mSeekFlag, mCurrTime,
 * mOldTime). Orientation changes rebuild the views in place and restore them from fields.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.FixedScroller;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.OpenGLSurfaceView;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.layouteffect.LayoutEffectManager;
import com.client.rxcamview.media.SCMediaPlayer;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.CrashHandler;
import com.client.rxcamview.util.DataObserver;
import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordPlayActivity extends AppBaseActivity implements DataObserver {

    private final static String TAG = RecordPlayActivity.class.getSimpleName();
    
    /**
     * 滑动判断阈值，用于判断是否弹出显示隐藏菜单栏
     */
    private final int FLING_MIN_DISTANCE = 10;

    /**
     * 播放器具体操作
     */
    private SCMediaPlayer mSCMediaPlayer = null;
    private ButtonIcon mStepBtn;
    private ButtonIcon mSlowBtn;
    private ButtonIcon mFastBtn;
    private ButtonIcon mPlayBtn;
    private ButtonIcon mStopBtn;
    private ButtonIcon mSoundBtn;
    private ButtonIcon mSnapshotBtn;
    private ButtonIcon mVideoScaleBtn;
    private ButtonIcon mToolArrowLeftBtn;//工具栏切换图标
    private ButtonIcon mToolArrowRightBtn;//工具栏切换图标
    //播放图标
    private final boolean PLAY = true;
    /**
     * PLAY and PAUSE are both true, so setPlay(PAUSE) and setPlay(PLAY) have the same effect.
     */
    private final boolean NotPlay = false;
    //快进快退回放图标
    private final boolean PAUSE = true;

    /**
     * 是否正在播放
     */
    private boolean isPlaying;
    /**
     * 是否是快进慢放阶段
     */
    private boolean isPlayingFF = NotPlay;
    /**
     * 播放一帧
     */
    private boolean isPlaystep = NotPlay;
    /**
     * 是否是开启播放声音参数
     */
    private boolean isAudioIsOpen = NotPlay;
    /**
     * 进度条是否正在拖动参数
     */
    private boolean isDraging = NotPlay;
    /**
     * 关闭当前视频标志，用做刷新进度条
     */
    private boolean isClose = NotPlay;
    /**
     * Incremented on each onResume. A ResetPlayDataRunnable keeps running only while its captured
     * value still equals this one, so older threads exit. It is volatile so those threads see the
     * new value.
     */
    private volatile int mResetGeneration = 0;

    private String mMediaDurationText = "00:00:00";//媒体文件时间长度
    private int mMediaDuration;//媒体文件时间长度
    private float mSeekrate;//进度与时间比例
    /**
     * Last seekbar progress on the 0..10000 scale, set both by user drags and by refreshSeekBar.
     * It is also the value restored after a rotation.
     */
    private int mUserDragProgress = 0;
    private long mCurrTime;//拖动后的时间值
    private long mOldTime;//拖动前的时间值
    /**
     * Sign of the last progress change, taken as new progress minus old progress: positive after a
     * forward seek, negative after a backward one. startTimeBarRefreshThread uses it to ignore
     * stale play times until the player reaches the seek target.
     */
    private int mSeekFlag = 0;//拖动标记

    //1/16	1/8	1/4	1/2	1X	2X	4X	8X	16X
    //快放编号，0为最慢，8为最快，4为正常
    private int mPlaySpeedIndex = 4;
    private String playStateText;//播放状态
    /**
     * Raw player time from the previous refresh. Refreshes are skipped when it is unchanged, and
     * onStartTrackingTouch copies it into mOldTime.
     */
    private long mOldTimestamp;//保存时间

    // 单个视频的地址
    private String mVideoPath = "";
    //设备名称
    private String mDevName = "";
    //播放通道
    private int mChannel;
    /**
     * Holds the play-button state that mediaPlayResume reads to decide between start, resume and
     * pause.
     */
    private PlayButtonManager mPlayBtnManager = null;
    /**
     * Created in onCreate before initDevice and mediaStart, because both hand it on or post to it.
     * It is set to null in onDestroy, and every post checks for null.
     */
    private Handler mHandler = null;

    private boolean isOnPauseBackground = false;
    public OpenGLSurfaceView mGLView;
    /**
     * Start and end of the file's time range from getLocalRange. times[0] is the origin for all
     * progress and seek arithmetic, and both stay 0 until a successful start fills them.
     */
    long times[] = new long[2];
    private DataUpdater mDataUpdater;

    /**
     * True while the aspect-ratio row replaces the seekbar row in portrait; toggled by the
     * video-scale button.
     */
    private boolean isShowBtn = false;

    private LayoutEffectManager mLayoutEffectManager;
    /**
     * These four sizes are written by the global-layout listeners each time the video container is
     * laid out.
     */
    int mViewWidthPort=0;
    int mViewHeightPort = 0;
    int mViewWidthLand = 0;
    int mViewHeightLand = 0;

    private FrameLayout mGLViewLayout;   //视频显示的视图
    private LinearLayout mRecordplayScreenLayout;   //视频比例调节
    private ButtonBGTextFlat mStretchBtn;   //视频调节比例按钮  拉伸
    private ButtonBGTextFlat mOriginBtn;   //视频调节比例按钮  原始
    private ButtonBGTextFlat mFourThreeBtn;    //视频调节比例按钮  4:3
    private ButtonBGTextFlat mSixteenNineBtn;    //视频调节比例按钮  16:9
    private LinearLayout mVideoPlaySeekBarLayout;   //进度条

    /**
     * Buttons in display order. The first five fill the first pager page in portrait; the order
     * set in initView decides which buttons land on the second page.
     */
    private List<ButtonIcon> toolLayoutsList = new ArrayList<ButtonIcon>();   //播放工具集合
    private LinearLayout mToolBarLayout;   //工具条
    private ArrayList<View> viewList = new ArrayList<View>();   //Viewpager 集合
    private ViewPager mToolBarViewPager;

    private RelativeLayout mMenuLandLayout;//横屏下显示隐藏的布局
    private LinearLayout mTopMenuLandLayout;   //横屏下上菜单栏布局
    private LinearLayout mBottomMenuLandLayout;   //横屏下下菜单栏布局


    private TextView mProgressTimeTextView;   //播放进度时间
    private TextView mDurationTextView;   //播放总时间
    private TextView mLocalPlayStateTextView;   //播放状态
    private SeekBar mSeekbar;   //播放进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //全屏属性
        if(isOrientationLand()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        }
        setContentView(R.layout.videoplay);
        
        mGLView = new OpenGLSurfaceView(this);
        mGLView.setConSume(true);
        // Fullscreen is set only in landscape; portrait keeps the status bar.
        mGLView.setRenderDevice(0, 0);
        
        initData();
        
        if (isOrientationPort()) {
            initPortraitView();
        }
        if (isOrientationLand()) {
            initLandscapeView();
        }

        mHandler = new ProcessHandler(this);
        initDevice();
        // 播放初始化
        mediaStart();
        //初始屏幕调节按钮状态
        mGLView.getRenderer().setType(Intents.LIVE_VIDEOSCALE_STRETCH);
    }
    /**
     * Missing extras leave mVideoPath and mDevName at "" and mChannel at 0, and playback then
     * targets the bare record directory.
     */
    private void initData() {
        mPlayBtnManager = new PlayButtonManager();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                mVideoPath = bundle.getString("videopath");
                mDevName = bundle.getString("devicename");
                mChannel = bundle.getInt("channel");
            }
        }
    }
    /**
     * Creates the player only once and wires it to the shared DataUpdater, which later delivers
     * frame and info callbacks to this activity. LayoutEffectManager receives mHandler, so this
     * call must follow the handler's creation.
     */
    private void initDevice() {
        //初始化播放端
        SCDevice.getInstance().init();
        if (mSCMediaPlayer == null) {
            mSCMediaPlayer = new SCMediaPlayer();
            if (mDataUpdater == null) {
                mDataUpdater = DataUpdater.getInstance();
            }
            mSCMediaPlayer.setDataUpdater(mDataUpdater);
        }
        //初始化动画类
        if (mLayoutEffectManager == null) {
            mLayoutEffectManager = new LayoutEffectManager();
            mLayoutEffectManager.init(mHandler, this);
        }
    }
    
    private float mRawX;//保存按下时的X轴数值
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mRawX = ev.getX();//记录按下位置的X轴数值
            break;
        case MotionEvent.ACTION_UP:
            int nX = (int)ev.getX();
            int nY = (int)ev.getY();
            // Only horizontal movement is measured; a vertical swipe still counts as a tap.
            if(Math.abs(nX - mRawX) < FLING_MIN_DISTANCE && isOrientationLand()){//当前位置与之前位置没有滑动操作
                if(mMenuLandLayout.isShown()){//若当前显示
                    
                    Rect frameSeekbar = new Rect() ;
                    Rect frameBottom = new Rect() ;
                    mTopMenuLandLayout.getHitRect(frameSeekbar);//获取当前seekbar区域大小
                    mBottomMenuLandLayout.getHitRect(frameBottom);//获取当前底部区域大小
                    
                    if(!frameSeekbar.contains(nX, nY) 
                        && !frameBottom.contains(nX, nY)){//点击顶部和底部区域的都不隐藏
                        mMenuLandLayout.setVisibility(View.GONE);//隐藏     
                    }
                    
                }else{//否则只有当前没有滑动操作且不显示才处理显示操作
                    mMenuLandLayout.setVisibility(View.VISIBLE);//显示   
                }
            }   
            break;
        default:
            break;
        }   
        return super.dispatchTouchEvent(ev);        
    }
    
    /**
     * 竖屏界面显示【播放视频窗口+工具按钮+视频调播按钮+屏幕比例调播按钮】
     */
    private void initPortraitView() {
        mGLViewLayout = (FrameLayout) this.findViewById(R.id.videoplay_view);
        mVideoPlaySeekBarLayout = (LinearLayout) this.findViewById(R.id.videoplay_seekbar);
        mRecordplayScreenLayout = (LinearLayout) this.findViewById(R.id.recordplay_screen_tool_layout);
        mStretchBtn = (ButtonBGTextFlat) this.findViewById(R.id.recordplay_video_stretch);
        mStretchBtn.setOnClickListener(onClickListener);
        mOriginBtn = (ButtonBGTextFlat) this.findViewById(R.id.recordplay_video_origin);
        mOriginBtn.setOnClickListener(onClickListener);
        mFourThreeBtn = (ButtonBGTextFlat) this.findViewById(R.id.recordplay_video_four_three);
        mFourThreeBtn.setOnClickListener(onClickListener);
        mSixteenNineBtn = (ButtonBGTextFlat) this.findViewById(R.id.recordplay_video_sixteen_nine);
        mSixteenNineBtn.setOnClickListener(onClickListener);
        
        //获取layout实际大小字段
        ViewTreeObserver vto = mGLViewLayout.getViewTreeObserver();
        // The listener runs on every layout pass, so the stored sizes follow later changes such as
        // the seekbar row and the ratio row swapping.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewWidthPort = mGLViewLayout.getMeasuredWidth();//获取实际大小字段 
                mViewHeightPort = mGLViewLayout.getMeasuredHeight();
            }
        });
        // The single mGLView instance is moved between containers. onConfigurationChanged detaches
        // it first, because addView requires the view to have no parent.
        mGLViewLayout.addView(mGLView);
        // 初始视频相关的按钮
        initView();
        // 初始化头部
        initHeadListener();
    }
    
    /**
     * 按钮事件【竖屏，横屏：有所区别】
     */
    private void initView() {
        mToolBarLayout = (LinearLayout)this.findViewById(R.id.videoplay_menu);
        toolLayoutsList.clear();
        
        mSlowBtn = (ButtonIcon) this.findViewById(R.id.playslow_btn);
        mSlowBtn.setOnClickListener(onClickListener);
        mStopBtn = (ButtonIcon) this.findViewById(R.id.playstop_btn);
        mStopBtn.setOnClickListener(onClickListener);
        mPlayBtn = (ButtonIcon) this.findViewById(R.id.playplay_btn);
        mPlayBtn.setOnClickListener(onClickListener);
        mFastBtn = (ButtonIcon) this.findViewById(R.id.playfast_btn);
        mFastBtn.setOnClickListener(onClickListener);
        mStepBtn = (ButtonIcon) this.findViewById(R.id.playstep_btn);
        mStepBtn.setOnClickListener(onClickListener);
        mSoundBtn = (ButtonIcon) this.findViewById(R.id.sound_btn);
        mSoundBtn.setOnClickListener(onClickListener);
        mSnapshotBtn = (ButtonIcon) this.findViewById(R.id.snapshot_btn);
        mSnapshotBtn.setOnClickListener(onClickListener);
        
        if (isOrientationPort()) {
            //竖屏
            mToolArrowLeftBtn = (ButtonIcon) this.findViewById(R.id.device_arrow_left_btn);
            mToolArrowLeftBtn.setOnClickListener(onClickListener);
            mToolArrowRightBtn = (ButtonIcon) this.findViewById(R.id.device_arrow_right_btn);
            mToolArrowRightBtn.setOnClickListener(onClickListener);
            mVideoScaleBtn = (ButtonIcon) this.findViewById(R.id.recordplay_videoscale_btn);
            mVideoScaleBtn.setOnClickListener(onClickListener);
        }
        
        //设置图标层
        toolLayoutsList.add(mPlayBtn);
        toolLayoutsList.add(mStopBtn);
        toolLayoutsList.add(mSlowBtn);
        toolLayoutsList.add(mFastBtn);
        toolLayoutsList.add(mStepBtn);
        toolLayoutsList.add(mSnapshotBtn);
        toolLayoutsList.add(mSoundBtn);
        if(isOrientationPort()){//竖屏时才添加显示屏幕调节按钮
            toolLayoutsList.add(mVideoScaleBtn);
        }
        
        // Empties the bar so that rebuilding after a rotation does not stack the new content on
        // old children.
        mToolBarLayout.removeAllViews();
        int playToolBarSize = toolLayoutsList.size();//播放Bar中图标数量
        
        if (isOrientationPort()) {
            //竖屏
            viewList.clear();
            mToolBarViewPager = new ViewPager(this);
            
            // Swaps the ViewPager's private scroller for FixedScroller through reflection so page
            // changes use the accelerate-decelerate interpolator. If the field cannot be found or
            // set, the exceptions are ignored and the default scroller stays.
            try {
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
                FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(), sInterpolator);
                mScroller.set(mToolBarViewPager, scroller);
            } catch (NoSuchFieldException e) {
                
            } catch (IllegalArgumentException e) {
                
            } catch (IllegalAccessException e) {
                
            }
            
            android.view.ViewGroup.LayoutParams layoutparams = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout view1 = new LinearLayout(this);
            view1.setLayoutParams(layoutparams);
            LinearLayout view2 = new LinearLayout(this);
            view2.setLayoutParams(layoutparams);
            viewList.add(view1);
            viewList.add(view2);
            
            // Page one always gets the first five buttons (play, stop, slow, fast, step). The
            // portrait list has eight entries, so the loop index stays in range.
            for (int i = 0; i < 5; i++) {
                ButtonIcon btn = toolLayoutsList.get(i);
                btn.setVisibility(View.VISIBLE);
                view1.addView(btn);
            }
            if (playToolBarSize > 5) {
                mToolArrowRightBtn.setVisibility(View.VISIBLE);
                view1.addView(mToolArrowRightBtn);
            }
            
            if(playToolBarSize > 5){//超过5项
                mToolArrowLeftBtn.setVisibility(View.VISIBLE);
                view2.addView(mToolArrowLeftBtn);
                for (int i = 5; i < playToolBarSize; i++) {
                    ButtonIcon btn = toolLayoutsList.get(i);
                    btn.setVisibility(View.VISIBLE);
                    view2.addView(btn);
                }
                
                // Pads page two so its items keep the same width as page one. With eight buttons,
                // page two holds the left arrow, three buttons and 5 - 3 = 2 empty weight-1
                // layouts, six slots in all, matching page one's five buttons plus the right
                // arrow.
                int size2 = playToolBarSize - 5;
                if (size2 > 0) {
                    for (int i = 0; i < 5 - size2; i++) {
                        LinearLayout vLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        vLayout.setLayoutParams(layoutparams2);
                        view2.addView(vLayout);
                    }
                }
            }
            
            // The adapter serves the two fixed pages from viewList. instantiateItem and
            // destroyItem only attach the page to the pager and detach it, so each page keeps its
            // buttons between swipes.
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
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
            
            mToolBarLayout.addView(this.mToolBarViewPager);
        } else {
            //横屏 [底部图标命令显示是平铺显示的]
            mToolBarLayout.setVisibility(View.VISIBLE);
            for(int i=0;i<playToolBarSize;i++){
                ButtonIcon btn = toolLayoutsList.get(i);
                btn.setVisibility(View.VISIBLE);
                mToolBarLayout.addView(btn);
            }
        }
        //进度条进行显示
        mProgressTimeTextView = (TextView) this.findViewById(R.id.localplay_progresstime_text);

        mDurationTextView = (TextView) this.findViewById(R.id.localplay_duration_text);
        
        mLocalPlayStateTextView = (TextView) this.findViewById(R.id.localplay_state_text);

        mSeekbar = (SeekBar) this.findViewById(R.id.localplayseekbar);
        mSeekbar.setOnSeekBarChangeListener(seekBarListener);

        // Must run after the seekbar and texts above are found, since it writes into the newly
        // inflated views.
        restoreOrientChangeStates();
    }

    /**
     * 横屏界面显示（播放屏幕界面+工具按钮）
     */
    private void initLandscapeView() {
        //横屏下显示隐藏布局
        mMenuLandLayout = (RelativeLayout)this.findViewById(R.id.menu_layout);
        //顶部显示隐藏布局【seekbar】
        mTopMenuLandLayout = (LinearLayout)this.findViewById(R.id.top_menu_layout);
        
        mBottomMenuLandLayout = (LinearLayout)this.findViewById(R.id.videoplay_menu);

        mGLViewLayout = (FrameLayout) this.findViewById(R.id.videoplay_view);
        
        //获取layout实际大小字段[横屏]
        ViewTreeObserver vto = mGLViewLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewWidthLand = mGLViewLayout.getMeasuredWidth();//获取实际大小字段 
                mViewHeightLand = mGLViewLayout.getMeasuredHeight();
            }
        });
        mGLViewLayout.addView(mGLView);
        // 初始视频相关的按钮
        initView();
    }

    /**
     * Reapplies the state kept in fields to freshly inflated views after a rotation: seekbar
     * progress, duration text, sound icon and status text. When not playing, it only redraws the
     * start icon if the manager is in play state.
     */
    private void restoreOrientChangeStates() {
        if(isPlaying){
            if(mSeekbar != null){
                mSeekbar.setProgress(mUserDragProgress);
            }
            if(mDurationTextView != null){
                mDurationTextView.setText(mMediaDurationText);
            }
            
            // setPlay(PAUSE) is the same as setPlay(true): it keeps the play state and redraws the
            // start icon on the new button.
            if(mPlayBtnManager.isPlay()){
                mPlayBtnManager.setPlay(PAUSE);
            }
            
            if(isAudioIsOpen){
                if(mSoundBtn != null){
                    mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                }
            }else {
                if(mSoundBtn != null){
                    mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                }
            }
            setPlayMsgState(playStateText);
        }else{
            if(mPlayBtnManager.isPlay()){
                mPlayBtnManager.setPlay(PAUSE);
            }
        }
    }

    @Override
    protected void onPause() {
        mGLView.onPause();
        super.onPause();
    }

    /**
     * 初始化头部
     */
    private void initHeadListener() {
        // mHead is used without a declaration here and must come from the base activity. The
        // landscape layout does not call this method.
        mHead = (HeadLayout) this.findViewById(R.id.videoplay_head);
        if (mHead != null) {
            // The title is the device name, the channel label and the channel number. For example,
            // device "Cam" on channel 3 gives "Cam-" followed by the channel string and "3".
            mHead.setTitle(R.string.undo, mDevName + "-" + this.getString(R.string.channel) + mChannel, null);
            mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The text is also stored in playStateText so restoreOrientChangeStates can show it again
     * after a rotation.
     */
    private void setPlayMsgState(String message) {
        playStateText = message;
        if(mLocalPlayStateTextView != null){
            mLocalPlayStateTextView.setText(message);
        }
    }

    /**
     * Maps a speed index from 0 to 8 to its label, from "x1/16" up to "x16", with 4 giving "x1".
     * Any other index returns "". Callers compare the result with "x1" to detect normal speed.
     */
    private String getSpeedInfo(int playspeed){
        String strPeed = "";
        if(playspeed==0){
            strPeed="x1/16";
        }else if(playspeed==1){
            strPeed="x1/8";
        }else if(playspeed==2){
            strPeed="x1/4";
        }else if(playspeed==3){
            strPeed="x1/2";
        }else if(playspeed==4){
            strPeed="x1";
        }else if(playspeed==5){
            strPeed="x2";
        }else if(playspeed==6){
            strPeed="x4";
        }else if(playspeed==7){
            strPeed="x8";
        }else if(playspeed==8){
            strPeed="x16";
        }
        return strPeed;
    }

    //0:1/16    1:1/8   2:1/4  3:1/2  4:1  5:2  6:4  7:8  8:16
    private int[] playSpeeds = new int[]{-16,-8,-4,-2,1,2,4,8,16};
    /**
     * 快进和慢放
     * @param isFast 是否快进，true是快进，false是慢放
     */
    private String videoPlayFF(boolean isFast) {
        String strSpeed = "";

        int multiple = mPlaySpeedIndex;
        if(isFast){
            multiple++;
        }else{
            multiple--;
        }
        
        if (-1 < multiple && multiple < playSpeeds.length) {
            mPlaySpeedIndex = multiple;
            mSCMediaPlayer.localPlayFF(playSpeeds[multiple]);
            if (isAudioIsOpen && mPlaySpeedIndex == 4) {
                mSCMediaPlayer.localPlayMute(0);
            } else {
                mSCMediaPlayer.localPlayMute(1);
            }
            strSpeed = getSpeedInfo(multiple);
        } else if (multiple >= playSpeeds.length) {
            strSpeed = getSpeedInfo(playSpeeds.length - 1);
            if (isPlaystep) {
                mSCMediaPlayer.localPlayFF(playSpeeds[playSpeeds.length - 1]);
                isPlaystep = NotPlay;
            }
        } else if (multiple < 0) {
            strSpeed = getSpeedInfo(0);
            if (isPlaystep) {
                mSCMediaPlayer.localPlayFF(playSpeeds[0]);
                isPlaystep = NotPlay;
            }
        }
        return strSpeed;
    }

    /**
     * Returns to index 4 and normal speed, and unmutes only when sound is on. If sound is off, the
     * mute state is left as it was, which is already muted.
     */
    private void resetPlaySpeed() {
        mPlaySpeedIndex = 4;
        mSCMediaPlayer.localPlayFF(playSpeeds[mPlaySpeedIndex]);
        if (isAudioIsOpen) {
            mSCMediaPlayer.localPlayMute(0);
        }
        setPlayMsgState(getSpeedInfo(mPlaySpeedIndex));
    }

    /**播放暂停**/
    private void mediaPause(){
        if (isPlaying && mSCMediaPlayer != null) {
            mSCMediaPlayer.localPlayPause();
            setPlayMsgState(getString(R.string.msg_pause));
        }
        if(!mPlayBtnManager.isPlay()){
            mPlayBtnManager.setPlay(PLAY);
        }
    }
    
    /**播放开始或播放恢复**/
    private void mediaPlayResume(){
        if (mSCMediaPlayer != null) {
            if(mPlayBtnManager.isPlay()){
                // The fast or slow button already left the file playing, so only the speed is
                // reset and localPlayResume is not called.
                if (isPlayingFF) {
                    resetPlaySpeed();
                    setPlayMsgState(getString(R.string.playing));
                    mPlayBtnManager.setPause(PAUSE);
                } else {
                    if (isPlaying) {
                        mSCMediaPlayer.localPlayResume();
                        if (isAudioIsOpen) {
                            mSCMediaPlayer.localPlayMute(0);
                        }
                        mPlayBtnManager.setPause(PAUSE);
                    } else {
                        mediaStart();
                        mPlayBtnManager.setPause(PAUSE);
                    }
                    setPlayMsgState(getString(R.string.playing));
                }
            } else if(mPlayBtnManager.isPause()){//暂停/恢复功能
                mediaPause();
            }
        }
    }


    //播放成功处理函数
    private void processPlaySuccess(){
        ArrayList<Long> ranges = mSCMediaPlayer.getLocalRange();
        if (ranges != null) {
            times[0] = ranges.get(0);
            times[1] = ranges.get(1);
        }
        // mSeekrate turns seekbar units (0..10000) into duration units. A 600-unit duration gives
        // 600 / 10000 = 0.06 per unit, so progress 5000 is 300 units.
        long second = (times[1] - times[0]) / 1000;
        mMediaDuration = (int)second;
        mSeekrate = mMediaDuration / 10000f;
        mMediaDurationText = formatTime(mMediaDuration);//媒体文件时间长度
        if(mDurationTextView != null){
            mDurationTextView.setText(mMediaDurationText);
        }
    }
    
    /**
     * 定时刷新seekbar
     * @param data 包含当前播放时间的数据
     */
    private void refreshSeekBar(Bundle data) {
        // The timestamp was computed by startTimeBarRefreshThread as (raw time - times[0]) / 1000.
        int timestamp = data.getInt("timestamp");
        if(mProgressTimeTextView != null){
            mProgressTimeTextView.setText(formatTime(timestamp));
        }
        
        // Skipped until processPlaySuccess sets a positive rate, which also avoids division by
        // zero. With rate 0.06, timestamp 300 gives 300 / 0.06 = 5000 units.
        if (mSeekrate > 0) {
            float currentProgress = (float)timestamp / mSeekrate;
            if(mSeekbar != null){
                if (currentProgress != mSeekbar.getProgress()) {
                    mUserDragProgress = (int)currentProgress;
                    mSeekbar.setProgress(mUserDragProgress);
                }
            }
        }
    }

    /**
     * microSeconds is 60000 and microMinutes is 3600000. They are the limits formatTime uses to
     * pick a format.
     */
    private int microSeconds = 60 * 1000;
    private int microMinutes = 60 * microSeconds;
    //将毫秒数格式化为 00:00:00
    private String formatTime(int millisec) {
        String timeText = "00:00:00";
        if (millisec <= 0) {
            timeText = "00:00:00";
        } else if (millisec < microSeconds){
            int second = millisec / 1000;
            if (second < 10){
                timeText = "00:00:0" + second;
            } else {
                timeText = "00:00:" + second;
            }
            
        } else if (millisec < microMinutes){
            int second = millisec / 1000;
            int minute = second / 60;
            second = second % 60;
            String minText = null;
            String secText = null;
            
            if (minute < 10){
                minText = "0" + minute;
            } else {
                minText = String.valueOf(minute);
            }
            if (second < 10){
                secText = "0" + second;
            } else {
                secText = String.valueOf(second);
            }
            
            timeText = "00:" + minText + ":" + secText;
            
        } else {
            // Example with 3725000: second = 3725, hour = 1, the remainder 125 gives minute 2 and
            // second 5.
            int second = millisec / 1000;
            int hour = second / 3600;
            second = second - hour * 3600;
            int minute = second / 60;
            second = second % 60;
            
            String hourText = null;
            String minText = null;
            String secText = null;
            if (hour < 10){
                hourText = "0" + hour ;
            } else{
                hourText = String.valueOf(hour);
            }
            if(minute < 10){
                minText = "0" + minute;
            } else {
                minText = String.valueOf(minute);
            }
            if (second < 10){
                secText = "0" + second;
            } else {
                secText = String.valueOf(second);
            }
            
            timeText = hourText + ":" + minText + ":" + secText;
        }
        return timeText;
    }

    /**播放开始**/
    private void mediaStart() {
        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
        }
        if (mSCMediaPlayer != null) {
            //更新播放状态
            isPlaying = PLAY;
            // The clear flag is turned off before the start call and back on by mediaStop.
            mGLView.setClearFlag(false);
            int startflag = mSCMediaPlayer.localStart(ApplicationAttr.getRecordVideoDir() + mVideoPath);
            if (startflag > 0) {
                isAudioIsOpen = false;
                mSCMediaPlayer.localPlayMute(1);
                if (mSoundBtn != null) {
                    mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                }
                if(mHandler != null){
                    mHandler.sendEmptyMessage(Intents.ACTION_LOCAL_PLAY_SUCCESS);//更新状态为播放中
                }
            } else {
                if(mHandler != null){
                    mHandler.sendEmptyMessage(Intents.ACTION_LOCAL_PLAY_FAIL);
                }
            }
            setPlayMsgState(getString(R.string.playing));
        }
    }
    /**播放停止**/
    private void mediaStop() {
        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
        }
        setPlayMsgState(getString(R.string.stop));
        if (mSCMediaPlayer != null) {
            resetPlaySpeed();
            mSCMediaPlayer.localStop();
            mGLView.setClearFlag(true);
            isPlayingFF = NotPlay;
            isPlaying = NotPlay;
        }
        mPlayBtnManager.setPlay(PLAY);
    }

    @Override
    protected void onResume() {
        application.addActivity(this);
        initBroadcastReceiver();
        mDataUpdater.registerObserver(this);
        isClose = false;
        mResetGeneration++;
        new Thread(new ResetPlayDataRunnable()).start();
        mGLView.onResume();
        // isOnPauseBackground is set in onStop, and onStop's mediaPause leaves the manager in play
        // state. So this call resumes the paused file when the activity comes back.
        if (isOnPauseBackground) {
            mediaPlayResume();
        }
        super.onResume();
    }
    /**
     * 刷新时间
     */
    long timestampTemp = 0L;
    /**
     * Runs on each frame callback through startRender, not on its own thread. It reads the player
     * time and posts a seekbar refresh, except while the user drags or nothing plays. Because &&
     * binds tighter than ||, the test accepts a time after a forward seek only once it reaches the
     * target mCurrTime. After a backward seek the time must lie between the target and mOldTime,
     * the time before the drag. With no pending seek, all three values are 0 and any time passes.
     */
    public void startTimeBarRefreshThread() {
        if (isDraging || !isPlaying) {
            return;
        }
        mOldTimestamp = timestampTemp;
        timestampTemp = mSCMediaPlayer.getLocalTime();
        int timestamp;
        // A raw time of 0 counts as the start of the file, so it is never offset by times[0].
        if (timestampTemp == 0){
            timestamp = 0;
        } else{
            timestamp = (int) ((timestampTemp - times[0]) / 1000);
        }
        
        if(mSeekFlag >= 0 && timestampTemp >= mCurrTime  
                || mSeekFlag <= 0 && timestampTemp >= mCurrTime && timestampTemp <= mOldTime){            
            // Only a positive, changed time posts a refresh. The seek fields are then cleared
            // because the player has caught up with the target.
            if(timestamp > 0){
                if(mOldTimestamp != timestampTemp){
                    if(mHandler != null){
                        Message msg = mHandler.obtainMessage();
                        msg.what = Intents.ACTION_LOCAL_PLAY_REFRESH_SEEKBAR;
                        Bundle data = new Bundle();
                        data.putInt("timestamp", timestamp);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                    //恢复拖动参数
                    mSeekFlag = 0;
                    mCurrTime = 0;
                    mOldTime = 0;
                }
            }
        }
    }

    /**
     * 监听进度条
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int time = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mCurrTime = (long)(mSeekrate * mUserDragProgress * 1000) + times[0];
            mSCMediaPlayer.localSeek(mCurrTime);
            resetPlaySpeed();
            if(mPlayBtnManager.isPlay() && isPlaying){
                mPlayBtnManager.setPause(PAUSE);
            }
            isDraging = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDraging = true;
            mOldTime = mOldTimestamp;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also runs for the programmatic setProgress calls in refreshSeekBar and mediaStop, so
            // mSeekFlag and mUserDragProgress follow those updates too.
            mSeekFlag = progress - mUserDragProgress;
            mUserDragProgress = progress;
            // The preview time is mSeekrate * progress, with no times[0] offset, which matches the
            // relative timestamps shown by refreshSeekBar.
            time = (int)(mSeekrate * mUserDragProgress);
            if(mProgressTimeTextView != null){
                mProgressTimeTextView.setText(formatTime(time));
            }
        }
    };

    /**
     * 监听点击事件[与竖屏工具栏图标有所不同]
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The arrow buttons are wired only in portrait, the only layout where
                // mToolBarViewPager exists.
                case R.id.device_arrow_left_btn:// 向左箭头图标
                    mToolBarViewPager.setCurrentItem(0);
                    break;
                case R.id.device_arrow_right_btn:// 向右箭头图标
                    mToolBarViewPager.setCurrentItem(1);
                    break;
                // A single step is always muted. isPlaystep lets the next slow or fast press at a
                // speed limit send that speed again to resume motion.
                case R.id.playstep_btn: //播放一帧
                    if(isPlaying){
                        if (mSCMediaPlayer != null) {
                            mSCMediaPlayer.localPlayMute(1);
                            mSCMediaPlayer.localPlayStep();
                            isPlaystep = PLAY;
                            setPlayMsgState(getString(R.string.msg_sing_fram));
                        }
                    }
                    if(!mPlayBtnManager.isPlay()){
                        mPlayBtnManager.setPlay(PLAY);
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.playplay_btn:
                    mediaPlayResume();
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.playstop_btn:
                    mediaStop();
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.playslow_btn:     //慢放
                    if(isPlaying){
                        if (mSCMediaPlayer != null) {
                            String speedStr = videoPlayFF(false);
                            // Fast or slow mode is marked only when the resulting label is not
                            // normal speed. The next play press then calls resetPlaySpeed instead
                            // of resuming.
                            if(!speedStr.equals("x1") && !isPlayingFF){
                                isPlayingFF = PLAY;
                            }
                            setPlayMsgState(speedStr);
                        }
                    }
                    if(!mPlayBtnManager.isPlay()){
                        mPlayBtnManager.setPlay(PLAY);
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.playfast_btn:     //快放
                    if(isPlaying){
                        if (mSCMediaPlayer != null) {
                            String speedStr = videoPlayFF(true);
                            if(!speedStr.equals("x1") && !isPlayingFF){
                                isPlayingFF = PLAY;
                            }
                            setPlayMsgState(speedStr);
                        }
                    }
                    if(!mPlayBtnManager.isPlay()){
                        mPlayBtnManager.setPlay(PLAY);
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.snapshot_btn:
                    if (mSCMediaPlayer != null) {
                        // The file name comes from AppUtil for the channel and is saved in the
                        // snapshot directory. A database record with channel - 1 and the current
                        // time in milliseconds is added only when SCDevice.snapshot returns a
                        // positive result.
                        String path = AppUtil.getMediaFileName("IMAGE", String.valueOf(mChannel));
                        int flag = SCDevice.snapshot(0, 0, ApplicationAttr.getSnapshotImageDir() + path, 0);
                        if (flag > 0) {
                            DBhelper dbhelper = DBhelper.getInstance(RecordPlayActivity.this);
                            dbhelper.savePicture(
                                    mDevName,
                                    mChannel - 1,
                                    path,
                                    String.valueOf(Calendar.getInstance().getTimeInMillis()));
                            showToast(R.string.msg_screenshot_save_succeed);
                        }
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.sound_btn:
                    if (mSCMediaPlayer != null) {
                        // Mute is changed only at normal speed (index 4), because other speeds
                        // stay muted. The saved flag is applied later by videoPlayFF and
                        // resetPlaySpeed when the speed returns to x1.
                        if (!isAudioIsOpen) {
                            isAudioIsOpen = true;
                            if (mPlaySpeedIndex == 4) {
                                mSCMediaPlayer.localPlayMute(0);
                            }
                            if (mSoundBtn != null) {
                                mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                            }
                        } else {
                            isAudioIsOpen = false;
                            if (mPlaySpeedIndex == 4) {
                                mSCMediaPlayer.localPlayMute(1);
                            }
                            if (mSoundBtn != null) {
                                mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                            }
                        }
                    }
                    mLayoutEffectManager.delayTimeAndHideIcon(v);
                    break;
                case R.id.recordplay_video_stretch://	拉伸
                    // Stretch is also the mode onCreate sets at start.
                    mGLView.getRenderer().setType(Intents.LIVE_VIDEOSCALE_STRETCH);
                    mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.recordplay_video_origin://		原始
                    mGLView.getRenderer().setType(Intents.LIVE_VIDEOSCALE_ORIGIN);
                    mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.recordplay_video_four_three://	4:3
                    mGLView.getRenderer().setType(Intents.LIVE_VIDEOSCALE_FOUR_THREE);
                    mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.recordplay_video_sixteen_nine://	16:9
                    mGLView.getRenderer().setType(Intents.LIVE_VIDEOSCALE_SIXTEEN_NINE);
                    mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    break;
                case R.id.recordplay_videoscale_btn: //视频规格调节
                    // Swaps the seekbar row and the ratio-button row, since both share the area
                    // below the video, and switches the icon to match.
                    if(isShowBtn){
                        mVideoPlaySeekBarLayout.setVisibility(View.VISIBLE);
                        mRecordplayScreenLayout.setVisibility(View.GONE);
                        mVideoScaleBtn.getIcon().setImageResource(R.drawable.live_video_scale);
                        isShowBtn = false;
                    } else {
                        mVideoPlaySeekBarLayout.setVisibility(View.GONE);
                        mRecordplayScreenLayout.setVisibility(View.VISIBLE);
                        mVideoScaleBtn.getIcon().setImageResource(R.drawable.live_video_scale_on);
                        isShowBtn = true;
                    }
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mGLViewLayout.removeAllViews();
        if (isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.videoplay);
            initPortraitView();
            
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
            setContentView(R.layout.videoplay);
            initLandscapeView();
        }
        super.onConfigurationChanged(newConfig);
    }

    private boolean isOrientationPort(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    private boolean isOrientationLand(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    @Override
    protected void onStop() {
        isClose = true;
        mDataUpdater.unRegisterObserver(this);
        isOnPauseBackground = true;
        mediaPause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        mediaStop();
        mGLView.onPause();
        mGLView = null;
        mHandler = null;
        super.onDestroy();
    }

    class OrientInfo{
        String progressTime;
        String duration;
        int progress;
        int playState;
    }

    /**
     * 线程类【每隔1.5秒恢复拖动参数】
     */
    class ResetPlayDataRunnable implements Runnable{
        /**
         * The generation is captured when the runnable is created in onResume, right after the
         * increment.
         */
        private final int mGeneration = mResetGeneration;
        @Override
        public void run() {
            while (!isClose && mGeneration == mResetGeneration) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(mSeekFlag != 0){
                    mSeekFlag = 0;
                }
                if(mCurrTime != 0){
                    mCurrTime = 0;
                }
                if(mOldTime != 0){
                    mOldTime = 0;
                }
            }
        }
    }

    /**
     * Keeps the play button's state. isplaybtn true means the next press starts or resumes, and
     * the start icon is shown. setPause clears it and shows the pause icon, so the next press
     * pauses. It starts with isplaybtn false, so the first press after the automatic start in
     * onCreate pauses.
     */
    class PlayButtonManager{
        boolean isplaybtn = false;
        boolean ispausebtn = true;

        public boolean isPlay() {
            return isplaybtn;
        }
        public void setPlay(boolean isPlay) {
            isplaybtn = isPlay;
            if(mPlayBtn != null){
                mPlayBtn.getIcon().setImageResource(R.drawable.play_start);
            }
        }
        public boolean isPause() {
            return ispausebtn;
        }
        public void setPause(boolean isPause) {
            ispausebtn = isPause;
            isplaybtn = NotPlay;
            if(mPlayBtn != null){
                mPlayBtn.getIcon().setImageResource(R.drawable.play_pause);
            }
        }
    }

    @Override
    public void viewUpdate(int deviceId, int nChannel, long dwUser) {
        startRender(0,0);
    }
    @Override
    public void viewInfoUpdate(int msgType, int msgInfo1, int msgInfo2,
            int deviceId, int nChannel, long dwUser) {
        // At end of media, the seekbar jumps to its end value of 10000, and the stop runs on the
        // main thread through the handler.
        if(msgType == PlayInfo.PlayMsgMediaEnd.getValue()){//播放到本地播放尾部
            if(mSeekbar != null){
                mSeekbar.setProgress(10000);
            }
            if(mHandler != null){
                mHandler.sendEmptyMessage(Intents.ACTION_LOCAL_PLAY_END);
            }
        }
    }

    @Override
    public void viewInfoUpdate(int type, int port, byte[] MacAddr, byte[] Id, byte[] DevType, byte[] DevVersion,
            byte[] Ip, byte[] NetMask, byte[] Gateway, byte[] DeviceName) {
    }

    /**
     * Polls the play time first, unless the activity is stopped, then draws the current frame. The
     * null check covers callbacks that arrive after onDestroy.
     */
    public void startRender(int deviceId,int nChannel){
        if(deviceId != -1 && nChannel != -1){
            if(!isClose){
                startTimeBarRefreshThread();
            }
            if (mGLView != null) {
                mGLView.DrawFrame();
            }
        }
    }

    /**
     * Static with a weak reference so pending messages do not keep a destroyed activity alive. If
     * the activity has been collected, the message is only logged through CrashHandler.
     */
    static class ProcessHandler extends Handler {

        WeakReference<RecordPlayActivity> mWeakReference = null;

        public ProcessHandler(RecordPlayActivity videoPlayActivity) {
            this.mWeakReference = new WeakReference<RecordPlayActivity>(videoPlayActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                RecordPlayActivity mVideoPlayActivity = mWeakReference.get();
                if (mVideoPlayActivity == null) {
                    CrashHandler.saveCrashInfo2File("VideoPlayActivity-888");
                } else {
                    switch (msg.what) {
                    case Intents.ACTION_LOCAL_PLAY_SUCCESS://播放成功
                        mVideoPlayActivity.processPlaySuccess();
                        break;
                    case Intents.ACTION_LOCAL_PLAY_FAIL://播放失败
                        mVideoPlayActivity.showToast(R.string.play_fail);
                        break;
                    case Intents.ACTION_LOCAL_PLAY_REFRESH_SEEKBAR:
                        mVideoPlayActivity.refreshSeekBar(msg.getData());//刷新时间seekbar
                        break;
                    case Intents.ACTION_LOCAL_PLAY_END://播放结束
                        mVideoPlayActivity.mediaStop();
                        break;
                    case Intents.REFRASH_BUTTON_BACKGROUND:// 图标动画恢复
                        // arg1 0 means obj is a LinearLayout whose first child is the ImageView.
                        // Any other arg1 means obj is the ImageView itself and arg2 is the image
                        // resource to restore.
                        if(msg.arg1 == 0){
                            LinearLayout linearLayout = (LinearLayout) msg.obj;
                            linearLayout.setClickable(true);
                            ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                            linearLayout.setBackgroundResource(R.drawable.imagebutton);
                            imageView.setVisibility(View.VISIBLE);
                        }else{
                            ImageView view = (ImageView) msg.obj;
                            view.setBackgroundResource(R.drawable.imagebutton);
                            view.setImageResource(msg.arg2);
                        }
                        break;
                    default:
                        break;
                    }
                }
            } else {
                CrashHandler.saveCrashInfo2File("VideoPlayActivity-889");
            }
        }
    }
}
