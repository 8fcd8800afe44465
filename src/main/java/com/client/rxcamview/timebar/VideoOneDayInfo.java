package com.client.rxcamview.timebar;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings of one channel of one device on one day (month 1-12), in time order.
 */
public class VideoOneDayInfo {

	private final int dvrId;
	private final int channel;
	private final int year;
	private final int month;
	private final int day;
	private final List<VideoHourOfDayInfo> videoHourOfDayInfoList = new ArrayList<VideoHourOfDayInfo>();

	public VideoOneDayInfo(int dvrId, int channel, int year, int month, int day) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getDvrId() {
		return dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** The segments; callers add to it. */
	public List<VideoHourOfDayInfo> getVideoHourOfDayInfoList() {
		return videoHourOfDayInfoList;
	}
}
