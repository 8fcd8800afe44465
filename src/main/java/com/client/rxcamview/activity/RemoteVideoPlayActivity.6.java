package com.client.rxcamview.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import com.client.rxcamview.customadapter.DragGridViewAdapter;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.customwidget.VideoViewerLayoutGroup;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.TimerTaskManager;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment {
    private VideoViewerLayoutGroup mLiveViewPager;
    private TimerTaskManager mTimerTaskManager;
    private DBhelper mDBhelper;
    private int mPages;
    private int mCurrPageIndex;
    private int mTotalViews;
    private int mCurrPosition;
    private int oldPage;
    private int showViews;
    private int oldShowViews;
    private DragGridViewAdapter mDragGridViewAdapter;
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private DevicesManager mDevManager;
    private TextView showChannelInfoText;
    private TextView playbackSpeedText;
    private boolean isOpenAudio = false;
    private boolean isSync = false;
    private int countPlay = 0;
    private int countSyncPlay = 0;
    private SCDevice mScDevice;
    private Handler mLiveHandler;

    /**
     * Returns -1 when no slot matches all three keys.
     */
    public int getPlayVideoDataPos(int dvrId, int channel, long flag) {
        for (int i = 0, size = mPlayVideoDataList.size(); i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            if (dvrId == playVideoData.getDvrId() && channel == playVideoData.getChannel() && flag == playVideoData.getFlag()) {
                return i;
            }
        }
        return -1;
    }

    public void onViewStopDragSync(PlayVideoData data, int count, boolean isNotOnlyShowTime) {
        EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        int position = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());
        if (!eyeHomeDevice.isLogined()) {
            if (mLiveHandler != null) {
                // When the device is not logged in, a single view posts one message 147 for its
                // position, which is -1 if the data is not in the list. Several views post one
                // message per view, starting at mCurrPageIndex.
                if (count == 1) {
                    Message msg = mLiveHandler.obtainMessage();
                    msg.what = 147;
                    msg.arg1 = position;
                    mLiveHandler.sendMessage(msg);
                } else if (count > 1) {
                    for (int i = 0; i < count; i++) {
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 147;
                        msg.arg1 = mCurrPageIndex + i;
                        mLiveHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            if (isSync && count == 1) {
                stopExistLiveMiniView(data.getDeviceName(), data.getChannel(), mCurrPosition);
                setPlayVideoData(data, position, isNotOnlyShowTime);
                // Sets the sync target to the number of played views and resets the counter before
                // each played view is restarted below. This makes playSync fire only after the
                // last restart.
                countSyncPlay = getAllVideoViewPlayedCount();
                countPlay = 0;
                stopPlayVideo(false, position);
                // Reads the first four entries directly, so the list must hold at least four
                // slots.
                for (int i = 0; i < 4; i++) {
                    PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                    if (playVideoData.isPlayed()) {
                        playVideoData.setPause(false);
                        playVideoData.setProgressDrag(false);
                        playVideoData.setProgressDragRun(false);
                        onViewStopDrag(playVideoData, i, 1, isNotOnlyShowTime);
                    }
                }
            }
        }
    }

    public void onViewStopDrag(PlayVideoData data, int position, int count, boolean isNotOnlyShowTime) {
        EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        if (!eyeHomeDevice.isLogined()) {
            if (mLiveHandler != null) {
                if (count == 1) {
                    Message msg = mLiveHandler.obtainMessage();
                    msg.what = 147;
                    msg.arg1 = position;
                    mLiveHandler.sendMessage(msg);
                } else if (count > 1) {
                    for (int i = 0; i < count; i++) {
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 147;
                        msg.arg1 = mCurrPageIndex + i;
                        mLiveHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            if (isNotOnlyShowTime) {
                int liveCounts = count;
                // Never more than four slots are prepared or played, whatever count is.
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
                        // For a single view, a live mini view of the same device and channel is
                        // stopped first, unless the slot is a reopen or shows only time.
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
                    // For a multi-view start, played slots from count up to 3 are stopped so that
                    // only the requested views keep playing.
                    for (int i = count; i < 4; i++) {
                        PlayVideoData playVideoData = getPlayVideoData(i);
                        if (playVideoData.isPlayed() && playVideoData.isNotOnlyShowTime()) {
                            stopPlayVideoView(i, false, true, true);
                        }
                    }
                }
                // Gets the capped count, while the time-only branch below passes count unchanged.
                playVoide(data, position, liveCounts, isNotOnlyShowTime);
            } else {
                playVoide(data, position, count, isNotOnlyShowTime);
            }
        }
    }





    /**
     * Returns true if any played view on the current page is stopped. It returns false when the
     * list does not cover the whole page.
     */
    private boolean checkCurrPageVideoViewIsPause() {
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
        // With a single page, mTotalViews equals showViews. For example, 7 favorites give an
        // 8-view grid.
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
        // Only the first four slots are cleared. Slots from count up to 3 are stopped without
        // showing loading.
        for (int pos = count; pos < 4; pos++) {
            stopPreVideoView(pos, false);
        }
        for (int i = 0; i < count; i++) {
            ChildInfo childInfo = childInfos.get(i);
            EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
            // Device type 2 uses stream type 2, and every other type uses 1.
            int streamType = 0;
            if (eDevice != null && eDevice.getDeviceType() == 2) {
                streamType = 2;
            } else {
                streamType = 1;
            }
            // A missing device or a missing preview right ends the whole loop, so later favorites
            // are not started.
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
        // Everything is stopped first, so slots are filled from a clean state.
        stopAllLiveVideoViews(true);
        for (int pos = 0; pos < size; pos++) {
            ChildInfo childInfo = selList.get(pos);
            EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDvrID(childInfo.getDvrId());
            // Devices that are missing or not logged in are skipped, and their slot is left
            // stopped.
            if (eDevice == null || !eDevice.isLogined()) {
                continue;
            }
            int streamType = 0;
            if (eDevice != null && eDevice.getDeviceType() == 2) {
                streamType = 2;
            } else {
                streamType = 1;
            }
            UserRightParam right = eDevice.getUsrRight();
            if (right != null && right.UserPreview == 0) {
                toastUserAuthorized();
                return;
            }
            // At most four channels are started. From the fifth entry on, nothing more is played.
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
        if (showChannelInfoText != null) {
            showChannelInfoText.setText("");
        }
        String strSpeed = getSpeedInfo(4);
        playbackSpeedText.setText(strSpeed);
        stopAllRelayTimerTask();
        int size = mPlayVideoDataList.size();
        if (mScDevice != null) {
            // Sync playback is stopped before each used slot is stopped on its own.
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
                // The given view keeps playing, and every other used slot is stopped.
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

    /**
     * Maps a channel count to a grid size: 0-4 gives 4, 5-6 gives 6, 7-8 gives 8, 9 gives 9, and
     * more than 9 gives 16. Negative counts give 4.
     */
    private int getPageViews(int count) {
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
            // The playback capability stays 0 when the device is unknown.
            mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
        }
        // The new flag is set before playStart and before the position lookup below, so the lookup
        // finds this session and not an earlier one on the same channel.
        playVideoData.setFlag(System.currentTimeMillis());
        if (playVideoData.isNotOnlyShowTime()) {
            // Playback runs from the given start time to 23:59:59 of the same day.
            mScDevice.playStart(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(), playVideoData.getMonth
                    (), playVideoData.getDay(), startHour, startMin, startSec, 23, 59, 59, isSync, playVideoData.getFlag(), playVideoData
                    .getAlarmType(), playVideoData.getStreamType(), mDevPlayBackCap);
        }
        // In sync mode countPlay counts started views, and playSync fires once it equals
        // countSyncPlay. Example: with 3 played views, countSyncPlay is 3, so startPlaySync is
        // called on the third start and countPlay goes back to 0.
        if (isSync) {
            countPlay++;
        } else {
            countPlay = 0;
        }
        playSync(playVideoData.isNotOnlyShowTime());
        int position = getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
        // Message 204 is posted only on a refresh whose device, channel or date changed, and only
        // when this slot sits at mCurrPageIndex.
        if (isRefresh && (playVideoData.getDvrId() != playVideoData.getOldDvrId() || playVideoData.getChannel() != playVideoData
                .getOldChannel() || playVideoData.getYear() != playVideoData.getOldYear() || playVideoData.getMonth() != playVideoData
                .getOldMonth() || playVideoData.getDay() != playVideoData.getOldDay()) && mLiveHandler != null && position == mCurrPageIndex) {
            Message msg = mLiveHandler.obtainMessage();
            msg.what = 204;
            msg.arg1 = position;
            mLiveHandler.sendMessage(msg);
        }
        if (playVideoData.isNotOnlyShowTime()) {
        }
        // Audio is set only for the slot at mCurrPageIndex: 0 when audio is open, otherwise 1.
        if (playVideoData.isNotOnlyShowTime() && position == mCurrPageIndex) {
            PlayVideoData currPlayVideoData = getPlayVideoData(position);
            if (isOpenAudio && currPlayVideoData != null) {
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
            } else {
                mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
            }
        }
    }

    private void playSync(boolean isNotOnlyShowTime) {
        if (countSyncPlay == countPlay && isSync) {
            if (isNotOnlyShowTime) {
                mScDevice.startPlaySync();
            }
            countPlay = 0;
        }
    }

    /**
     * Returns null for any index outside the list.
     */
    public PlayVideoData getPlayVideoData(int position) {
        PlayVideoData playVideoData = null;
        int size = mPlayVideoDataList.size();
        if (size > position && position >= 0) {
            playVideoData = mPlayVideoDataList.get(position);
        }
        return playVideoData;
    }

    /**
     * Ignores the flag and returns the first slot with this dvrId and channel, or null.
     */
    public PlayVideoData getPlayVideoData(int dvrId, int channel) {
        PlayVideoData playVideoData = null;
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
        if (pos == mCurrPosition) {
            if (showChannelInfoText != null) {
                showChannelInfoText.setText("");
            }
            String strSpeed = getSpeedInfo(4);
            playbackSpeedText.setText(strSpeed);
        }
        EyeHomeDevice dev = null;
        // Adapter items and list entries share the same index, so pos must be valid in both.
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
            // Audio is changed only when the stopped slot is the focused view.
            if (mCurrPosition == pos) {
                mScDevice.playMute(stopdvrId, stopChannel, -1);
            }
            mScDevice.playStop(stopdvrId, stopChannel, false);
            // The DDNS timer task is removed only when no other used view among the first
            // mTotalViews slots shares this DDNS id, compared without case.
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
        // With isPlay, loading and played stay true so the slot keeps its loading state for the
        // stream about to start. Otherwise the slot is left idle.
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
            // Dropping the cached right makes checkUserAuthority fetch it again on the next start
            // for this device.
            dev.setUsrRight(null);
        }
        playVideoData.setDvrId(-1);
        playVideoData.setStop(true);
    }

    // Start playing video after stopping current video
    private void playVideoAfterStopPreVideo(int pos, final String deviceName, final int channel, boolean isPlay, boolean
            isStopSameVideo, final int streamType) {
        stopPreVideoView(pos, isPlay);
        // Runs after pos has been cleared to channel -1, so the slot being reused cannot match
        // itself. Only the first other slot showing the same device and channel is stopped.
        if (isStopSameVideo) {
            checkAndStopSameVideoView(deviceName, channel);
        }
        final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
        playVideoData.setChannel(channel);
        playVideoData.setDeviceName(deviceName);
        playVideoData.setPlayed(true);
        playVideoData.setStop(false);
        // The timestamp flag tells apart successive sessions in the same slot. getPlayVideoDataPos
        // and getPlayVideoData(dvrId, channel, flag) match only when dvrId, channel and flag are
        // all equal.
        playVideoData.setFlag(System.currentTimeMillis());
        final int view = pos;
        final boolean isPlayVideo = isPlay;
        // handleLiveStart can block in sleep loops, so it must not run on the UI thread. All slot
        // fields above are set before the thread starts, so the thread sees the new channel, name
        // and flag.
        new Thread() {
            public void run() {
                handleLiveStart(deviceName, channel, view, isPlayVideo, streamType);
                super.run();
            }
        }.start();

    }

    // To verify and stop playing the same channel's video
    private void checkAndStopSameVideoView(String deviceName, int channel) {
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
        EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(deviceName);
        int dvrId = dev.getDvrId();
        PlayVideoData playVideoData = mPlayVideoDataList.get(view);
        if (playVideoData != null) {
            playVideoData.setPlaySuccessful(false);
        }
        playVideoData.setDvrId(dvrId);
        if (isPlay) {
            // Runs on the worker thread started in playVideoAfterStopPreVideo and polls login
            // every 500 ms. The only other way out is the view being marked unused, so a device
            // that never logs in keeps the thread alive while the slot stays in use.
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
            // A channel without right 1 hides the view and frees the slot before any stream type
            // is set.
            if (!AppUtil.checkChannelRight(dev.getUsrRight(), playVideoData.getChannel(), 1)) {
                toastHideVideoView(view);
                toastChannelAuthorized();
                playVideoData.setLoading(false);
                playVideoData.setUsed(false);
                return;
            }

            playVideoData.setStreamType(streamType);
            // For the focused view, audio type is 0 when open and -1 when closed.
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
        if (dev.getUsrRight() == null) {
            UserRightParam right = getUserRight(dev.getDvrId());
            int count = 0;
            // At most ten passes, sleeping 500 ms between fetches, so the wait lasts about five
            // seconds. If no right arrives, message 128 is posted with the view, dvrId and channel
            // in a Bundle. The wait ends early once the view is no longer used.
            while (!(count == 10)) {
                count++;
                if (right != null) {
                    dev.setUsrRight(right);
                    // The right is cached on the device even when preview is denied, so later
                    // starts do not fetch it again.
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
                message.what = 128;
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
        if (mLiveHandler != null) {
            Message failMsg = mLiveHandler.obtainMessage();
            failMsg.what = 105;
            failMsg.arg1 = view;
            mLiveHandler.sendMessage(failMsg);
        }
    }

    private void toastChannelAuthorized() {
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(106);
        }
    }

    private void toastUserAuthorized() {
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(106);
        }
    }


}
