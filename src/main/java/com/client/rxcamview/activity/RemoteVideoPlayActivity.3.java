package com.client.rxcamview.activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.MultiViewLayout;
import com.client.rxcamview.customwidget.VideoViewerLayoutGroup;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.layouteffect.LayoutEffectManager;
import com.client.rxcamview.mediamanager.PlaybackVideoViewerManager;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.timebar.CalendarProgressBar;
import com.client.rxcamview.timebar.ShowTimeProgressBar;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.timebar.VideoOneDayInfo;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.client.rxcamview.viewdata.SnapshotInfo;
import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RemoteVideoPlayActivity extends AppBaseFragment {
    private boolean isOnPauseBackground = false;
    /**
     * 是否在播放时打开了声音
     */
    private boolean isOpenAudio = false;
    /**
     * 是否在Stop的时候需要停止播放视频，true 停止
     */
    private boolean isPlaybackToStop = true;
    /**
     * 是否同步在播放
     */
    private boolean isSync = false;

    private int isShowBarType;
    private boolean isOnSnapShotAll;
    /**
     * 视频播放时的通道设备
     */
    private SCDevice mScDevice;
    /**
     * true 是由推流过来的视频
     */
    private boolean isPush;
    private DBhelper mDBhelper;
    /**
     * 视频展示列表
     */
    private VideoViewerLayoutGroup mLiveViewPager;
    /**
     * MulitViewlayout的显示组合
     */
    private List<MultiViewLayout> mPageViews;
    /**
     * 当前位置
     */
    private int mCurrPosition;
    /**
     * 当前页
     */
    private int mCurrPageIndex;
    /**
     * 播放视频的开始时间
     */
    private Calendar mCurrCalendar;
    /**
     * 时间进度条的工具类
     */
    private TimeBarUtil mTimeBarUtil;
    private boolean isSetTimeBarWidth;
    /**
     * 正常屏幕下的宽度
     */
    private int mNormalScreenWidth;
    /**
     * 正常屏幕下的高度
     */
    private int mNormalScreenHeight;
    /**
     * 展示时间进度条的FrameLayout
     */
    private FrameLayout progressbarInnerFrameLayout;
    /**
     * 用于绘制正常视频播放时的时间进度条
     */
    private CalendarProgressBar mCalendarProgressBar;
    /**
     * 用于绘制拖动视频播放时全屏显示时间进度条
     */
    private ShowTimeProgressBar mShowTimeProgressBar;
    /**
     * 用于视频滑动播放的HorizontalScrollView控件
     */
    private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
    /**
     * 暂停按钮
     */
    private ButtonIcon mPauseBtn;
    /**
     * 视频窗口内的视频拉伸按钮
     */
    private ButtonIcon mVideoScaleBtn;
    /**
     * 视频窗口内的拉伸播放操作按钮
     */
    private ButtonBGTextFlat mStretchBtn,
            mOriginBtn,
            mFourThreeBtn,
            mSixteenNineBtn;
    /**
     * 显示视频播放速度的文本控件
     */
    private TextView playbackSpeedText;
    /**
     * 竖屏时显示拉伸操作按钮的布局
     */
    private LinearLayout mPlaybackScreenLayout;
    /**
     * 时间进度条布局
     */
    private LinearLayout mTimeBarLayout;
    /**
     * 显示设备名，通道号的文本控件
     */
    private TextView showChannelInfoText;
    /**
     * 视频播放的速度信息
     */
    private int[] playSpeeds;
    /**
     * 回放视频的窗口数
     */
    private int showViews;

    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private Handler mLiveHandler;
    private LayoutEffectManager mLayoutEffectManager;
    private DataUpdater mDataUpdater;
    private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
    private DevicesManager mDevManager;
    private boolean isRegister;

    private boolean isStopThread;
    private TimerTaskManager mTimerTaskManager;

    private Bundle playVideoBundle;

    private void showVideoScaleBtn() {
        // isShowBarType 3 means the scale buttons are shown, 0 snapshot, 1 record, and -1 nothing.
        // Each click toggles its own value on or off.
        if (isShowBarType == 3) {// 拉伸播放按钮
            if (isOrientationPort()) {
                mTimeBarLayout.setVisibility(View.VISIBLE);
                // In portrait, the scale buttons take the time bar's place, so exactly one of the
                // two layouts is visible.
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
        // A window stepping frame by frame counts as paused for the icon.
        if (playVideoData.isPause() || playVideoData.isSingleFrame()) {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
        } else {
            mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
        }
    }

    private void clickStopPlayVideo(boolean isStopAll, int position) {
        if (stopPlayVideo(isStopAll, position)) {
            // The button and speed text are reset only when stopPlayVideo reports success.
            mPauseBtn.getIcon().setImageResource(R.drawable.play_start);
            String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
            isShowBarType = -1;
            showOperationBtnInWindow();
        }
    }

    private void clickPausePlayVideo(boolean isPlayAll, int position) {
        int flag = pausePlayVideo(isPlayAll);
        PlayVideoData playVideoData = getPlayVideoData(position);
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int mDevPlayBackCap = 0;
        if (dev != null) {
            mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
        }
        // 1 means the windows are now paused and 0 means playing. For -1 the UI is left as it is.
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
        int status = 0;
        if (isSync) {
            // Returns true as soon as any one window is paused and false for an empty list. So in
            // sync mode, status becomes 1 (pause everything) only when no window is paused yet;
            // otherwise every window is resumed.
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
                // With no window in use, sync mode reports 0 and sends nothing to the device.
                status = 0;
            }
            // This loop always visits positions 0 to 3, whatever showViews is. The per-window
            // calls skip their own playFF and playPause while isSync is set, because the sync
            // calls above already handled them, but they still update each window's flags.
            for (int i = 0; i < 4; i++) {
                pausePlayVideo(i);
            }
        } else if (isPlayAll) {
            if (!checkAllVideoViewIsPause()) {
                status = 1;
            }
            for (int i = 0; i < 4; i++) {
                pausePlayVideo(i);
            }
        } else {
            // Returns -1 when the current window has never played or is still loading.
            // clickPausePlayVideo then leaves the button and speed text unchanged.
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
        if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isLoading()) {
            playVideoData.setNotOnlyShowTime(true);
            // A window that has played but is no longer in use is restarted through onViewStopDrag
            // at mCurrPosition, not at currPosition.
            if (playVideoData.isUsed()) {
                if (playVideoData.isPause()) {
                    mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(),
                            playSpeeds[4], mDevPlayBackCap);
                    // Every pause or resume goes back to speed index 4, the same index whose text
                    // is shown after a stop.
                    playVideoData.setPlaySpeedIndex(4);
                    playVideoData.setPause(false);
                    playVideoData.setSingleFrame(false);
                    mScDevice.playResume(playVideoData.getDvrId(), playVideoData.getChannel());
                    // Only the current window's audio is switched. It is unmuted (0) only if audio
                    // was opened, and muted (1) otherwise.
                    if (currPosition == mCurrPosition) {
                        // The speed index was just set to 4, so in practice this test depends only
                        // on isOpenAudio.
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
        // Snapshots are skipped with a toast when external storage is unmountable or removed.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_UNMOUNTABLE)
                || Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_UNMOUNTABLE)
                || Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_REMOVED)
                || Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_REMOVED)) {
            showToast(R.string.nostorage);
            return;
        }
        // A position inside [0, showViews) captures one window. Any other value, for example -1,
        // captures the whole current page.
        if (pos >= 0 && pos < showViews) {
            final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
            if (playVideoData.isUsed() && (mScDevice != null)) {
                // Single pictures are named by channel number plus one. Page captures are named by
                // list index.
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
                                // Message 501 is posted only after the picture is written and
                                // recorded in the database.
                                mLiveHandler.sendEmptyMessage(501);
                            }
                        }
                    }
                }.start();
            }
        } else {
            // isOnSnapShotAll is set only once the capture thread runs, and it is cleared after
            // releaseSnapshotCapture.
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
                        // The page is read from mPlayVideoDataList starting at index
                        // mCurrPageIndex and covers snapViews entries. Example: index 4 with 4
                        // views covers entries 4 to 7.
                        for (int i = pageIndex; i < pageIndex + snapViews; i++) {
                            final PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                            if (playVideoData.isUsed() && (mScDevice != null)) {
                                info[num].dvrId = playVideoData.getDvrId();
                                info[num].channel = playVideoData.getChannel();
                                info[num].devName = playVideoData.getDeviceName();
                                info[num].imagepath = AppUtil.getMediaFileName("IMAGE", String.valueOf(i));
                                info[num].gotPic = true;

                                // Used windows are packed at the front of info. The trailing
                                // entries keep gotPic false and are skipped below.
                                num++;

                            }
                        }
                        for (int m = 0; m < snapViews; m++) {
                            if (info[m].gotPic) {
                                // Page pictures pass 1 as the last argument and run between
                                // snapshotCapture and releaseSnapshotCapture. Single pictures pass
                                // 0.
                                int ret = SCDevice.snapshot(info[m].dvrId,
                                        info[m].channel,
                                        ApplicationAttr.getSnapshotImageDir() + info[m].imagepath, 1);
                                if (ret > 0) {
                                    // All pictures from one page capture share one timestamp.
                                    mDBhelper.savePicture(info[m].devName, info[m].channel, info[m].imagepath, time);
                                    count++;
                                }
                            }
                        }
                        SCDevice.releaseSnapshotCapture();
                        isOnSnapShotAll = false;
                        // 501 is posted once, and only if at least one picture was saved.
                        if (count > 0) {
                            if (mLiveHandler != null) {
                                mLiveHandler.sendEmptyMessage(501);
                            }
                        }
                    }
                }.start();
                try {
                    // The calling thread blocks for 500 ms after starting the page capture.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void doRecordPlaybackVideo() {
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
        // Setting isStopThread first makes any earlier search thread leave its wait loop before a
        // new one starts.
        isStopThread = true;
        final PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
        if (bundle != null) {
            isPush = bundle.getBoolean("push");
            if (isPush) {
                playVideoData.setDeviceName(bundle.getString("devicename"));
                playVideoData.setChannel(bundle.getInt("channel"));
                long playTime = bundle.getLong("play_time");
                Calendar calendar = Calendar.getInstance();
                // A missing or non-positive play_time falls back to the current date.
                if (playTime > 0L) {
                    calendar.setTimeInMillis(playTime);
                }
                playVideoData.setYear(calendar.get(Calendar.YEAR));
                // Calendar months start at 0, so one is added. Example: MONTH 0 is stored as 1.
                playVideoData.setMonth(calendar.get(Calendar.MONTH) + 1);
                playVideoData.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                playVideoData.setAlarmType(bundle.getInt("type"));
            }
            // The bundle is used once. Later resumes receive null unless a new one is set.
            playVideoBundle = null;
        }
        if (showChannelInfoText != null) {
            String str = "";
            // With a null bundle the channel text is cleared.
            if (bundle != null)
                str = playVideoData.getDeviceName() + "-" + getString(R.string.channel) + " " + (playVideoData.getChannel() + 1);
            showChannelInfoText.setText(str);
        }
        final EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
        if (dev != null) {
            new Thread() {
                public void run() {
                    isStopThread = false;
                    // Polls every 500 ms until the device is logged in or isStopThread is set from
                    // outside.
                    while (!isStopThread) {
                        if (dev.isLogined()) {
                            UserRightParam usrRight = getUserRight(dev.getDvrId());
                            // A null right, meaning the query failed, does not block the search.
                            // Only a confirmed missing channel right posts 106 and ends the
                            // thread.
                            if (usrRight != null &&
                                    !AppUtil.checkChannelRight(usrRight, playVideoData.getChannel(), 1)
                                    && mLiveHandler != null) {
                                mLiveHandler.sendEmptyMessage(106);
                                break;
                            }
                            playVideoData.setDvrId(dev.getDvrId());
                            // The current time tags this day search, and searchDay receives it.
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
        // The playback calendar is switched to UTC before the time bar reads it.
        mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTimeBarUtil = new TimeBarUtil(2);
        mCalendarProgressBar.setmTimeBarUtil(mTimeBarUtil);
        mShowTimeProgressBar.setMTimeBarUtil(mTimeBarUtil);
        mTimeBarHorizontalScrollView.init(mShowTimeProgressBar, mLiveHandler, mTimeBarUtil);
        final ViewTreeObserver vto = progressbarInnerFrameLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener stays attached and fires on every layout. The flag makes
                        // the bar build only once, from the first measured size of the frame.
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
        // Each shared instance is fetched only once, but the viewer manager is rebuilt on every
        // call.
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
        UserRightParam userRightParam = null;
        if (mScDevice != null) {
            //获取用户权限
            UserRightParam tempUserRightParam = new UserRightParam();
            int ret = mScDevice.getUserRight(dvrId, tempUserRightParam);
            // A negative return gives null, which callers cannot tell apart from a missing device.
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
        // Calls for any window other than the current one are ignored.
        if (position == mCurrPosition) {
            final PlayVideoData playVideoData = getPlayVideoData(position);
            if (playVideoData != null) {
                ViewGroup.LayoutParams params = mCalendarProgressBar.getLayoutParams();
                mTimeBarUtil.setTimeBarWidth(width);
                // The bar takes the width TimeBarUtil settles on, which may differ from the parent
                // width passed in.
                params.width = (int) mTimeBarUtil.getmTimeBarWidth();
                params.height = height;
                mCalendarProgressBar.setLayoutParams(params);
                moveTo();
                mCalendarProgressBar.setHasVideoTime(haveCurrVideoTime);
                final List<VideoOneDayInfo> list = getmVideoOneDayInfoList();
                // Day data is loaded off the main thread, and 202 is posted once the bar holds it.
                // Without video or data the bar is only redrawn.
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
                                mLiveHandler.sendEmptyMessage(202);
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
        // When isPlaybackToStop is false, one stop leaves playback and the observer untouched.
        // onResume then sets it back to true.
        if (isPlaybackToStop) {
            isStopThread = true;
            isOnPauseBackground = true;
            stopAllPlayVideoViews();
            isShowBarType = -1;
            showOperationBtnInWindow();
            showPlusBtn();
            // Clearing isRegister makes the next onResume register the observer again.
            isRegister = false;
            cancelTimer();
            // Unregistering here pairs with the registration in onResume, so the observer is added
            // at most once.
            mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isRegister) {
            mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
            isRegister = true;
        }
        // A push bundle is applied only if the fragment was not stopped in the background before.
        if (!isOnPauseBackground && isPush) {
            initReusltData(playVideoBundle);
        }
        if (isPlaybackToStop && !isPush) {
            if (mLiveHandler != null) {
                // Message 123 is posted with a 100 ms delay.
                Message msg = mLiveHandler.obtainMessage();
                msg.what = 123;
                mLiveHandler.sendMessageDelayed(msg, 100);
            }
            int currPage = mLiveViewPager.getCurrentItem();
            // The current page index is bounds-checked against mPageViews before that page is laid
            // out again.
            if (currPage >= 0 && mPageViews.size() > currPage) {
                MultiViewLayout multiViewLayout = mPageViews.get(currPage);
                multiViewLayout.requestLayout();
            }
        } else {
            if (!isPlaybackToStop) {
                isPlaybackToStop = true;
            }
            // A push is handled once. Later resumes take the normal path.
            if (isPush) {
                isPush = false;
            }
        }
    }
}
