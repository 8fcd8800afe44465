package com.client.rxcamview.viewdata;

/**
 * A posted system notification, kept so it can be cancelled by tag (device name) and id
 * (alarmIndex).
 */
public class NotificationInfo {
	public String deviceName;
	public int alarmIndex;
	public String channel;

	public NotificationInfo(String deviceName, int alarmIndex, String channel) {
		this.deviceName = deviceName;
		this.alarmIndex = alarmIndex;
		this.channel = channel;
	}
}
