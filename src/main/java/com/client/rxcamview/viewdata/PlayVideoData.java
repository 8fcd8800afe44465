/*
 * Holds the playback state of one window as mutable fields with plain getters and setters and no
 * logic of its own. The old* fields keep a second set of device, channel, date and stream type
 * values, which are set separately from the current ones. The defaults mark an unassigned window:
 * ids and indexes are -1, the name is empty, stop is true, and the speed sits at the normal index.
 */
package com.client.rxcamview.viewdata;

import com.client.rxcamview.network.SearchChannelObject;

import java.util.ArrayList;

/**
 * State of one video window: what it shows (device, channel, day, stream type) and its play state.
 * A new object is an empty, stopped window, the same state PlayVideoViewerManager resets a window
 * to. Callbacks also carry (dvrId, channel, flag) in one to the UI thread.
 */
public class PlayVideoData {
	private String deviceName = "";
	/**
	 * -1 is the unset value for dvrId, channel, position, streamType and the old ids and stream
	 * type. The three-argument constructor replaces only dvrId, channel and flag.
	 */
	private int dvrId = -1;
	private int channel = -1;
	private long flag; // tag of the last request; replies must echo it
	private int position = -1; // window index
	private int streamType = -1;
	private int alarmType = 255; // record type mask, 255 = all
	/**
	 * The date fields stay 0 until a setter fills them. Nothing here checks ranges, so callers
	 * must keep month and day valid.
	 */
	private int year;
	private int month;
	private int day;
	private int oldDvrId = -1;
	private int oldChannel = -1;
	private int oldYear;
	private int oldMonth;
	private int oldDay;
	private int oldStreamType = -1;
	/**
	 * Stays null until setSearchChannelObjects is called, and the setter stores the caller's list
	 * itself rather than a copy.
	 */
	private ArrayList<SearchChannelObject> searchChannelObjects;
	private boolean used;
	private boolean played;
	/**
	 * stop and notOnlyShowTime start true and every other boolean starts false, so stop is not
	 * kept as the inverse of played or loading; each flag must be updated on its own.
	 */
	private boolean stop = true;
	private boolean pause;
	private boolean loading;
	private boolean recording;
	private boolean singleFrame;
	private boolean playSuccessful;
	private boolean notOnlyShowTime = true;
	private boolean reopen;
	private boolean push; // opened from an alarm push
	/**
	 * Example: an index of 6 selects 4 from the table and 0 selects -16. setPlaySpeedIndex does
	 * not check that the index stays within 0..8.
	 */
	private int playSpeedIndex = 4; // index into {-16, -8, -4, -2, 1, 2, 4, 8, 16}, 4 = normal
	/**
	 * These counters start at 0 and change only through their setters, so any counting happens in
	 * the caller.
	 */
	private int playCount;
	private int largeTimeCount;
	private boolean dragingTimeBar;
	private boolean progressDrag;
	private boolean progressDragRun;
	private boolean relayMode;
	private boolean relayModeStop;

	public PlayVideoData() {
	}

	/**
	 * Every field except the three given keeps its default, so position stays -1 and the object is
	 * tied to no window.
	 */
	public PlayVideoData(int dvrId, int channel, long flag) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.flag = flag;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public long getFlag() {
		return flag;
	}

	/**
	 * After the flag is replaced, a reply that still carries the old tag no longer matches this
	 * window.
	 */
	public void setFlag(long flag) {
		this.flag = flag;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getOldDvrId() {
		return oldDvrId;
	}

	public void setOldDvrId(int oldDvrId) {
		this.oldDvrId = oldDvrId;
	}

	public int getOldChannel() {
		return oldChannel;
	}

	public void setOldChannel(int oldChannel) {
		this.oldChannel = oldChannel;
	}

	public int getOldYear() {
		return oldYear;
	}

	public void setOldYear(int oldYear) {
		this.oldYear = oldYear;
	}

	public int getOldMonth() {
		return oldMonth;
	}

	public void setOldMonth(int oldMonth) {
		this.oldMonth = oldMonth;
	}

	public int getOldDay() {
		return oldDay;
	}

	public void setOldDay(int oldDay) {
		this.oldDay = oldDay;
	}

	public void setOldStreamType(int oldStreamType) {
		this.oldStreamType = oldStreamType;
	}

	public void setSearchChannelObjects(ArrayList<SearchChannelObject> searchChannelObjects) {
		this.searchChannelObjects = searchChannelObjects;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isSingleFrame() {
		return singleFrame;
	}

	public void setSingleFrame(boolean singleFrame) {
		this.singleFrame = singleFrame;
	}

	public boolean isPlaySuccessful() {
		return playSuccessful;
	}

	public void setPlaySuccessful(boolean playSuccessful) {
		this.playSuccessful = playSuccessful;
	}

	public boolean isNotOnlyShowTime() {
		return notOnlyShowTime;
	}

	public void setNotOnlyShowTime(boolean notOnlyShowTime) {
		this.notOnlyShowTime = notOnlyShowTime;
	}

	public boolean isReopen() {
		return reopen;
	}

	public void setReopen(boolean reopen) {
		this.reopen = reopen;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public int getPlaySpeedIndex() {
		return playSpeedIndex;
	}

	public void setPlaySpeedIndex(int playSpeedIndex) {
		this.playSpeedIndex = playSpeedIndex;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getLargeTimeCount() {
		return largeTimeCount;
	}

	public void setLargeTimeCount(int largeTimeCount) {
		this.largeTimeCount = largeTimeCount;
	}

	public boolean isDragingTimeBar() {
		return dragingTimeBar;
	}

	public void setDragingTimeBar(boolean dragingTimeBar) {
		this.dragingTimeBar = dragingTimeBar;
	}

	public boolean isProgressDrag() {
		return progressDrag;
	}

	public void setProgressDrag(boolean progressDrag) {
		this.progressDrag = progressDrag;
	}

	public boolean isProgressDragRun() {
		return progressDragRun;
	}

	public void setProgressDragRun(boolean progressDragRun) {
		this.progressDragRun = progressDragRun;
	}

	public boolean isRelayMode() {
		return relayMode;
	}

	public void setRelayMode(boolean relayMode) {
		this.relayMode = relayMode;
	}

	public boolean isRelayModeStop() {
		return relayModeStop;
	}

	public void setRelayModeStop(boolean relayModeStop) {
		this.relayModeStop = relayModeStop;
	}
}
