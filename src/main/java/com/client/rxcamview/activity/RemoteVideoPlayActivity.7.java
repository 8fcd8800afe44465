package com.client.rxcamview.activity;
import android.os.Handler;
import android.os.Message;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.SearchChannelObject;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.timebar.VideoHourOfDayInfo;
import com.client.rxcamview.timebar.VideoOneDayInfo;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment
{
	private boolean isSync = false;//true:同步回放，false：异步回放
	
	private int countSyncPlay = 0;

	/** 推送 */
	private long pushPlayTime = 0;
	private int isShowBarType;
	
	private SCDevice mScDevice;
	private Handler mLiveHandler;
	private TimerTaskManager mTimerTaskManager;
	private DragGridViewAdapter mDragGridViewAdapter;
	
	private int mNormalScreenWidth;
	private int mNormalScreenHeight;
	private int mSelVideosNum;
	private int mCurrPageIndex;
	private int mCurrPosition;
	
	private boolean isPush;

	private DevicesManager mDevManager;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	
	private TimeBarUtil mTimeBarUtil;
	
	private int[] playSpeeds;
	
	private List<VideoOneDayInfo> mVideoOneDayInfoList;

	
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	
	/**
	 * 关闭指定的播放视图
	 * isPopView 将视图放回队列
	 */
	public void stopPlayVideoView(int viewId, boolean isPopView, boolean isStop, boolean isResetData){
		VideoViewerLayout vLayout = getVideoViewerLayout(viewId);
		PlayVideoData playVideoData = getPlayVideoData(viewId);
		// Refreshing stops before the data reset below, while dvrId and channel are still set.
		vLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
		
		// isPopView returns the viewer to the layout's queue.
		if(isPopView) {
			vLayout.pushVideoViewer();
		}

		resetLiveMiniView(viewId, isStop, isResetData, false);
	}

	public VideoViewerLayout getVideoViewerLayout(int viewId){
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
		
		if (playVideoData != null && (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed())) {
			if (playVideoData.isRecording()) {
				changeRecordState(position, false);
			}
			
			// Audio is muted only for the selected view.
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
				// Speed index 4 is the normal-speed entry of playSpeeds.
				playVideoData.setPlaySpeedIndex(4);// 正常播放
				playVideoData.setPush(false);
			} else {
				// When reloading, used/loading stay set so the view is not seen as idle while it
				// restarts.
				if (!isLoading) {
					playVideoData.setStop(true);
					playVideoData.setUsed(false);
					playVideoData.setLoading(false);
				}
				playVideoData.setRecording(false);
				playVideoData.setPlaySpeedIndex(4);// 正常播放
				playVideoData.setPush(false);
			}
			playVideoData.setNotOnlyShowTime(true);
			if (playVideoData.isReopen()) {
				playVideoData.setReopen(false);
			}
		}
	}

	public int getLiveMiniViewByName(String deviceName){
		int count = mPlayVideoDataList.size();
		int pos = 0;
		for(int i=0; i<count; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			// The match ignores case. deviceName must not be null.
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
		// A null or empty id is ignored.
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
		int size = mPlayVideoDataList.size();

		//先停止整个同步回放
		if(isSync){
			mScDevice.stopPlaySync(true);
		}
		
		for (int i=0; i < size; i++) {
			//过滤本LiveMiniViewID
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			// The view being opened is skipped. Only the first other view on the same device name
			// and channel is stopped.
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
		// Previous device, channel and date are saved before being overwritten.
		playVideoData.setOldChannel(playVideoData.getChannel());
		playVideoData.setOldDvrId(playVideoData.getDvrId());
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());
		
		// A time-only update (isNotOnlyShowTime false) leaves the used and pause state unchanged.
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
		boolean ret = false;
		// In sync mode all four views are always stopped, whatever isStopAll says, and the shared
		// speed is reset to normal.
		if(isSync) {
			mScDevice.stopPlaySync(true);
			// Checked before stopping, so the result tells whether anything was playing.
			ret = checkAllVideoViewIsPlayed();
			
			// Views 0 to 3 are stopped, so the list must hold at least four entries.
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
		
		mTimeBarHorizontalScrollView.scrollTo(0, 0);

		playVideoData = getPlayVideoData(currPosition);
		eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		
		// Stays 0 when the dvrId has no known device.
		int mDevPlayBackCap = 0;
		if(eyeHomeDevice != null) {
			mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		if (playVideoData != null && playVideoData.isPlayed()) {

			//异步回放时先恢复正常倍速
			if (!isSync) {
				mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			}
			
			playVideoData.setPlaySpeedIndex(4);// 正常播放
			stopPlayVideoView(currPosition, false, true, false);

			// Device and channel are kept (isResetData false), and the view is left paused so it
			// can be resumed.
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
		// A dvrId of 0 or below means no device is selected, so nothing is played.
		if (data != null && data.getDvrId() > 0) {
			if (viewCount == 1) {
				startPlayVideo(data, position, isNotOnlyShowTime);
			} else if (viewCount > 1) {
				// With several views, the same data is played in consecutive views starting at
				// mCurrPageIndex, and position is ignored.
				for(int i=0; i<viewCount; i++) {
					startPlayVideo(data, mCurrPageIndex+i, isNotOnlyShowTime);
				}
			}
		}
	}
	
	private void startPlayVideo(PlayVideoData data, final int position, final boolean isNotOnlyShowTime) {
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
						msg.what = 106;
						mLiveHandler.sendMessage(msg);
					}

					// In sync mode, every view that fails must decrement countSyncPlay before
					// playSync runs. This way synchronized playback waits only for the views still
					// starting.
					if(isSync) {
						countSyncPlay--;
					}
					playSync(isNotOnlyShowTime);
				} else if(!AppUtil.checkChannelRight(eyeHomeDevice.getUsrRight(), data.getChannel(), 1)) {
					stopPlayVideoView(position, false, true, true);

					Message msg;
					if(mLiveHandler != null) {
						msg = mLiveHandler.obtainMessage();
						msg.what = 107;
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
						// The pending push time applies only to the first play on view 0. isPush
						// is cleared here so later plays start normally.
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
							// Polls the login state every 500 ms, up to 10 times (about 5 s). It
							// stops early once the view is no longer marked used, for example
							// after being stopped meanwhile.
							while (true) {
								if (count == 10) {
									if (isNotOnlyShowTime) {
										Message msg = null;
										if (mLiveHandler != null) {
											msg = mLiveHandler.obtainMessage();
											msg.what = 147;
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
										msg.what = 214;
										msg.arg1 = position;
										// Search is triggered 1 s after login is seen, through
										// message 214 on the UI handler.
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
		
		// This is reached only when every attempt returned null. The view reports message 147 and
		// drops out of the sync count.
		if (count == 10) {
			if(isNotOnlyShowTime) {
				Message msg = null;
				if(mLiveHandler != null) {
					msg = mLiveHandler.obtainMessage();
					msg.what = 147;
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
		UserRightParam usrRightPrms = null;
		UserRightParam param;
		int nRet;
		// Returns null when there is no device object or the call returns a negative code.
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
		PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData!=null) {
			searchDay(position);
		}
	}

	private void delSelectVideoOneDayInfo(int position){
		int size = mVideoOneDayInfoList.size();
		int index = -1;
		for(int i=0; i<size; i++) {
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			// The channel is compared with the view position, and only the first match is removed.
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
		PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(), object.getChannel());

		if (playVideoData != null) {
			// A flag mismatch means the response belongs to an earlier search of this view. The
			// view is stopped instead of playing outdated data.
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
						// A positive push time starts playback at its local hour, minute and
						// second. A push at 14:05:30 starts at 14, 5, 30. Otherwise playback
						// starts at midnight. The push flag is cleared so a later search starts at
						// 0.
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
						// Segments are merged only when they have the same type and the next one
						// starts at or before the running end, or exactly one unit after it. This
						// allows for small gaps between back-to-back files. With a running end of
						// 100, a start of 101 extends the segment, while a start of 102 closes it
						// and opens a new one.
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
							searchDateTemp.endHour = searchChannelObject.endHour;
							searchDateTemp.endMin = searchChannelObject.endMin;
							searchDateTemp.endSec = searchChannelObject.endSec;
						}
					}
					// The last running segment is flushed here because the loop only writes a
					// segment when the next one breaks it. An empty result adds nothing, so the
					// day info has an empty list, which searchDayDetail treats as no recordings.
					if (i == size-1) {
						int startSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec);
						int endSecondsTemp = TimeBarUtil.getSecondes(searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec);
						videoHourOfDayInfo = new VideoHourOfDayInfo(searchDateTemp.type, searchDateTemp.startHour, searchDateTemp.startMin, searchDateTemp.startSec, searchDateTemp.endHour, searchDateTemp.endMin, searchDateTemp.endSec, startSecondsTemp,
								endSecondsTemp);
						//加入本组（按照小时组）
						videoOneDayInfoTemp.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);
					}
				}
				// Any earlier entry for the same device, channel and date is removed before
				// adding, so the list holds the newest result.
				deleteSameExistVideoOneDayInfo(iDvrID, channel, year, month, day);
				mVideoOneDayInfoList.add(videoOneDayInfoTemp);
			}
		}

		return videoOneDayInfoTemp;
	}
	
	private void stopPlayByNoData(PlayVideoData object){
		// The view is found by device, channel and search flag, so a stale response cannot stop a
		// view that has moved on.
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if (position != -1) {
			stopPlayVideoView(position, false, false, true);
			buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, false);
			isShowBarType = -1;
			showOperationBtnInWindow();
			
			// Counts the selected views still waiting for recordings. The toast is shown once the
			// last one turns out empty.
			mSelVideosNum--;
			// 如果全部为没有录像则提示
			if(mSelVideosNum == 0){
				showToast(R.string.msg_pb_video_nofound);
			}
		}
	}
	
	/** 设置推送过来的播放时间 */
	public void setPushPlayTime(long pushPlayTime){
		isPush = true;
		this.pushPlayTime = pushPlayTime;
	}
	
	public void stopAllPlayVideoViews(){
		if(isSync) {
			mScDevice.stopPlaySync(true);
		}

		// Only views that are used, loading or played are stopped.
		for (int i=0; i<4; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true, true);
			}
		}
		
		// The time bar goes back to today after all views are stopped.
		Calendar startDate = Calendar.getInstance();
		mTimeBarUtil.setStartDate(startDate);
		buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, false);
	}

}
