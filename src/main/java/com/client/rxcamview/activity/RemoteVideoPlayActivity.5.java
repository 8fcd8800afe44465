package com.client.rxcamview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.MultiViewLayout;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.customwidget.VideoViewerLayoutGroup;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.mediamanager.PlaybackVideoViewerManager;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.timebar.TimeBarUtil;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Playback screen with a paged grid of video views. Per-view state lives in mPlayVideoDataList,
 * indexed by view position.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {
	/** Whether the application is in the background running */
	private boolean isOnPauseBackground = false;
	/**
	 * When true, play time comes from the single sync clock, and stopping a view passes this flag
	 * to playStop.
	 */
	private boolean isSync = false;
	private TextView playbackSpeedText;
	private TextView showChannelInfoText;
	private int countPlay = 0;
	private int countSyncPlay = 0;
	private int isShowBarType;
	private Handler mLiveHandler;
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private List<MultiViewLayout> mPageViews;
	// A view grid adapter.
	private DragGridViewAdapter mDragGridViewAdapter;
	// View paging group
	private VideoViewerLayoutGroup mLiveViewPager;
	// Device Connection
	private SCDevice mScDevice;
	private boolean isRegister;
	// Time bar calculation tool
	private TimeBarUtil mTimeBarUtil;
	private DevicesManager mDevManager;
	private DataUpdater mDataUpdater;
	private TimerTaskManager mTimerTaskManager;
	private int oldShowViews;
	private int showViews;
	private int mPages, mTotalViews;
	private int mOldCurrPosition, mCurrPosition;
	private int mCurrPageIndex;
	private int mSelVideosNum;
	private int oldPage;
	private String videopath;

	private DBhelper mDBhelper;
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

	/**
	 * Posts the current play time of the selected view to the handler so that
	 * the time bar follows the playback.
	 * 
	 * @param position index of the view that reports its play time
	 */
	public void startTimeBarRefresh(int position) {

		// Only the selected view drives the time bar. Reports from any other position are dropped.
		if (position == mCurrPosition) {
			PlayVideoData playVideoData = getPlayVideoData(position);

			// Nothing is posted while the user drags the bar, or while the view is not played, not
			// in use or stopped.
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

							// A negative time means no reading. In that case the bar is left as it
							// is.
							if (time >= 0) {
								long currTime = TimeBarUtil.getTimeInMillis(time);
								long selTime = mTimeBarUtil.getSelectTime().getTimeInMillis();
								// isLarge is true when playback is less than 3000 ms ahead of the
								// selected time. For example, currTime 10,000 and selTime 8,000
								// gives a gap of 2,000, so the update counts as a normal step.
								boolean isLarge = currTime - selTime < 3000;

								// A jump of 3000 ms or more is not accepted at once. It is only
								// counted here.
								if (!isLarge) {
									playVideoData.setLargeTimeCount(playVideoData.getLargeTimeCount() + 1);
								}

								// The jump is accepted once the counter reaches getPlayCount(),
								// and the counter then restarts at zero.
								if (playVideoData.getLargeTimeCount() == playVideoData.getPlayCount()) {
									isLarge = true;
									playVideoData.setLargeTimeCount(0);
								}

								// While the selection still sits at the first time of the bar, any
								// forward jump is accepted so the bar can leave its start.
								if (selTime == mTimeBarUtil.getFirstTime().getTimeInMillis()) {
									isLarge = true;
									playVideoData.setLargeTimeCount(0);
								}

								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(currTime);

								// A post happens only when time moves forward by more than 500 ms.
								// Equal or earlier times, and steps of 500 ms or less, never move
								// the bar.
								if (mLiveHandler != null && currTime > selTime && (currTime - selTime) > 500 && isLarge) {
									if (!isSync) {
										Message msg = mLiveHandler.obtainMessage();
										msg.what = 205;
										msg.arg1 = position;
										Bundle data = new Bundle();
										data.putLong("timestamp", time);
										msg.setData(data);
										mLiveHandler.sendMessage(msg);
									} else {
										// In sync mode one clock drives views 0 to 3. Each gets
										// the same timestamp from its own thread, so the messages
										// can reach the handler in any order.
										for (int i = 0; i < 4; i++) {
											final int pos = i;
											final long timestamp = time;
											new Thread() {
												@Override
												public void run() {
													Message msg = mLiveHandler.obtainMessage();
													msg.what = 205;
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
		// An alarm video request loads its playback data straight from the bundle.
		if (action.equals("com.raysharp.intent.action.PLAY_ALARM_VIDEO")) {
			initReusltData(bundle);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// Only the first screen-on after going to the background resets the speed text.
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

		if (viewerLayout != null) {
			// true clears the highlight on the previous view. The new view then gets false.
			viewerLayout.setBgColor(true);
		}

		viewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(mCurrPosition);

		if (viewerLayout != null) {
			viewerLayout.setBgColor(false);
		}
	}

	private void setChannelMsg(int viewnum) {
		if (viewnum < 0 || viewnum > mTotalViews) {
			return;
		}

		PlayVideoData playVideoData = mPlayVideoDataList.get(viewnum);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

		if (dev != null && playVideoData != null) {
			if (viewnum == mCurrPosition) {
				if (playVideoData.isUsed()) {
					StringBuffer currPlayText = new StringBuffer();
					currPlayText.append(playVideoData.getDeviceName() + "-" + getString(R.string.channel))
							.append(" "+(playVideoData.getChannel() + 1));
					// The tunnel tag is shown only for P2P devices that use a DDNS id. Any status
					// other than relay reads as P2P.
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
			// When no device or data is found, the selected view falls back to empty channel text
			// and the default speed text.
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
		// Starts at 1, so the views of the first page are kept.
		for (int i = 1; i < LEN; i++) {
			mPageViews.get(i).removeAllViews();
		}
	}

	private void restoreLiveStatus() {
		FragmentActivity activity = this.getActivity();
		try {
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

	/**
	 * Always returns to page 0. mTotalViews becomes pages times views, so 2 pages of 4 views gives
	 * 8.
	 */
	private void selectedModeAndRefreshViews(int showViews, boolean isUseOldStreamType) {
		setAllVideoViewsToNormalScreen();
		oldPage = 0;
		this.showViews = showViews;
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

				// Views marked played and not stopped, but no longer in use, are replayed. Their
				// own extras are sent back through onActivityResult with count 1.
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
						onActivityResult(3, 2, intent);
					}
				}
			}
		}

		// Saved so that a later call with the same view count skips the replay loop.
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

	/**
	 * Stops one view. With isClose the slot is also reset to empty defaults: ids -1, date 0, speed
	 * index 4.
	 */
	private void stopLivePlay(int stopView, boolean isClose) {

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
			
			// Recording is ended first, while the stream is still open.
			if (playVideoData.isRecording()) {
				changeRecordState(stopView, false);
			}

			// Only the selected view carries audio, so only it is muted.
			if (mCurrPosition == stopView) {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
			}

			mScDevice.playStop(stopdvrId, stopChannel, isSync);

			// Remove the video window from the surface and stop the
			// SurfaceView refresh timer ;
			removeLiveAnimAndView(stopView, 0);

			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			// The DDNS timer task is shared by every view on the same DDNS id (compared ignoring
			// case). It is removed only when no other used view still needs it.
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

			// The flags are cleared only after the device has been told to stop.
			playVideoData.setUsed(false);
			playVideoData.setLoading(false);
		}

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

	/**
	 * With count > 0, views 0 to count-1 are stopped and view is ignored. Otherwise only view is
	 * stopped.
	 */
	private void removeLiveAnimAndView(int view, int count) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {

				PlayVideoData playVideoData = (PlayVideoData) mPlayVideoDataList.get(i);
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
				videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
				videoViewerLayout.hidePTZArrowTool();

			}
		} else {
			PlayVideoData playVideoData = (PlayVideoData) mPlayVideoDataList.get(view);
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(view);
			videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
			videoViewerLayout.hidePTZArrowTool();
		}

	}

	// Toggle recording of a single view.
	private void changeRecordState(int pos, boolean isShowMsg) {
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
			if (!videoViewsParam.isRecording()) {
				videoViewsParam.setRecording(true);
				showOperationBtnInWindow(pos);
				// Snapshot for the record entry.
				String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
				final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageName;
				String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel + 1));
				// Kept in a field, so each new start overwrites the previous path.
				videopath = ApplicationAttr.getRecordVideoDir() + videoName;
				// The snapshot and the record start each run on their own thread. The database row
				// is written at once, without waiting for either.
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
						mScDevice.playRecordStart(dvrId, channel, videopath);
					}
				}.start();
				mDBhelper.saveRecord(videoViewsParam.getDeviceName(), videoViewsParam.getChannel(), videoName,
						imageName, String.valueOf(Calendar.getInstance().getTimeInMillis()));

			} else {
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
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.nostorage);
		} else {
			PlayVideoData videoViewsParam;
			String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
			for (int index = 0; index < showViews; index++) {
				// The slot index is the loop index plus mCurrPageIndex. All rows started in one
				// call share the same timestamp.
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

			// The toast appears only if at least one view was actually recording.
			if (isExist) {
				showToast(R.string.record_done);
			}
			showOperationBtnInWindow();
		}

	}

	/**
	 * Refreshes only positions 0 to 3.
	 */
	private void showOperationBtnInWindow() {

		for (int i = 0; i < 4; i++) {
			final int pos = i;
			showOperationBtnInWindow(pos);
		}
	}

	private void showOperationBtnInWindow(int pos) {
		VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
		ButtonIcon buttonIcon = videoViewLayout.getmOperationBtn();

		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);

		if (playVideoData.isUsed()) {
			// Type 0 shows the snapshot icon and type 1 the record icon for the current state. Any
			// other type hides the button.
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

		// The viewer manager is registered as an observer once, on the first result.
		if(!isRegister){
			mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
			isRegister = true;
		}
		
		if (data != null) {
			Bundle bundle = data.getExtras();

			bundle.getBoolean("isFavorite");
			int dvrId;
			String deviceName;
			int channel;
			int year = bundle.getInt("year");
			int month = bundle.getInt("month");
			int day = bundle.getInt("day");
			int alarmType = bundle.getInt("alarm_type", -1);
			int count = bundle.getInt("count", 1);
			int streamType = bundle.getInt("streamType", -1);

			ArrayList<ChildInfo> mSelList = bundle.getParcelableArrayList("sel_list");

			if (mSelList != null) {
				// A single-channel result counts as one selected video.
				mSelVideosNum = mSelList.size();
			} else {
				mSelVideosNum = 1;
			}

			// Both play counters restart for every new result.
			countSyncPlay = countPlay = 0;
			PlayVideoData playVideoData;
			// A single channel goes into the selected view, or into sync playback. A list first
			// stops all views, then puts the i-th entry into view i.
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

}
