package com.client.rxcamview.viewdata;

/**
 * Record schedule of one channel, from the native getScheduleParameter and sent back by
 * setScheduleParameter; the native code reads and writes the fields by name.
 */
public class ConfScheduleData {
	private int[] normalHourList; // per week day, one bit per hour
	private int[] motionHourList;
	private int[] alarmHourList;
	private byte[][] halfHour; // [week day][48 half hours], bits: 1 normal, 2 motion, 4 alarm

	public int[] getNormalHourList() {
		return normalHourList;
	}

	public int[] getMotionHourList() {
		return motionHourList;
	}

	public int[] getAlarmHourList() {
		return alarmHourList;
	}

	public byte[][] getHalfHour() {
		return halfHour;
	}

	public void setHalfHour(byte[][] halfHour) {
		this.halfHour = halfHour;
	}
}
