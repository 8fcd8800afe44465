package com.client.rxcamview.viewdata;

import java.io.Serializable;

/**
 * A received alarm message as listed on the alarm screens. Serializable because it is sent in a
 * broadcast bundle. The constructors' push flag (every caller passes true) is not kept.
 */
public class AlarmInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deviceName;
	private String alarmTypeMsg; // title
	private String channel;
	private String msg;
	private long playTime; // ms
	private int alarmType;
	private boolean select; // opened by the user
	private int pushType; // 0 TUTK, 1 Baidu, 2 XG

	public AlarmInfo(String deviceName, String alarmTypeMsg, String channel, String msg, boolean push,
			long playTime, int alarmType, boolean select, int pushType) {
		this.deviceName = deviceName;
		this.alarmTypeMsg = alarmTypeMsg;
		this.channel = channel;
		this.msg = msg;
		this.playTime = playTime;
		this.alarmType = alarmType;
		this.select = select;
		this.pushType = pushType;
	}

	public AlarmInfo(String deviceName, String alarmTypeMsg, String channel, String msg, boolean push,
			long playTime, int alarmType, int pushType) {
		this(deviceName, alarmTypeMsg, channel, msg, push, playTime, alarmType, false, pushType);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getAlarmTypeMsg() {
		return alarmTypeMsg;
	}

	public String getChannel() {
		return channel;
	}

	public String getMsg() {
		return msg;
	}

	public long getPlayTime() {
		return playTime;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getPushType() {
		return pushType;
	}
}
