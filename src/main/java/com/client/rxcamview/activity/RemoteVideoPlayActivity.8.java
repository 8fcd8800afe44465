package com.client.rxcamview.activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.CustomCountDownTimer;
import com.client.rxcamview.customwidget.VideoViewer;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.customwidget.VideoViewerLayoutGroup;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.timebar.VideoOneDayInfo;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;
import java.util.ArrayList;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment {
	private DevicesManager mDevManager;
	private Bundle playVideoBundle;
	private ButtonIcon mPauseBtn;
	private TextView playbackSpeedText;
	private boolean isOpenAudio = false;
	private boolean isSync = false;
	private VideoViewerLayoutGroup mLiveViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private TextView showChannelInfoText;
	private int showViews;
	private int mTotalViews;
	private int mCurrPageIndex;
	private int mCurrPosition;
	private TimerTaskManager mTimerTaskManager;
	private List<VideoOneDayInfo> mVideoOneDayInfoList;
	private SCDevice mScDevice;
	private int[] playSpeeds;
	private int allWindowCount;
	private Handler mLiveHandler;
	private int oldPage;
	private boolean isPush;
	private int oldShowViews;

	public void setPlayVideoBundle(Bundle playVideoBundle) {
		this.playVideoBundle = playVideoBundle;
		// Missing "push" in the bundle counts as false.
		isPush = playVideoBundle.getBoolean("push", false);
	}

	/**
	 * 设置页面信息bar信息
	 */
	private void setInformationBar(int dvrId, int channel, int data, long flag) {
		EyeHomeDevice dev;
		dev = mDevManager.getEyeHomeDeviceByDvrID(dvrId);
		// Nothing is shown for an unknown device or an unset channel.
		if(dev == null || channel == -1){
			return;
		}
		int viewnum = getRenderView(dvrId, channel, flag);
		// -1 means no window renders this device and channel.
		if(viewnum == -1){
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewnum);
		VideoViewerLayout mVideoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(viewnum);
		VideoViewer videoViewer = mVideoViewLayout.getVideoViewer();
		TextView mInformationBar = null;
		StringBuffer currPlayText = new StringBuffer();
		// The analog channel count is only read for device type 6 with a login response; otherwise
		// it stays 0.
		int AnalogChNum = 0;
		if (dev.getLoginRsp() != null) {
			if (AppUtil.getDeviceType(dev) == 6) {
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
			// The bar text is only written once record playback has opened its stream.
			if(data == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()){
				mInformationBar.setText(currPlayText.toString());
			}
		}
		// Runs for every message; the timer itself only acts on relay connections.
		startCountDownTimer(dev, playVideoData, videoViewer, viewnum);
	}

	/**
	 * 刷新中转模式下的view
	 */
	private void refreshRelayModeVideo(int viewNum) {
		int size = mPlayVideoDataList.size();
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewNum);
		// Converts the absolute window index to a position on the current page. With
		// mCurrPageIndex 4 and showViews 4, window 6 gives position 2 and is restarted, while
		// window 9 gives 5 and is left alone.
		int pos = viewNum - mCurrPageIndex;
		// Restarts only a window that had played, is now stopped and is visible on the current
		// page.
		if(playVideoData.isPlayed() && playVideoData.isStop() && pos >= 0 && pos < showViews){
			onViewStopDrag(playVideoData, pos, 1, true);
		}
	}

	/**
	 * 显示加号按钮
	 */
	private void showPlusBtn() {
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
		// The countdown applies only to relay connections, and the relay flags are reset before it
		// is armed.
		if(dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()){
			playVideoData.setRelayModeStop(false);
			playVideoData.setRelayMode(true);
			playVideoData.setStop(false);
			CustomCountDownTimer countDownTimer = (CustomCountDownTimer) videoViewer.getmCountDownTimer();
			countDownTimer.setmHandler(mLiveHandler);
			countDownTimer.setPosition(viewnum);
			countDownTimer.setDevice(dev);
			countDownTimer.setPlayVideoData(playVideoData);
			// A countdown that is still running is not restarted, but it is always rebound to this
			// handler, window and device.
			if(countDownTimer.isFinish() || countDownTimer.ismCancelled()){
				countDownTimer.start();
			}
		}
	}

	/**
	 * 取消超时倒计时
	 */
	private void cancelTimer() {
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
		// Stopping the selected window also clears the channel text and resets the speed label to
		// normal (index 4).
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
				// Only the selected window carries audio, so only it is muted before stopping.
				if(mCurrPosition == stopView) {
					mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
				}
				mScDevice.playStop(stopdvrId, stopChannel, isSync);
				removeLiveAnimAndView(stopView, 0, isRelayMode);
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				if(dev.isUseDDNSid()){
					String ddnsid = dev.getDdnsid();
					int usedDDSNIDCount = 0;
					// Counts other windows still using the same DDNS id, compared without regard
					// to case. The shared timer task is removed only when none remain.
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
		// A full close returns the window to its unused state: -1 for ids, channel and stream
		// type, 0 for dates, and speed index 4.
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
		// With a positive count, the first count windows from index 0 are stopped and view is
		// ignored; otherwise only view is stopped.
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

	/**
	 * Returns the window whose refresh button tag equals tag, or -1 if none matches. Each tag must
	 * be an Integer.
	 */
	public int getRefreshBtnPos(int tag){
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
		// True only when the window is in relay mode and its relay playback has been stopped.
		return playVideoData.isRelayModeStop() && playVideoData.isRelayMode();
	}

	/**
	 * 取消倒计时
	 */
	public void cancelTimer(int pos) {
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
		int flag = pageViewPausePlayVideo(isPlayAll, position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if (dev != null) {
			mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
		}
		// 1 means now paused and 0 means resumed. -1 (still loading or never played) leaves the
		// buttons and label unchanged.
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
		// Returns 1 when paused, 0 when resumed or reopened, and -1 when the window is loading or
		// has not played.
		int flag = 0;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if (dev != null) {
			mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
		}
		if(playVideoData != null && !playVideoData.isLoading() && playVideoData.isPlayed()){
			playVideoData.setNotOnlyShowTime(true);
			if(playVideoData.isUsed()){
				if(playVideoData.isPause()){
					// Speed is forced back to normal (index 4) before resuming, so playback never
					// resumes in fast forward.
					mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(false);
					playVideoData.setSingleFrame(false);
					mScDevice.playResume(playVideoData.getDvrId(), playVideoData.getChannel());
					if(currPosition == mCurrPosition){
						// Audio is reopened only for the selected window and only at normal speed.
						if(isOpenAudio && playVideoData.getPlaySpeedIndex() == 4){
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
						} else {
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
						}
					}
				} else {
					// In sync mode the device is driven by the sync calls, so per-channel commands
					// are skipped here.
					if(!isSync) mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(true);
					playVideoData.setSingleFrame(false);
					if(!isSync) mScDevice.playPause(playVideoData.getDvrId(), playVideoData.getChannel());
					flag = 1;
				}
			} else {
				// A played window that is no longer in use is reopened at normal speed instead of
				// resumed.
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
		// If any window is still playing, the action pauses everything; only when all are paused
		// does it resume.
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
			// All four pages are updated locally in both sync and play-all modes.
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
		oldPage = 0;
		this.showViews = showViews;
		// Single view: every other window is paused and the current one resumed, so only the
		// visible stream keeps playing.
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
		// Four views: paused windows among the first four are resumed.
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
		int size = mVideoOneDayInfoList.size();
		for(int i = 0; i < size; i ++){
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if(videoOneDayInfo != null){
				if (videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
					// Only entries with at least one hour record are compared, so a matching entry
					// with an empty hour list is kept.
					if(videoOneDayInfo.getDvrId() == dvrId && videoOneDayInfo.getChannel() == channel && videoOneDayInfo.getYear() == year && videoOneDayInfo.getMonth() == month && videoOneDayInfo.getDay() == day){
						mVideoOneDayInfoList.remove(i);
						// Stepping i and size back after a removal keeps the index in step with
						// the shifted list, so a match right after a removed one is not skipped.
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
			// Page state is recomputed only for state 1, using the page index and view count the
			// pager reports.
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
	 * Start time of a recorded hour; hasTime stays false until a time is set.
	 */
	class PlayHourInfo{
		boolean hasTime = false;
		int startHour = 0;
		int startMin = 0;
		int startSec = 0;
	}
}
